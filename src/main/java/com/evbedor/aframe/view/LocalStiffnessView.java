/*
 * Renders a step-by-step derivation of one frame member's stiffness matrix onto a canvas. It shows
 * the node coordinates, the length, the direction cosine and sine, the local matrix [k'] as
 * formulas and as numbers, the transformation [T] and its transpose, and the global member matrix
 * [K] = [T]ᵀ[k'][T]. The host must set db, curFrame and curMember; onSizeChanged creates the ff
 * field that the private helpers call, and onDraw stores the member length on curMember before the
 * helpers that read it run. Stored quantities are divided by the frame's conversion factors before
 * display. After drawing, if the content outgrew the view, the registered listener is told the
 * size needed.
 */
package com.evbedor.aframe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evbedor.aframe.FrameScale;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Material;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframe.util.FrameFunction.ElementInfoType;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalStiffnessView extends View {

    /**
     * Static, so one listener is shared by every instance of this view; onDraw calls it only when
     * the drawn content exceeds the current view size.
     */
    static OnViewNeedsAdjustSize mListener;

    /**
     * Registers the listener that receives the enlarged width and height; passing null stops the
     * size callbacks.
     */
    public void setLocalStiffnessDrawn(OnViewNeedsAdjustSize eventListener) {
        mListener = eventListener;
    }

    /**
     * Callback carrying the pixel width and height the view needs to show all drawn rows and
     * matrices.
     */
    public interface OnViewNeedsAdjustSize {
        void onEvent(int width, int height);
    }

    /**
     * Source of the member's end-node records; onDraw draws nothing while it is null.
     */
    public DatabaseManager db;

    /**
     * Member being explained; onDraw overwrites its memLength on every pass, and the stiffness and
     * transformation helpers read that stored value.
     */
    public Element curMember;
    public Frame curFrame;
    public FrameScale scale;

    /**
     * Last size reported to onSizeChanged; onDraw compares the drawn extents against these to
     * decide whether to ask for a larger size.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Shared by every text and matrix call; onDraw sets its color and size again on each pass, so
     * earlier settings do not carry over.
     */
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // paint temp for text

    public int curElementID;
    public Point deviceSize = new Point(0, 0);
    // Set by LocalStiffnessFragment when another member is picked; nothing draws by them yet.
    public int readDirection, stepDrawing;
    public boolean deformDrawing;

    public LocalStiffnessView(Context context) {
        super(context);
    }

    public LocalStiffnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalStiffnessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs before the first draw and is the only place the ff field is created, so the private
        // helpers that use ff depend on a size change having happened first.
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        ff = new FrameFunction(db);

        Typeface typeface = null;
        try {
            // When the font asset cannot be loaded, the exception is swallowed and the paint keeps
            // its current typeface.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
            mTextPaint.setTypeface(typeface);
        } catch (Exception exc) {

        }
    }

    /**
     * Unit labels appended to displayed values; onDraw chooses them from curFrame.unitX.
     */
    String uX; // unit length
    String uA; // unit area
    String uE; // unit modulus
    String uI; // unit moment of inertia
    String uF; // unit force, FX FY
    String uM; // unit moment, MX MY

    /**
     * Conversion factors copied from curFrame on each draw; a stored value divided by its factor
     * gives the displayed value, for example a stored length divided by kX.
     */
    float kX;
    float kA;
    float kE;
    float kI;
    float kF;
    float kM;

    private FrameFunction ff;
    private Rect rect;

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws from top to bottom, advancing y by multiples of each drawn item's height, and
        // keeps in maxW the widest matrix so the host can be told the required size.
        super.onDraw(canvas);

        // Any missing input leaves the canvas blank and reports no size.
        if (db == null)
            return;
        if (curFrame == null)
            return;
        if (curMember == null)
            return;

        curElementID = curMember.elementID;

        // This local instance does the drawing inside this method, while the helpers it calls use
        // the field created in onSizeChanged.
        FrameFunction ff = new FrameFunction(db);

        float maxW = viewWidth;// max width for horisontal scroll

        // define element unit, default is ft
        switch (curFrame.unitX) {
            // All three metric length units share one label set in metres and kilonewtons; any
            // other unitX, including ft, gets the foot-pound labels.
            case "mm":
            case "cm":
            case "m":
                uX = "m";
                uA = "m\u00B2";
                uE = "kN/m\u00B2";
                uI = "m\u2074";
                uF = "kN";
                uM = "kN-m";
                break;

            default: // "ft":
                uX = "ft";
                uA = "ft\u00B2";
                uE = "lb/ft\u00B2";
                uI = "ft\u2074";
                uF = "lb";
                uM = "lb-ft";
                break;
        }

        // unit conversion factors
        kX = curFrame.kX;
        kA = curFrame.kA;
        kE = curFrame.kE;
        kI = curFrame.kI;
        kF = curFrame.kReaction;
        kM = curFrame.kMoment;

        // -------- start drawing
        float x = 20;
        // x1 is the alignment column: labels are drawn right-aligned ending at x1, and values are
        // drawn left-aligned starting from it.
        float x1 = 140;
        float y = 20;

        // member length from node coordinates
        ElementInfoType memInfo = ff.getElementInfo(curFrame, curMember);
        // Stored on the member because getTmatrix, getTransTmatrix, getMemberGlobalK and the
        // stiffness-term helpers read curMember.memLength instead of recomputing it.
        curMember.memLength = memInfo.length;

        // STIFFNESS
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(16);
        Rect rect = ff.drawText(canvas, x, y, mTextPaint, "Local Stiffness: Member-" + String.valueOf(curMember.elementNo), Paint.Align.LEFT);

        // Leaves a gap of two and a half title heights before the body text, which then switches
        // to size 14.
        y += rect.height() * 2.5;

        mTextPaint.setTextSize(14);

        Node nd1 = db.getNode(curFrame, curMember.fromNode);
        Node nd2 = db.getNode(curFrame, curMember.toNode);

        // Uses raw stored coordinates and the raw length, so the conversion factor cancels. For
        // example, nodes at (0,0) and (3,4) give length 5, cos 0.6 and sin 0.8. Coincident nodes
        // give a zero length, and float division then yields infinite or NaN values instead of
        // throwing.
        float cosv = (nd2.nodeX - nd1.nodeX) / memInfo.length;
        float sinv = (nd2.nodeY - nd1.nodeY) / memInfo.length;
        String cosvStr = ff.arNumber(cosv, 4, false);
        String sinvStr = ff.arNumber(sinv, 4, false);

        String str1 = "from node-" + String.valueOf(nd1.nodeNo) + "  =  ";
        String str2 = "to node-" + String.valueOf(nd2.nodeNo) + "  =  ";
        // Length in display units with the frame's decX decimals; the same string is reused as the
        // denominator of the cos and sin fractions.
        String strLength = ff.arNumber(memInfo.length / kX, curFrame.decX, false);

        y += drawTextLine(canvas, x1, y, str1, getNodeCo(nd1)).height() * 2;
        y += drawTextLine(canvas, x1, y, str2, getNodeCo(nd2)).height() * 2;
        y += drawTextLine(canvas, x1, y, "Member length, L  =  ", strLength + "  " + uX).height() * 2;

        // cos
        ff.drawText(canvas, x1, y, mTextPaint, "cos\u03B8  =  ", Paint.Align.RIGHT);
        // Each equation piece starts where the previous one ended: the returned width plus a 15 px
        // gap becomes the next x.
        x = x1 + ff.drawFractions(canvas, x1, y, mTextPaint, "x2  -  x1", "L").width() + 15;
        rect = ff.drawText(canvas, x, y, mTextPaint, "  =  ", Paint.Align.LEFT);
        x += rect.width() + 15;

        x += ff.drawFractions(canvas, x, y, mTextPaint, getCos1(nd1, nd2), strLength).width() + 15;
        rect = ff.drawText(canvas, x, y, mTextPaint, "  =  ", Paint.Align.LEFT);
        x += rect.width() + 15;

        // The tripled height leaves room below, because a fraction is taller than a single text
        // line.
        y += ff.drawText(canvas, x, y, mTextPaint, cosvStr, Paint.Align.LEFT).height() * 3;

        // sin
        ff.drawText(canvas, x1, y, mTextPaint, "sin\u03B8  =  ", Paint.Align.RIGHT);
        x = x1 + ff.drawFractions(canvas, x1, y, mTextPaint, "y2  -  y1", "L").width() + 15;
        rect = ff.drawText(canvas, x, y, mTextPaint, "  =  ", Paint.Align.LEFT);
        x += rect.width() + 15;

        x += ff.drawFractions(canvas, x, y, mTextPaint, getSin1(nd1, nd2), strLength).width() + 15;
        rect = ff.drawText(canvas, x, y, mTextPaint, "  =  ", Paint.Align.LEFT);
        x += rect.width() + 15;

        y += ff.drawText(canvas, x, y, mTextPaint, sinvStr, Paint.Align.LEFT).height() * 3;

        //[k] = [T]T*[k`]*[T]
        str1 = "[K]  =  ";
        str2 = "[T]\u1D57[k'][T]  , where";
        y += drawTextLine(canvas, x1, y, str1, str2).height() * 2;
        y += drawTextLine(canvas, x1, y, "[k']  =  ", "Local Member Stiffness").height() * 3;

        // getHeader supplies the six degree-of-freedom numbers and getNodeRes the matching
        // restraint flags, both in from-node x, y, z then to-node x, y, z order.
        RectF matrixRect = ff.drawMatrix(canvas, mTextPaint, getLocalKFormular(), getHeader(), null,
                getNodeRes(), x1, y, Paint.Align.LEFT);
        // The "=" label is drawn after moving down half the matrix height, so it lines up with the
        // middle of the matrix; the second half plus five text heights then moves y below the
        // matrix.
        y += matrixRect.height() / 2;

        y += matrixRect.height() / 2
                + ff.drawText(canvas, x1, y, mTextPaint, "  =  ", Paint.Align.RIGHT).height() * 5;

        Material mat = curMember.material();

        x = 280;

        // Material properties are converted to display units here and again inside each
        // stiffness-term helper, so the printed inputs match the substituted numbers.
        float matA = mat.matA / kA;
        str1 = ff.arNumber(matA, 4, true) + "  " + uA;
        float matE = mat.matE / kE;
        str2 = ff.arNumber(matE, 4, true) + "  " + uE;
        float matI = mat.matI / kI;
        String str3 = ff.arNumber(matI, 4, true) + "  " + uI;

        drawTextLine(canvas, x1, y, "where,  A  =  ", str1);
        y += drawTextLine(canvas, x, y, "E  =  ", str2).height() * 2;
        drawTextLine(canvas, x1, y, "I  =  ", str3);

        y += drawTextLine(canvas, x, y, "L  =  ", strLength + "  " + uX).height() * 3;

        // AE/L
        y += drawTextLine(canvas, x1, y, "AE/L  =  ", getAE_L()).height() * 2;

        // 12EI/L3
        y += drawTextLine(canvas, x1, y, "12EI/L\u00B3  =  ", get12EI_L3()).height() * 2;

        // 6EI/L2
        y += drawTextLine(canvas, x1, y, "6EI/L\u00B2  =  ", get6EI_L2()).height() * 2;

        // 4EI/L
        y += drawTextLine(canvas, x1, y, "4EI/L  =  ", get4EI_L()).height() * 2;

        // 2EI/L
        y += drawTextLine(canvas, x1, y, "2EI/L  =  ", get2EI_L()).height() * 4;

        // The numeric [k'] uses the same header and restraint arrays as the symbolic one, so the
        // two matrices line up cell for cell.
        matrixRect = ff.drawMatrix(canvas, mTextPaint, getLocalKValue(), getHeader(), null,
                getNodeRes(), x1, y, Paint.Align.LEFT);

        y += matrixRect.height() / 2;

        y += matrixRect.height() / 2
                + ff.drawText(canvas, x1, y, mTextPaint, "[k']  =  ", Paint.Align.RIGHT).height() * 5;

        // Only matrix widths feed maxW; 50 px are added as a right margin.
        maxW = Math.max(maxW, matrixRect.width() + x1 + 50);

        // TRANSFORM MATRIX
        rect = drawTextLine(canvas, x1, y, "[T]  =  ", "Transformation Matrix");
        y += rect.height();

        // The symbolic [T] is drawn at x1, and the numeric [T] starts 15 px to the right of it on
        // the same y.
        x = x1 + ff.drawMatrix(canvas, mTextPaint, getTmatrixFormular(), null, null, null,
                x1, y, Paint.Align.LEFT).width() + 15;

        matrixRect = ff.drawMatrix(canvas, mTextPaint, getTmatrix(), null, null, null, x, y, Paint.Align.LEFT);
        maxW = Math.max(maxW, matrixRect.width() + x + 50);
        y += matrixRect.height() / 2;

        y += matrixRect.height() / 2
                + ff.drawText(canvas, x1, y, mTextPaint, "  =  ", Paint.Align.RIGHT).height() + 20;

        rect = drawTextLine(canvas, x1, y, "[T]\u1D57  =  ", "Transposed [T] Matrix");
        y += rect.height();

        x = x1 + ff.drawMatrix(canvas, mTextPaint, getTransTmatrixFormular(), null, null, null,
                x1, y, Paint.Align.LEFT).width() + 15;

        matrixRect = ff.drawMatrix(canvas, mTextPaint, getTransTmatrix(), null, null, null, x, y, Paint.Align.LEFT);
        maxW = Math.max(maxW, matrixRect.width() + x + 50);
        y += matrixRect.height() / 2;

        y += matrixRect.height() / 2
                + ff.drawText(canvas, x1, y, mTextPaint, "  =  ", Paint.Align.RIGHT).height() + 20;

        // MEMBER GLOABAL K
        str1 = "[K]  =  ";
        str2 = "Global Member Stiffness";

        y += drawTextLine(canvas, x1, y, str1, str2).height() * 2;

        matrixRect = ff.drawMatrix(canvas, mTextPaint, getMemberGlobalK(), getHeader(), null,
                getNodeRes(), x1, y, Paint.Align.LEFT);

        y += matrixRect.height() / 2;

        y += matrixRect.height() / 2
                + ff.drawText(canvas, x1, y, mTextPaint, "  =  ", Paint.Align.RIGHT).height() + 20;

        // For example, maxW 900, viewWidth 720, y 2400 and viewHeight 1280 produce a request of
        // 950 by 2500; the extra 50 and 100 px are margins.
        if (maxW > viewWidth || y > viewHeight) {
            if(mListener != null){
                int sw = Math.max((int) maxW, viewWidth) + 50;
                int sh = Math.max((int) y, viewHeight) + 100;
                mListener.onEvent(sw, sh);
            }
        }
    }// onDraw

    private String getNodeCo(Node nd) {
        // Both coordinates are shown in display units with decX decimals; with decX 2, a node at
        // (3, 4) after division by kX gives "(3.00 , 4.00) ft" under foot units.
        String fm = "(%." + String.valueOf(curFrame.decX) + "f , %." + String.valueOf(curFrame.decX) + "f)";
        float x = nd.nodeX / kX;
        float y = nd.nodeY / kX;

        return String.format(fm, x, y) + " " + uX;

    }

    private String getCos1(Node nd1, Node nd2) {
        // Builds the numerator text of the cos fraction with x2 written before x1 inside the
        // parentheses; getSin1 does the same with the y values.
        String fm = "(%." + String.valueOf(curFrame.decX) + "f , %." + String.valueOf(curFrame.decX) + "f)";
        float x1 = nd1.nodeX / kX;
        float x2 = nd2.nodeX / kX;

        return String.format(fm, x2, x1);

    }

    private String getSin1(Node nd1, Node nd2) {
        String fm = "(%." + String.valueOf(curFrame.decX) + "f , %." + String.valueOf(curFrame.decX) + "f)";
        float y1 = nd1.nodeY / kX;
        float y2 = nd2.nodeY / kX;

        return String.format(fm, y2, y1);

    }


    private Rect drawTextLine(Canvas c, float x, float y, String strLeft, String strRight) {
        // Draws a label ending at x and a value starting at x, and returns only the value's
        // bounds, so callers advance y by the value text's height.
        ff.drawText(c, x, y, mTextPaint, strLeft, Paint.Align.RIGHT);
        return ff.drawText(c, x, y, mTextPaint, strRight, Paint.Align.LEFT);
    }

    private String getAE_L() {
        // AE/L
        String result = "";

        // Returns the substituted formula followed by its result, both in display units. For
        // example, A 0.01, E 2e8 and L 5 give 400000 before ff.arNumber formats it.
        Material mat = curMember.material();
        float matA = mat.matA / kA;
        float matE = mat.matE / kE;
        float memLength = curMember.memLength / kX;

        result = "(" + ff.arNumber(matA, 4, true) + ")(" + ff.arNumber(matE, 4, true) + ")/" + ff.arNumber(memLength, 4, true);
        result += "  =  " + ff.arNumber((matA * matE) / (memLength), 4, true);

        return result;
    }

    private String get12EI_L3() {
        // 12EI/L3
        String result = "";

        // Same pattern as getAE_L; because it divides by L cubed, doubling L divides this term by
        // eight.
        Material mat = curMember.material();
        float matI = mat.matI / kI;
        float matE = mat.matE / kE;
        float memLength = curMember.memLength / kX;

        result = "12(" + ff.arNumber(matE, 4, true) + ")(" + ff.arNumber(matI, 4, true) + ")/" + ff.arNumber(memLength, 4, true) + "\u00B3";
        result += "  =  " + ff.arNumber((12 * matE * matI) / (memLength * memLength * memLength), 4, true);

        return result;
    }

    private String get6EI_L2() {
        // 6EI/L2
        String result = "";

        Material mat = curMember.material();
        float matI = mat.matI / kI;
        float matE = mat.matE / kE;
        float memLength = curMember.memLength / kX;

        result = "6(" + ff.arNumber(matE, 4, true) + ")(" + ff.arNumber(matI, 4, true) + ")/" + ff.arNumber(memLength, 4, true) + "\u00B2";
        result += "  =  " + ff.arNumber((6 * matE * matI) / (memLength * memLength), 4, true);

        return result;
    }

    private String get4EI_L() {
        // 4EI/L
        String result = "";

        // Rotational stiffness at the near end, shown on the diagonal of the rotation rows and
        // columns.
        Material mat = curMember.material();
        float matI = mat.matI / kI;
        float matE = mat.matE / kE;
        float memLength = curMember.memLength / kX;

        result = "4(" + ff.arNumber(matE, 4, true) + ")(" + ff.arNumber(matI, 4, true) + ")/" + ff.arNumber(memLength, 4, true);
        result += "  =  " + ff.arNumber((4 * matE * matI) / (memLength), 4, true);

        return result;
    }

    private String get2EI_L() {
        // 2EI/L
        String result = "";

        // Half of 4EI/L for the same member; it couples the two end rotations, off the diagonal.
        Material mat = curMember.material();
        float matI = mat.matI / kI;
        float matE = mat.matE / kE;
        float memLength = curMember.memLength / kX;

        result = "2(" + ff.arNumber(matE, 4, true) + ")(" + ff.arNumber(matI, 4, true) + ")/" + ff.arNumber(memLength, 4, true);
        result += "  =  " + ff.arNumber((2 * matE * matI) / (memLength), 4, true);

        return result;
    }


    // draw local k , formula
    private ArrayList<ArrayList<String>> getLocalKFormular() {
        // AE/L 12EI/L3 6EI/L2 4EI/L 2EI/L

        // row 1
        ArrayList<String> k1 = new ArrayList<String>(Arrays.asList("AE/L", "0", "0", "-AE/L", "0", "0"));

        //row 2
        ArrayList<String> k2 = new ArrayList<String>(Arrays.asList("0", "12EI/L\u00B3", "6EI/L\u00B2", "0", "-12EI/L\u00B3", "6EI/L\u00B2"));
        //row 3
        ArrayList<String> k3 = new ArrayList<String>(Arrays.asList("0", "6EI/L\u00B2", "4EI/L", "0", "-6EI/L\u00B2", "2EI/L"));
        //row 4
        ArrayList<String> k4 = new ArrayList<String>(Arrays.asList("-AE/L", "0", "0", "AE/L", "0", "0"));

        //row 5
        ArrayList<String> k5 = new ArrayList<String>(Arrays.asList("0", "-12EI/L\u00B3", "-6EI/L\u00B2", "0", "12EI/L\u00B3", "-6EI/L\u00B2"));
        //row 6
        ArrayList<String> k6 = new ArrayList<String>(Arrays.asList("0", "6EI/L\u00B2", "2EI/L", "0", "-6EI/L\u00B2", "4EI/L"));

        // Rows and columns follow axial, transverse and rotation at the from node, then the same
        // three at the to node, matching getHeader and getNodeRes.
        ArrayList<ArrayList<String>> k = new ArrayList<>(Arrays.asList(k1, k2, k3, k4, k5, k6));

        return k;
    }

    private ArrayList<ArrayList<String>> getLocalKValue() {
        // AE/L 12EI/L3 6EI/L2 4EI/L 2EI/L

        // get variable
        Material mat = curMember.material();
        // Same layout as getLocalKFormular but with numbers. Zero entries show as "-", and
        // negative entries show as the positive text in parentheses. r33 holds 12EI/L³, r32
        // 6EI/L², r22 4EI/L and r23 2EI/L, each formatted with 2 as ff.arNumber's precision
        // argument.
        float a = mat.matA / kA;
        float i = mat.matI / kI;
        float e = mat.matE / kE;
        float l = curMember.memLength / kX;

        // get AE/L, 12EI/L3, 6EI/L2, 4EI/L, 2EI/L
        String r11 = ff.arNumber(a * e / l, 2, true);
        String r33 = ff.arNumber((12 * e * i) / (l * l * l), 2, true);
        String r32 = ff.arNumber((6 * e * i) / (l * l), 2, true);
        String r22 = ff.arNumber((4 * e * i) / (l), 2, true);
        String r23 = ff.arNumber((2 * e * i) / (l), 2, true);

        //row 1
        ArrayList<String> k1 = new ArrayList<String>(Arrays.asList(r11, "-", "-", "(" + r11 + ")", "-", "-"));

        //row 2
        ArrayList<String> k2 = new ArrayList<String>(Arrays.asList("-", r33, r32, "-", "(" + r33 + ")", r32));
        //row 3
        ArrayList<String> k3 = new ArrayList<String>(Arrays.asList("-", r32, r22, "-", "(" + r32 + ")", r23));

        //row 4
        ArrayList<String> k4 = new ArrayList<String>(Arrays.asList("(" + r11 + ")", "-", "-", r11, "-", "-"));

        //row 5
        ArrayList<String> k5 = new ArrayList<String>(Arrays.asList("-", "(" + r33 + ")", "(" + r32 + ")", "-", r33, "(" + r32 + ")"));
        //row 6
        ArrayList<String> k6 = new ArrayList<String>(Arrays.asList("-", r32, r23, "-", "(" + r32 + ")", r22));

        ArrayList<ArrayList<String>> k = new ArrayList<ArrayList<String>>(Arrays.asList(k1, k2, k3, k4, k5, k6));

        return k;
    }

    // degree-of-freedom numbers for the matrix header
    private ArrayList<String> getHeader() {
        // access node to get its number
        Node nd1 = db.getNode(curFrame, curMember.fromNode);
        Node nd2 = db.getNode(curFrame, curMember.toNode);

        // Three degrees of freedom per node, numbered from 1, so node 1 maps to 1, 2, 3 and node 3
        // to 7, 8, 9.
        int n1 = ((nd1.nodeNo - 1) * 3) + 1;
        int n2 = ((nd2.nodeNo - 1) * 3) + 1;

        return new ArrayList<String>(Arrays.asList(String.valueOf(n1), String.valueOf(n1 + 1), String.valueOf(n1 + 2),
                String.valueOf(n2), String.valueOf(n2 + 1), String.valueOf(n2 + 2)));
    }

    // draw restraint on node
    private ArrayList<Integer> getNodeRes() {
        // Flags are taken in x, y, z order for each end so they line up with the header columns.
        Node nd1 = curMember.getNodeFrom();
        Node nd2 = curMember.getNodeTo();

        return new ArrayList<Integer>(Arrays.asList(nd1.nodeResX, nd1.nodeResY, nd1.nodeResZ,
                nd2.nodeResX, nd2.nodeResY, nd2.nodeResZ));
    }

    // t matrix formular
    private ArrayList<ArrayList<String>> getTmatrixFormular() {
        //row 1
        ArrayList<String> t1 = new ArrayList<String>(Arrays.asList("cos\u03B8", "sin\u03B8", "0", "0", "0", "0"));
        //row 2
        ArrayList<String> t2 = new ArrayList<String>(Arrays.asList("-sin\u03B8", "cos\u03B8", "0", "0", "0", "0"));
        // row 3
        ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("0", "0", "1", "0", "0", "0"));
        // row 4
        ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("0", "0", "0", "cos\u03B8", "sin\u03B8", "0"));
        // row 5
        ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("0", "0", "0", "-sin\u03B8", "cos\u03B8", "0"));
        // row 6
        ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("0", "0", "0", "0", "0", "1"));

        // One cos/sin rotation block per node; the rotation entries stay 1 because a rotation
        // about the out-of-plane axis is unchanged by the axis rotation.
        return new ArrayList<ArrayList<String>>(Arrays.asList(t1, t2, t3, t4, t5, t6));

    }

    // T matrix
    private ArrayList<ArrayList<String>> getTmatrix() {
        Node nd1 = db.getNode(curFrame, curMember.fromNode);
        Node nd2 = db.getNode(curFrame, curMember.toNode);

        // cos
        float cosv = (nd2.nodeX - nd1.nodeX) / curMember.memLength;
        // sin
        float sinv = (nd2.nodeY - nd1.nodeY) / curMember.memLength;

        String cosvStr = ff.arNumber(cosv, 2, false);
        String sinvStr = ff.arNumber(sinv, 2, false);
        // Formatted separately so the second and fifth rows show the negated sine text.
        String negSinvStr = ff.arNumber(-sinv, 2, false);

        //row 1
        ArrayList<String> t1 = new ArrayList<String>(Arrays.asList(cosvStr, sinvStr, "-", "-", "-", "-"));
        // row 2
        ArrayList<String> t2 = new ArrayList<String>(Arrays.asList(negSinvStr, cosvStr, "-", "-", "-", "-"));
        // row 3
        ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("-", "-", "1", "-", "-", "-"));
        // row 4
        ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("-", "-", "-", cosvStr, sinvStr, "-"));
        // row 5
        ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("-", "-", "-", negSinvStr, cosvStr, "-"));
        // row 6
        ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("-", "-", "-", "-", "-", "1"));

        return new ArrayList<ArrayList<String>>(Arrays.asList(t1, t2, t3, t4, t5, t6));
    }

    // transposed t matrix formular
    private ArrayList<ArrayList<String>> getTransTmatrixFormular() {
        //row 1
        ArrayList<String> t1 = new ArrayList<String>(Arrays.asList("cos\u03B8", "-sin\u03B8", "0", "0", "0", "0"));
        //row 2
        ArrayList<String> t2 = new ArrayList<String>(Arrays.asList("sin\u03B8", "cos\u03B8", "0", "0", "0", "0"));
        // row 3
        ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("0", "0", "1", "0", "0", "0"));
        // row 4
        ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("0", "0", "0", "cos\u03B8", "-sin\u03B8", "0"));
        // row 5
        ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("0", "0", "0", "sin\u03B8", "cos\u03B8", "0"));
        // row 6
        ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("0", "0", "0", "0", "0", "1"));

        return new ArrayList<ArrayList<String>>(Arrays.asList(t1, t2, t3, t4, t5, t6));

    }

    // transposed T matrix
    private ArrayList<ArrayList<String>> getTransTmatrix() {
        // Transposes getTmatrix by swapping the positions of the sine and negated sine entries;
        // the sources and formatting are the same.
        Node nd1 = db.getNode(curFrame, curMember.fromNode);
        Node nd2 = db.getNode(curFrame, curMember.toNode);

        // cos
        float cosv = (nd2.nodeX - nd1.nodeX) / curMember.memLength;
        // sin
        float sinv = (nd2.nodeY - nd1.nodeY) / curMember.memLength;

        String cosvStr = ff.arNumber(cosv, 2, false);
        String sinvStr = ff.arNumber(sinv, 2, false);
        String negSinvStr = ff.arNumber(-sinv, 2, false);

        //row 1
        ArrayList<String> t1 = new ArrayList<String>(Arrays.asList(cosvStr, negSinvStr, "-", "-", "-", "-"));
        // row 2
        ArrayList<String> t2 = new ArrayList<String>(Arrays.asList(sinvStr, cosvStr, "-", "-", "-", "-"));
        // row 3
        ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("-", "-", "1", "-", "-", "-"));
        // row 4
        ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("-", "-", "-", cosvStr, negSinvStr, "-"));
        // row 5
        ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("-", "-", "-", sinvStr, cosvStr, "-"));
        // row 6
        ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("-", "-", "-", "-", "-", "1"));

        return new ArrayList<ArrayList<String>>(Arrays.asList(t1, t2, t3, t4, t5, t6));
    }

    // calculate member global k and return at string
    private ArrayList<ArrayList<String>> getMemberGlobalK() {
        // Computes [T]ᵀ[k'][T] in floats and formats it. A horizontal member (cos 1, sin 0) makes
        // T the identity, so K equals k'. A vertical one (cos 0, sin 1) moves 12EI/L³ to the first
        // diagonal entry and AE/L to the second.
        Node nd1 = db.getNode(curFrame, curMember.fromNode);
        Node nd2 = db.getNode(curFrame, curMember.toNode);

        // get cos and sin
        float cosv = (nd2.nodeX - nd1.nodeX) / curMember.memLength;
        float sinv = (nd2.nodeY - nd1.nodeY) / curMember.memLength;

        // get array T
        float T[][] = {
                {cosv, sinv, 0, 0, 0, 0}, {-sinv, cosv, 0, 0, 0, 0}, {0, 0, 1, 0, 0, 0},
                {0, 0, 0, cosv, sinv, 0}, {0, 0, 0, -sinv, cosv, 0}, {0, 0, 0, 0, 0, 1}};

        // get variable
        Material mat = curMember.material();
        float a = mat.matA / kA;
        float i = mat.matI / kI;
        float e = mat.matE / kE;
        // Stiffness terms use display-unit properties, so K is in the same units the labels show.
        float l = curMember.memLength / kX;

        // get AE/L, 12EI/L3, 6EI/L2, 4EI/L, 2EI/L
        float r11 = (a * e) / (l);
        float r33 = (12 * e * i) / (l * l * l);
        float r32 = (6 * e * i) / (l * l);
        float r22 = (4 * e * i) / (l);
        float r23 = (2 * e * i) / (l);

        // create K': K element
        float k[][] = { // R1x    R1y   M1  R2x    R2y   M2
                {r11, 0, 0, -r11, 0, 0},    // R1x
                {0, r33, r32, 0, -r33, r32},    // R1y
                {0, r32, r22, 0, -r32, r23},    // m1
                {-r11, 0, 0, r11, 0, 0}, // R2x
                {0, -r33, -r32, 0, r33, -r32},     // R2y
                {0, r32, r23, 0, -r32, r22}    // m2
        };

        // get array TT, TT = T-Transpose
        float TT[][] = {
                {cosv, -sinv, 0, 0, 0, 0}, {sinv, cosv, 0, 0, 0, 0}, {0, 0, 1, 0, 0, 0},
                {0, 0, 0, cosv, -sinv, 0}, {0, 0, 0, sinv, cosv, 0}, {0, 0, 0, 0, 0, 1}};

        // first step TT*k (get kk) that will be use to calculate in next step
        float kk[][] = new float[6][6]; // BLANK array

        for (int m = 0; m < 6; m++) {
            for (int p = 0; p < 6; p++) {
                // kk[m][p] becomes the dot product of row m of TT with column p of k.
                for (int n = 0; n < 6; n++) {

                    // row * column (row = m, column = p)
                    kk[m][p] += TT[m][n] * k[n][p];
                }

            }
        }

        // then step [kk]*[T]
        float ki[][] = new float[6][6]; // BLANK
        // Multiplying kk by T on the right completes the product; the order TT, k, T must stay as
        // it is because matrix products do not commute.
        for (int m = 0; m < 6; m++) {
            for (int p = 0; p < 6; p++) {
                for (int n = 0; n < 6; n++) {

                    // row * column (row = m, column = p)
                    ki[m][p] += kk[m][n] * T[n][p];
                }

            }
        }

        // convert to string to format and return
        ArrayList<ArrayList<String>> K = new ArrayList<>();

        for (int m = 0; m < 6; m++) {
            ArrayList<String> KC = new ArrayList<>();
            for (int p = 0; p < 6; p++) {

                // Magnitudes below 1e-4 are shown as "-", which also hides float round-off where
                // cos and sin products should cancel to zero.
                if (Math.abs(ki[m][p]) < 1e-4f)
                    KC.add("-");
                else {
                    // Nonzero entries with a magnitude above 1e5 switch ff.arNumber to its
                    // scientific mode.
                    boolean sci = Math.abs(ki[m][p]) > 1e+5 || Math.abs(ki[m][p]) < 1e-5;
                    KC.add(ff.arNumber(ki[m][p], 2, sci));
                }

            }

            K.add(KC);
        }

        return K;
    }

}// class
