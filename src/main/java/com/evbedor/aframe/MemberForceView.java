/*
 * Draws a worked stiffness-method derivation of one frame member's end forces. It starts with a
 * text legend for [q] = [k][d] + [qF], then one row of matrices: symbolic q labels, the global
 * stiffness matrix, end displacements and fixed-end forces. Below that it draws the numeric global
 * end forces and, when memInfo.radian is nonzero, the local end forces. onDraw picks metric or
 * imperial display units from the frame's unitX and reads conversion divisors through
 * FrameFunction; the getters divide stored values by these and format them. Callers must set db,
 * curFrame and curMember before drawing, and the field ff used by the helpers is only built in
 * onSizeChanged. When the drawing outgrows the view, the static listener is told the size needed.
 */
package com.evbedor.aframe;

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

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Material;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberForceView extends View {
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Point deviceSize = new Point(0,0);
    public FrameScale scale;
    public Frame curFrame;
    public DatabaseManager db;
    /**
     * Overwritten from curMember.elementID at the start of every draw.
     */
    public int curElementID;
    public Element curMember;
    public int viewWidth;    // width of this view
    public int viewHeight;    // height of this view
    // Set by MemberForceFragment when another member is picked; nothing draws by them yet.
    public int mode, drawableWidth;
    public static int initialDrawableWidth;
    private FrameFunction ff;
    /**
     * Divisors from FrameFunction.getK for the units chosen in onDraw; every getter divides stored
     * values by one of these, so they must be set before any getter runs.
     */
    float lengthFactor, areaFactor, modulusFactor, inertiaFactor, forceFactor, momentFactor;
    String lengthUnit, areaUnit, modulusUnit, inertiaUnit, forceUnit, momentUnit;

    /**
     * Static, so one listener is shared by every MemberForceView, and each registration replaces
     * it for all of them.
     */
    static MemberForceView.OnViewNeedsAdjustSize mListener;
    private Rect rect;

    /**
     * Because mListener is static, the most recent call wins across all instances.
     */
    public void setMemberForceDrawn(MemberForceView.OnViewNeedsAdjustSize eventListener) {
        mListener = eventListener;
    }

    /**
     * Receives the width and height the drawing needs, each padded by 50 px, and is only called
     * when the content is larger than the view.
     */
    public interface OnViewNeedsAdjustSize {
        void onEvent(int width, int height);
    }

    public MemberForceView(Context context){
        super(context);
    }

    public MemberForceView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MemberForceView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        ff = new FrameFunction(db);

        /*ar font style*/
        try {
            // If the font asset cannot be loaded, the exception is ignored and the paint keeps its
            // default typeface.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/SegoeWP.ttf");
            mTextPaint.setTypeface(typeface);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the host has supplied the database, frame and member.
        if (db == null || curFrame == null || curMember == null) return;
        curElementID = curMember.elementID;

        // This local ff shadows the field and serves only the unit factors, element info and
        // matrix drawing inside onDraw.
        FrameFunction ff = new FrameFunction(db);
        // newScreenWidth starts at the current width and can only grow, so the listener fires only
        // on overflow.
        float tempY, newScreenWidth = viewWidth; // required width of the drawing

        // check unit
        int leftMargin = 160; // text pixel from left
        // "mm", "cm" and "m" all map to metres and kN for display; any other unitX value falls
        // through to feet and pounds.
        switch (curFrame.unitX) {
            case "mm":
            case "cm":
            case "m":
                lengthUnit = "m";
                areaUnit = "m\u00B2";
                modulusUnit = "kN/m\u00B2";
                inertiaUnit = "m\u2074";
                forceUnit = "kN";
                momentUnit = "kN-m";
                break;
            default:
                lengthUnit = "ft";
                areaUnit = "ft\u00B2";
                modulusUnit = "lb/ft\u00B2";
                inertiaUnit = "ft\u2074";
                forceUnit = "lb";
                momentUnit = "lb-ft";
                break;
        }

        lengthFactor = ff.getK(lengthUnit);
        areaFactor = ff.getK(areaUnit);
        modulusFactor = ff.getK(modulusUnit);
        inertiaFactor = ff.getK(inertiaUnit);
        forceFactor = ff.getK(forceUnit);
        momentFactor = ff.getK(momentUnit);

        ///////////////
        // formula
        ///////////////
        float textY = 20;
        // The computed length is written back to curMember because getMemberGlobalK divides node
        // offsets by memLength to get cos and sin.
        FrameFunction.ElementInfoType memInfo = ff.getElementInfo(curFrame, curMember);
        curMember.memLength = memInfo.length;
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(16);

        // Each legend line moves textY down by 2.5 times the height of its right-hand text, e.g. a
        // right part 12 px tall advances 30 px.
        tempY = drawTextLine(canvas, leftMargin, textY, "[q]  =  ", "[k][d]  +  [qF]").height() * 2.5f;
        textY += tempY;

        tempY = drawTextLine(canvas, leftMargin, textY, "where, [q]  =  ", "Member Force in Global Coordinate").height() * 2.5f;
        textY += tempY;

        tempY = drawTextLine(canvas, leftMargin, textY, "where, [k]  =  ", "Member Stiffness in Global Coordinate").height() * 2.5f;
        textY += tempY;

        tempY = drawTextLine(canvas, leftMargin, textY, "where, [d]  =  ", "Member End Displacement in Global Coordinate").height() * 2.5f;
        textY += tempY;

        tempY = drawTextLine(canvas, leftMargin, textY, "where, [qF]  =  ", "Member End Force in Global Coordinate").height() * 2.5f;
        textY += tempY;

        // replace formula
        RectF rq, rgK, rd, rqF, bottomY;
        float dX; // x position of the next matrix

        mTextPaint.setTextSize(14); // set text size that looks good
        // calc positions
        dX = leftMargin;
        // The q label column is right-aligned to end 24 px left of leftMargin, leaving room for
        // the "=" drawn later at leftMargin.
        ff.drawMatrix(canvas, mTextPaint, getQ(), null, getHeader(), null, leftMargin - 24, textY, Paint.Align.RIGHT);

        rgK = ff.drawMatrix(canvas, mTextPaint, getMemberGlobalK(), getHeader(), null, getNodeRes(), dX, textY, Paint.Align.LEFT);
        // dX accumulates matrix widths plus 24 px gaps, so k, d and qF sit side by side starting
        // at leftMargin.
        dX += rgK.width();

        dX += 24;
        rd = ff.drawMatrix(canvas, mTextPaint, getGlobalD(), null, null, null, dX, textY, Paint.Align.LEFT);
        dX += rd.width();

        dX += 24;
        rqF = ff.drawMatrix(canvas, mTextPaint, getQf(), null, null, null, dX, textY, Paint.Align.LEFT);

        // draw from target positions
        bottomY = rqF;
        // The vertical centre of the matrix row, where the "=" and "+" signs are placed.
        tempY = bottomY.height() / 2f + textY;
        ff.drawText(canvas, leftMargin, tempY, mTextPaint, "=  ", Paint.Align.RIGHT);
        // Moves tempY below the matrix row: the other half of qF's height plus six times the "+"
        // text height.
        tempY += bottomY.height() / 2 + ff.drawText(canvas, dX, tempY, mTextPaint, "+  ", Paint.Align.RIGHT).height() * 6;

        // QVal
        rq = ff.drawMatrix(canvas, mTextPaint, getQval(), null, getUnitQ(), getNodeRes(), leftMargin, tempY, Paint.Align.LEFT);
        // The "=" that follows is placed at this midpoint of the numeric q column, and the next
        // step still uses bottomY (qF's rectangle) for the remaining half height.
        tempY += rq.height() / 2;
        tempY += bottomY.height() / 2f + ff.drawText(canvas, leftMargin, tempY, mTextPaint, "=  ", Paint.Align.RIGHT).height() * 4;

        // A member whose memInfo.radian is zero skips the transform line and the local force
        // matrix.
        if (memInfo.radian != 0) {
            // draw equals to local force
            String memLocalForce = "Transform, [q']  =  ";
            tempY += drawTextLine(canvas, leftMargin, tempY, memLocalForce, "[T]ᵀ[q]").height() * 2;

            // local force
            bottomY = ff.drawMatrix(canvas, mTextPaint, getLocalQ(), null, getUnitQ(), null, leftMargin, tempY, Paint.Align.LEFT);
            // bottomY now holds the local force matrix, so the width check below measures it
            // instead of qF.
            tempY += bottomY.height() / 2;
            tempY += bottomY.height() / 2f + ff.drawText(canvas, leftMargin, tempY, mTextPaint, "Member Local Force  =  ", Paint.Align.RIGHT).height() * 2;
        }

        // Required width is bottomY's width placed at dX plus 12 px, e.g. dX 700 and width 120
        // give 832. If that exceeds viewWidth or tempY exceeds viewHeight, the listener gets width
        // + 50 and the larger of tempY + 50 and viewHeight.
        newScreenWidth = Math.max(newScreenWidth, bottomY.width() + dX + 12);
        // if need to adjust screen size
        if (newScreenWidth > viewWidth || tempY > viewHeight)
            if (mListener != null)
                mListener.onEvent((int)newScreenWidth + 50, Math.max((int)tempY + 50, viewHeight));
    }

    /**
     * The left string ends at x and the right string starts at x. Only the right string's bounds
     * are returned, and callers scale its height for line spacing.
     */
    private Rect drawTextLine(Canvas c, float x, float y, String strLeft, String strRight) {
        ff.drawText(c, x, y, mTextPaint, strLeft, Paint.Align.RIGHT);
        return ff.drawText(c, x, y, mTextPaint, strRight, Paint.Align.LEFT);
    }

    /**
     * Builds the rotation matrix T from the end-node coordinates and the local stiffness k from
     * section values in display units. It forms [T]ᵀ[k][T] with two triple loops and formats each
     * entry as a string for drawMatrix.
     */
    private ArrayList<ArrayList<String>> getMemberGlobalK() {
        /*member global stiffness*/
        ArrayList<ArrayList<String>> K = new ArrayList<>();
        // These nodes come from the database by node number, while the other getters use
        // curMember.getNodeFrom and getNodeTo.
        Node nd1 = db.getNode(curFrame, curMember.fromNode);
        Node nd2 = db.getNode(curFrame, curMember.toNode);

        // Relies on memLength set in onDraw; a zero length would make both values non-finite.
        float cosVal = (nd2.nodeX - nd1.nodeX) / curMember.memLength;
        float sinVal = (nd2.nodeY - nd1.nodeY) / curMember.memLength;

        // Each 3x3 block rotates one end's x and y components into the member axis and leaves the
        // rotation term unchanged.
        float[][] T = {{cosVal, sinVal, 0, 0, 0, 0},
                {-sinVal, cosVal, 0, 0, 0, 0},
                {0, 0, 1, 0, 0, 0},
                {0, 0, 0, cosVal, sinVal, 0},
                {0, 0, 0, -sinVal, cosVal, 0},
                {0, 0, 0, 0, 0, 1}};
        Material mat = curMember.material();
        // Section values are divided by the display factors so the matrix prints in the chosen
        // units.
        float a = mat.matA/areaFactor, i = mat.matI/inertiaFactor,
                e =mat.matE/modulusFactor, l = curMember.memLength/lengthFactor;

        //member stiffness [k] in local coordinate system
        float[][] k ={{a * e / l ,                  0           ,              0           , -a * e / l,                0           ,              0},
                {0                      ,   12 * e * i /(l*l*l) ,   6 * e * i /(l*l)    ,         0         , -12 * e * i /(l*l*l) ,   6 * e * i /(l*l)},
                {0                      ,    6 * e * i / (l*l) ,    4 * e * i / l    ,         0         ,  -6 * e * i / (l*l) ,   2 * e * i /l},
                {-a * e / l         ,               0           ,              0           ,   a * e / l,               0           ,               0},
                {0                      ,    -12 * e * i /(l*l*l) ,  -6 * e * i /(l*l)    ,         0         ,  12 * e * i /(l*l*l) ,  -6 * e * i /(l*l)},
                {0                      ,    6 * e * i /(l*l)   ,    2 * e * i / l    ,         0          , -6 * e * i /(l*l)    ,   4 * e * i / l }};

        /* member stiffness coefficients in global coordinate,[KL][T]*/
        //transposed T
        float[][] TT ={{cosVal,          -sinVal          ,              0           ,   0                ,     0                ,              0},
                {sinVal          ,   cosVal            ,              0           ,  0                 ,     0                ,             0},
                {0                    ,   0                      ,                 1           ,   0                  ,    0                ,              0},
                {0                    ,   0                      ,                 0           ,    cosVal          ,     -sinVal          ,              0},
                {0                    ,   0                      ,                 0           ,     sinVal         ,     cosVal           ,               0},
                {0                    ,   0                      ,                 0           ,   0                ,      0                ,               1}};

        // kk starts zeroed by Java array initialisation, so the += accumulation yields the plain
        // product TT·k.
        float[][] kk = new float[6][6]; // [T]ᵀ[k]
        for (int row = 0; row < 6; row++)
            for(int col = 0; col < 6; col++)
                for(int m = 0; m < 6; m++)
                    kk[row][col] += TT[row][m]*k[m][col];

        // Right-multiplying by T completes the global stiffness [T]ᵀ[k][T].
        float[][] ki = new float[6][6]; // [T]ᵀ[k][T]
        for (int row = 0; row < 6; row++)
            for(int col = 0; col < 6; col++)
                for(int m = 0; m < 6; m++)
                    ki[row][col] += kk[row][m]*T[m][col];

        /* member global stiffness */
        for (int row = 0; row < 6; row++) {
            // Entries under 0.0001 in magnitude print as "-" and those over 100000 switch to
            // scientific notation. For example, 0.00005 shows "-", 300 shows two decimals and
            // 250000 is scientific.
            ArrayList<String> rowK = new ArrayList<>();
            for (int col = 0; col < 6; col++)
                if (Math.abs(ki[row][col]) < 0.0001f)
                    rowK.add("-");
                else {
                    boolean isSci = Math.abs(ki[row][col]) > 100000 || Math.abs(ki[row][col]) < 0.00001;
                    rowK.add(ff.arNumber(ki[row][col], 2, isSci));
                }
            K.add(rowK);
        }

        return K;
    }

    private ArrayList<ArrayList<String>> getGlobalD() {
        Node nd1 = curMember.getNodeFrom();
        Node nd2 = curMember.getNodeTo();

        // Each row holds one string, so drawMatrix receives a 6x1 column ordered x, y, rotation
        // for the from node and then the to node, matching getHeader.
        ArrayList<ArrayList<String>> D = new ArrayList<>();
        // All six displacements print in scientific notation with 5 digits; translations are
        // divided by lengthFactor, rotations (radians) are not.
        D.add(new ArrayList<>(Arrays.asList(ff.arNumber(nd1.dispX/lengthFactor, 5, true))));
        D.add(new ArrayList<>(Arrays.asList(ff.arNumber(nd1.dispY/lengthFactor, 5, true))));
        D.add(new ArrayList<>(Arrays.asList(ff.arNumber(nd1.dispZ, 5, true))));
        D.add(new ArrayList<>(Arrays.asList(ff.arNumber(nd2.dispX/lengthFactor, 5, true))));
        D.add(new ArrayList<>(Arrays.asList(ff.arNumber(nd2.dispY/lengthFactor, 5, true))));
        D.add(new ArrayList<>(Arrays.asList(ff.arNumber(nd2.dispZ, 5, true))));
        return D;
    }

    private ArrayList<ArrayList<String>> getQf() {
         /*column matrix of fixed end action at node [Qf]L*/
        ArrayList<ArrayList<String>> Qf = new ArrayList<>();
        // Fixed-end forces are divided by the force or moment factor, as in getQval.
        FrameFunction.ARFrameGlobalFEM gFEM = ff.getGlobalFEM(curFrame, curMember);
        Qf.add(new ArrayList<>(Arrays.asList(ff.arNumber(gFEM.leftFEM.x/forceFactor, 2, false))));
        Qf.add(new ArrayList<>(Arrays.asList(ff.arNumber(gFEM.leftFEM.y/forceFactor, 2, false))));
        Qf.add(new ArrayList<>(Arrays.asList(ff.arNumber(gFEM.leftFEM.z/momentFactor, 2, false))));

        Qf.add(new ArrayList<>(Arrays.asList(ff.arNumber(gFEM.rightFEM.x/forceFactor, 2, false))));
        Qf.add(new ArrayList<>(Arrays.asList(ff.arNumber(gFEM.rightFEM.y/forceFactor, 2, false))));
        Qf.add(new ArrayList<>(Arrays.asList(ff.arNumber(gFEM.rightFEM.z/momentFactor, 2, false))));
        return Qf;
    }

    private ArrayList<String> getHeader() {
        // Three degrees of freedom per node numbered from 1: node n gets 3n-2, 3n-1 and 3n, so
        // node 2 yields 4, 5, 6 and node 3 yields 7, 8, 9.
        int n1 = (curMember.getNodeFrom().nodeNo - 1) * 3 + 1;
        int n2 = (curMember.getNodeTo().nodeNo - 1) * 3 + 1;
        return new ArrayList<>(Arrays.asList(String.valueOf(n1), String.valueOf(n1+1), String.valueOf(n1+2),
                String.valueOf(n2), String.valueOf(n2+1), String.valueOf(n2+2)));
    }

    private ArrayList<Integer> getNodeRes() {
        Node nd1 = curMember.getNodeFrom();
        Node nd2 = curMember.getNodeTo();

        // The from node's values come first, then the to node's, in the same order as the
        // getHeader numbers.
        return new ArrayList<>(Arrays.asList(nd1.nodeResX, nd1.nodeResY, nd1.nodeResZ,
                nd2.nodeResX, nd2.nodeResY, nd2.nodeResZ));
    }

    private ArrayList<ArrayList<String>> getQ() {
        // Uses the same numbering as getHeader, so a member from node 1 to node 2 is labelled q1
        // to q6.
        int n1 = (curMember.getNodeFrom().nodeNo - 1) * 3 + 1;
        int n2 = (curMember.getNodeTo().nodeNo - 1) * 3 + 1;

        ArrayList<ArrayList<String>> Q = new ArrayList<>();
        Q.add(new ArrayList<>(Arrays.asList("q" + String.valueOf(n1))));
        Q.add(new ArrayList<>(Arrays.asList("q" + String.valueOf(n1+1))));
        Q.add(new ArrayList<>(Arrays.asList("q" + String.valueOf(n1+2))));
        Q.add(new ArrayList<>(Arrays.asList("q" + String.valueOf(n2))));
        Q.add(new ArrayList<>(Arrays.asList("q" + String.valueOf(n2+1))));
        Q.add(new ArrayList<>(Arrays.asList("q" + String.valueOf(n2+2))));

        return Q;
    }

    /* column matrix of end action in global coordinate system at node [Q]*/
    private ArrayList<ArrayList<String>> getQval() {
        // Reads the end forces already stored on curMember; nothing is solved here.
        ArrayList<ArrayList<String>> Q = new ArrayList<>();
        // Global end forces are divided by the force or moment factor, as in getLocalQ.
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.fromX/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.fromY/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.fromZ/momentFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.toX/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.toY/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.toZ/momentFactor, 2, false))));

        return Q;
    }

    private ArrayList<String> getUnitQ() {
        // One unit label per row, force, force, moment for each end, matching the rows of getQval
        // and getLocalQ.
        return new ArrayList<>(Arrays.asList(forceUnit, forceUnit, momentUnit, forceUnit, forceUnit, momentUnit));
    }

    /* column matrix of end action in local coordinate at node [Q'] */
    private ArrayList<ArrayList<String>> getLocalQ() {
        // Rows per end are axial, shear and moment, with the from end first.
        ArrayList<ArrayList<String>> Q = new ArrayList<>();
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.axialFrom/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.shearFrom/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.momentFrom/momentFactor, 2, false))));

        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.axialTo/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.shearTo/forceFactor, 2, false))));
        Q.add(new ArrayList<>(Arrays.asList(ff.arNumber(curMember.momentTo/momentFactor, 2, false))));

        return Q;
    }
}
