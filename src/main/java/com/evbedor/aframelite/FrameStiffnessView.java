/*
 * Draws the frame stiffness solution as text and matrices on a canvas: the equation [Q] = [K][D] +
 * [QF], a legend for each symbol, the matrices with the current numbers, and the solved
 * displacements [D]. The caller must assign db, curFrame and frameCalculation before drawing.
 * onSizeChanged builds the FrameFunction field that drawTextLine and every matrix helper use.
 * onDraw picks the unit set, stores the scale factors that getDunit and getBaseK read later in the
 * same pass, and lays out rows top to bottom. If the drawing runs past the view's bounds, it asks
 * the listener for a larger size.
 */
package com.evbedor.aframelite;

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

import com.evbedor.aframelite.calculation.FrameCalculation;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.Arrays;

public class FrameStiffnessView extends View {

    public int viewWidth;
    public int viewHeight;

    /**
     * Public inputs set by the host; onDraw draws nothing until db, curFrame and frameCalculation
     * are all non-null.
     */
    public DatabaseManager db;
    public Frame curFrame;
    public FrameCalculation frameCalculation;
    public Point deviceSize = new Point(0, 0);
    public FrameScale scale;

    private Rect rect;
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FrameFunction ff;

    /**
     * Unit labels and their scale factors, refilled at the start of each onDraw; getDunit reads uX
     * and getBaseK reads kF and kM.
     */
    String uX, uA, uE, uI, uF, uM;
    float kX, kA, kE, kI, kF, kM;

    /**
     * Static, so every instance shares one listener and each call to setFrameStiffnessDrawn
     * replaces it for all of them.
     */
    static OnFrameViewNeedsAdjustSize mListener;
    public interface OnFrameViewNeedsAdjustSize {
        public void onEvent(int width, int height);
    }

    public void setFrameStiffnessDrawn(OnFrameViewNeedsAdjustSize eventListener) {
        mListener = eventListener;
    }

    public FrameStiffnessView(Context context) {
        super(context);
    }

    public FrameStiffnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameStiffnessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // The helper methods use this field, not the local one created in onDraw, so it is built
        // with whatever db holds at layout time.
        ff = new FrameFunction(db);

        // If the font asset cannot be loaded, the exception is swallowed and text keeps the
        // paint's default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/SegoeWP.ttf");
            mTextPaint.setTypeface(typeface);
        } catch (Exception e) {
            // Lets go without it
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // check if have data
        if (db == null || curFrame == null || frameCalculation == null) return;

        float xLeft = 20;
        float equalSignX;
        float x = xLeft, y = 20;
        Rect str_rect;

        FrameFunction ff = new FrameFunction(db);
        float maxWidth = viewWidth;

        // units for the current unit system
        switch (curFrame.unitX) {
            case "mm":
            case "cm":
            case "m":
                uX = "m"; uA = "m\u00b2"; uE = "kN/m\u00b2";
                uI = "m\u2074"; uF = "kN"; uM = "kN-m";
                break;
            default:
                uX = "ft"; uA = "ft\u00b2"; uE = "lb/ft\u00b2";
                uI = "ft\u2074"; uF = "lb"; uM = "lb-ft";
                break;
        }
        kX = ff.getK(uX);
        kA = ff.getK(uA);
        kE = ff.getK(uE);
        kI = ff.getK(uI);
        kF = ff.getK(uF);
        kM = ff.getK(uM);

        // Title
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(16);
        rect = ff.drawText(canvas, xLeft, y, mTextPaint, "Frame Stiffness: Matrix", Paint.Align.LEFT);
        y += rect.height() * 2.5;

        // Formula [Q] = [K][D] + [QF]
        mTextPaint.setTextSize(14);
        // A fixed column: left-hand parts are right-aligned to end here and right-hand parts are
        // left-aligned to start here.
        equalSignX = 140;
        x = equalSignX;
        str_rect = drawTextLine(canvas, x, y, "[Q]  =  ", "[K][D]  +  [QF]");
        y += str_rect.height() * 2;

        //   [Q] [K] [D] [QF]
        str_rect = drawTextLine(canvas, x, y, "where,  [Q]  =  ", "Joint Load Matrix");
        y += str_rect.height() * 2;
        str_rect = drawTextLine(canvas, x, y, "where,  [K]  =  ", "Frame Stiffness Matrix");
        y += str_rect.height() * 2;
        str_rect = drawTextLine(canvas, x, y, "where,  [D]  =  ", "Joint Displacements Matrix");
        y += str_rect.height() * 2;
        str_rect = drawTextLine(canvas, x, y, "where,  [QF]  =  ", "Equivalent Load Fixed-end Forces Matrix");
        y += str_rect.height() * 3;

        // Equation
        //   [Q] [K] [D] [QF]
        x = equalSignX;
        // [Q] is right-aligned to finish 12 px left of the column, with DOF labels, and [K] starts
        // back at the column. Each later matrix starts at the previous one's right edge plus a
        // gap.
        x -= 12; // size of parenthesis
        RectF rectQ = ff.drawMatrix(canvas, mTextPaint, getQmatrix(), null, getDof(), getNodeRes(), x, y, Paint.Align.RIGHT);
        x += 12;
        RectF rectK = ff.drawMatrix(canvas, mTextPaint, getK(), null, null, null, x, y, Paint.Align.LEFT);
        x += rectK.width(); x += 12;
        RectF rectD = ff.drawMatrix(canvas, mTextPaint, getDmatrix(), null, null, null, x, y, Paint.Align.LEFT);
        x+= rectD.width();
        x += 24;
        // Remembers where [QF] begins so the plus sign can be right-aligned against it once the
        // matrix heights are known.
        float plusSignX = x;
        RectF rectQF = ff.drawMatrix(canvas, mTextPaint, getQf(), null, null, null, x, y, Paint.Align.LEFT);
        x += rectQF.width();
        x += 12;
        // right edge of the drawn equation plus margin
        float rightEdge = x + 20;

        // Moves down to the middle of [Q] to place "=", then to its bottom plus six text heights
        // before the next line.
        y += rectQ.height() / 2;
        ff.drawText(canvas, equalSignX, y, mTextPaint, "=  ", Paint.Align.RIGHT);
        y += rectQ.height() / 2 + ff.drawText(canvas, plusSignX, y, mTextPaint, "+  ", Paint.Align.RIGHT).height()*6;
        y += ff.drawText(canvas, equalSignX, y, mTextPaint, "solve the matrix linear equation for [D]", Paint.Align.LEFT).height()*2;

        x = equalSignX;
        // Symbols D4, D5… are drawn right of nothing and left of the column, and their values
        // start at the same column and the same y, so the two matrices line up row for row.
        RectF rectDvar = ff.drawMatrix(canvas, mTextPaint, getDmatrix(), null, null, getNodeRes(), x, y, Paint.Align.RIGHT);
        ff.drawMatrix(canvas, mTextPaint, getDValue(), null, getDunit(), getNodeRes(), x, y, Paint.Align.LEFT);
        y += rectDvar.height() / 2;
        ff.drawText(canvas, equalSignX, y, mTextPaint, "=  ", Paint.Align.RIGHT);
        y += rectDvar.height();

        // update if neccessary
        if (rightEdge > maxWidth || y > viewHeight) {
            if (mListener != null)
                mListener.onEvent(Math.max((int) rightEdge, viewWidth) + 50, Math.max((int)y, viewHeight));
        }
    }

    /**
     * Draws strLeft ending at x and strRight starting at x. It returns only the right part's
     * bounds, which callers use as the line height.
     */
    private Rect drawTextLine(Canvas c, float x, float y, String strLeft, String strRight) {
        ff.drawText(c, x, y, mTextPaint, strLeft, Paint.Align.RIGHT);
        return ff.drawText(c, x, y, mTextPaint, strRight, Paint.Align.LEFT);
    }

    // get matrix
    private ArrayList<ArrayList<String>> getQmatrix() {
        ArrayList<ArrayList<String>> Q = new ArrayList<>();
        boolean forceExponent;
        ArrayList<Float> globalQr = frameCalculation.globalQr;
        for (float q : globalQr) {
            forceExponent = Math.abs(q) > 100_000.0 || Math.abs(q) < 1e-5;
            Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(q, 2, forceExponent))));
        }
        return Q;
    }

    /**
     * Global DOF number for node n and axis X/Y/Z is 3(n-1)+1, +2 or +3, so node 2 gives 4, 5 and
     * 6. Only axes whose restraint flag equals 1 are listed, in curFrame.nodes order.
     */
    private ArrayList<String> getDof() {
        int n;
        ArrayList<String> dof = new ArrayList<>();
        for (Node nd : curFrame.nodes) {
            n = (nd.nodeNo - 1) * 3 + 1;
            if (nd.nodeResX == 1) dof.add(String.valueOf(n));
            if (nd.nodeResY == 1) dof.add(String.valueOf(n + 1));
            if (nd.nodeResZ == 1) dof.add(String.valueOf(n + 2));
        }
        return dof;
    }

    /**
     * Unit per listed DOF in the same order as getDof: uX for both translations and "rad" for
     * rotation.
     */
    private ArrayList<String> getDunit() {
        int n;
        ArrayList<String> unit = new ArrayList<>();
        for (Node nd : curFrame.nodes) {
            n = (nd.nodeNo - 1) * 3 + 1;
            if (nd.nodeResX == 1) unit.add(uX);
            if (nd.nodeResY == 1) unit.add(uX);
            if (nd.nodeResZ == 1) unit.add("rad");
        }
        return unit;
    }

    /**
     * One entry of 1 per listed DOF, so its size matches getDof and getDmatrix.
     */
    private ArrayList<Integer> getNodeRes() {
        ArrayList<Integer> res = new ArrayList<>();
        for (Node nd : curFrame.nodes) {
            if (nd.nodeResX == 1) res.add(1);
            if (nd.nodeResY == 1) res.add(1);
            if (nd.nodeResZ == 1) res.add(1);
        }
        return res;
    }

    /**
     * Formats every entry of globalKr row by row, with the same two-decimal exponent thresholds as
     * [Q].
     */
    private ArrayList<ArrayList<String>> getK() {
        ArrayList<ArrayList<String>> K = new ArrayList<>();
        ArrayList<ArrayList<Float>> globalKr = frameCalculation.globalKr;
        for (ArrayList<Float> k : globalKr) {
            ArrayList<String> rowK = new ArrayList<>();
            for (float val : k) {
                rowK.add(ff.arNumber(val, 2, Math.abs(val) > 100_000.0 || Math.abs(val) < 1e-5));
            }
            K.add(rowK);
        }
        return K;
    }

    /**
     * Displacements get five decimals instead of two; the same exponent thresholds apply.
     */
    private ArrayList<ArrayList<String>> getDValue() {
        ArrayList<ArrayList<String>> D = new ArrayList<>();

        ArrayList<Float> Dr = frameCalculation.globalDr;
        for (float d : Dr) {
            D.add(new ArrayList<String>(Arrays.asList(
                    ff.arNumber(d, 5, Math.abs(d) > 100_000.0 || Math.abs(d) < 1e-5))));
        }

        return D;
    }

    /**
     * Symbolic names using the getDof numbering, for example "D4" for node 2 along X.
     */
    private ArrayList<ArrayList<String>> getDmatrix() {
        int n;
        ArrayList<ArrayList<String>> D = new ArrayList<>();

        for (Node nd : curFrame.nodes) {
            n = (nd.nodeNo - 1) * 3 + 1;
            if (nd.nodeResX == 1) D.add(new ArrayList<String>(Arrays.asList("D" + String.valueOf(n))));
            if (nd.nodeResY == 1) D.add(new ArrayList<String>(Arrays.asList("D" + String.valueOf(n+1))));
            if (nd.nodeResZ == 1) D.add(new ArrayList<String>(Arrays.asList("D" + String.valueOf(n+2))));
        }

        return D;
    }

    /**
     * Each value is divided by the factor in the same position of getBaseK, for example 5000 with
     * a factor of 1000 shows as 5. k.get throws IndexOutOfBoundsException if globalQFr has more
     * entries than the listed DOFs.
     */
    private ArrayList<ArrayList<String>> getQf() {
        ArrayList<ArrayList<String>> Qf = new ArrayList<>();
        boolean forceExponent;
        ArrayList<Float> Qfr = frameCalculation.globalQFr;
        ArrayList<Float> k = getBaseK();
        float val;
        int i = 0;

        for (float q : Qfr) {
            // change back to relative from the drawn relative
            val = q / k.get(i++);
            forceExponent = Math.abs(val) > 100_000.0 || Math.abs(val) < 1e-5;

            Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(val, 2, forceExponent))));
        }
        return Qf;
    }

    /**
     * kF for each translation and kM for each rotation, in getDof order. It depends on onDraw
     * having set kF and kM earlier in the same pass.
     */
    private ArrayList<Float> getBaseK() {
        ArrayList<Float> k = new ArrayList<>();

        for (Node nd : curFrame.nodes) {
            if (nd.nodeResX == 1) k.add(kF);
            if (nd.nodeResY == 1) k.add(kF);
            if (nd.nodeResZ == 1) k.add(kM);
        }

        return k;
    }
}
