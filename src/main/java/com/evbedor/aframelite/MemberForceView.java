/*
 * Draws on a canvas a worked derivation of one frame member's end forces: the equation [q] =
 * [k][d] + [qF] with its term definitions, then the member's global stiffness matrix, end
 * displacements, fixed-end forces and resulting global end forces, and, for an inclined member,
 * its local end forces. onSizeChanged must run before any drawing because it creates the
 * FrameFunction field used by drawTextLine and by the displacement, fixed-end-force and formatting
 * helpers. onDraw needs db, curFrame and curMember set, picks a unit set from the frame's unitX
 * and stores conversion factors in fields that every matrix builder divides by. When the drawn
 * content outgrows the view, the static listener is asked for a larger size.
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

import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberForceView extends View {
	private Rect rect;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Frame curFrame;
    public Element curMember;
    public DatabaseManager db;
    public int curElementID;
	public FrameScale scale;
    public int viewWidth;
    public int viewHeight;
	/**
	 * Static, so it is shared by every instance; calling setMemberForceDrawn on any view replaces
	 * the listener for all of them.
	 */
	static OnViewNeedsAdjustSize mListener;
	private FrameFunction ff;
    public Point deviceSize = new Point(0,0);
    /**
     * Filled by onDraw from ff.getK for the chosen unit strings; the matrix builders divide stored
     * values by these to show them in display units.
     */
    float areaFactor, modulusFactor, forceFactor, inertiaFactor, momentFactor, lengthFactor;

    String areaUnit, modulusUnit, forceUnit;
    String inertiaUnit, momentUnit, lengthUnit;
	
	public interface OnViewNeedsAdjustSize {
	    void onEvent(int width, int height);
	}

	public void setMemberForceDrawn(OnViewNeedsAdjustSize eventListener) {
		mListener = eventListener;
	}
	
	public MemberForceView(Context context) {
        super(context);
    }

    public MemberForceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MemberForceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		ff = new FrameFunction(db);
		
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
			mTextPaint.setTypeface(typeface);
		} catch (Exception e) {
			// Font asset unavailable; keep the default typeface
		}
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	// Without a frame, a member and a database nothing can be computed, so the view stays
    	// blank.
    	if (db == null || curFrame == null || curMember == null)
    		return;
    	
    	curElementID = curMember.elementID;
    	
    	FrameFunction ff = new FrameFunction(db);
    	
    	float adjustedWidth = viewWidth;
    	
		// Any metric length unit switches the whole display to m and kN, and every other value
		// falls back to ft and lb; e.g. "cm" gives lengths in m, forces in kN and moments in
		// "kN-m".
		switch (curFrame.unitX) {
        case "mm": 	case "cm": 	case "m":
        	lengthUnit = "m"; areaUnit = "m\u00B2"; modulusUnit = "kN/m\u00B2";
        	inertiaUnit = "m\u2074"; forceUnit = "kN"; momentUnit = forceUnit + "-m";
        	break;
        default:
        	lengthUnit = "ft"; areaUnit = "ft\u00B2"; modulusUnit = "lb/ft\u00B2";
        	inertiaUnit = "ft\u2074"; forceUnit = "lb"; momentUnit = forceUnit + "-ft";
        	break;
		}
		
		
        // These factors must be set before any get* builder runs, because those builders divide by
        // them.
        this.lengthFactor = ff.getK(lengthUnit);
        this.areaFactor = ff.getK(areaUnit);
        this.modulusFactor = ff.getK(modulusUnit);
        this.inertiaFactor = ff.getK(inertiaUnit);
        this.forceFactor = ff.getK(forceUnit);
        this.momentFactor = ff.getK(momentUnit);

        float x = 160, y = 20;

        
        FrameFunction.ElementInfoType memInfo;
    	// The computed length is written back to the member because getMemberGlobalK divides the
    	// node coordinate differences by memLength.
    	memInfo = ff.getElementInfo(curFrame, curMember);
    	curMember.memLength = memInfo.length;
        
        mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(16);
		
		// [q] = [k]x[d] + [qF]
        y += drawTextLine(canvas, x, y, "[q]  =  ", "[k][d]  +  [qF]").height() * 2.5f;
        
        // where, [q] = Member Force in Global Coordinate
        y += drawTextLine(canvas, x, y, "where, [q]  =  ", "Member Force in Global Coordinate").height() * 2.5f;
        
        // where, [k] = Member Stiffness in Global Coordinate
        y += drawTextLine(canvas, x, y, "where, [k]  =  ", "Member Stiffness in Global Coordinate").height() * 2.5f;
        
        // where, [d] = Member End Displacement in Global Coordinate
        y += drawTextLine(canvas, x, y, "where, [d]  =  ", "Member End Displacement in Global Coordinate").height() * 2.5f;
        
        // where, [qF] = Member End Force in Global Coordinate
        y += drawTextLine(canvas, x, y, "where, [qF]  =  ", "Member End Force in Global Coordinate").height() * 2.5f;

    	
        // [q] is right-aligned 24 px left of x so its labels sit left of the "=" column; [k], [d]
        // and [qF] then run left to right, with x advanced by each matrix width plus a 24 px gap.
        // [k] also gets DOF column headers and node restraint flags.
        mTextPaint.setTextSize(14);
        // Draw [q]
        ff.drawMatrix(canvas, mTextPaint, getQ(), null, getHeader(), null, x - 24, y, Paint.Align.RIGHT);
        
        // Draw [k]
        x += ff.drawMatrix(canvas, mTextPaint, getMemberGlobalK(), getHeader(), null, getNodeRes(), x, y, Paint.Align.LEFT).width() + 24;
        
        // Draw [d]
        x += ff.drawMatrix(canvas, mTextPaint, getGlobalD(), null, null, null, x, y, Paint.Align.LEFT).width() + 24;
        
        // Draw [qF]
        RectF rectQf = ff.drawMatrix(canvas, mTextPaint, getQf(), null, null, null, x, y, Paint.Align.LEFT);
        // Left edge of [qF], kept for placing the "+" sign and for the final width check.
        float qfX = x;
        // Draw centered
        y += rectQf.height() / 2f;

        // Returns to the equation's left column, where "=" is right-aligned and the value matrices
        // start.
        x = 160;
        ff.drawText(canvas, x, y, mTextPaint, "=  ", Paint.Align.RIGHT);
        
        // Moves y from the middle of the matrix row to below it, then leaves a gap six times the
        // height of the "+" text.
        y += rectQf.height() / 2f + ff.drawText(canvas, qfX, y, mTextPaint, "+  ", Paint.Align.RIGHT).height() * 6;
        
        // Draw qVal
        y += ff.drawMatrix(canvas, mTextPaint, getQval(), null, getUnitQ(), getNodeRes(), x, y, Paint.Align.LEFT).height() / 2f;
        
        
        // Skips past the value matrix: the "=" text height times four plus half the earlier matrix
        // height.
        y += ff.drawText(canvas, x, y, mTextPaint, "=  ", Paint.Align.RIGHT).height() * 4 + rectQf.height() / 2f;
        
        // [q'] = [T]^t[q]
        if (memInfo.radian != 0) {
        	// Drawn only for an inclined member; at zero angle T is the identity, so local and
        	// global forces coincide.
        	y += drawTextLine(canvas, x, y, "Transform, [q']  =  ", "[T]ᵀ[q]").height() * 2;
        	
        	// Draw Local Q
            rectQf = ff.drawMatrix(canvas, mTextPaint, getLocalQ(), null, getUnitQ(), null, x, y, Paint.Align.LEFT);
            // Draw centered
            y += rectQf.height() / 2f;
            
            // The label is right-aligned at x so it reads as "Member Local Force = " in front of
            // the local force matrix.
            y += ff.drawText(canvas, x, y, mTextPaint, "Member Local Force  =  ", Paint.Align.RIGHT).height() * 2 + rectQf.height() / 2f;
        }

        
        // Adjust view size; parameter width & height
        adjustedWidth = Math.max(adjustedWidth, qfX + rectQf.width() + 12);
        // adjustedWidth is never below viewWidth. Example: viewWidth 800, qfX 700 and a 200 px
        // matrix give 912, so the listener gets width 962 and height max(y + 50, viewHeight).
        // rectQf is the local-force matrix when that section was drawn.
        if (adjustedWidth > viewWidth || y > viewHeight) {
        	if (mListener != null)
        		mListener.onEvent((int) adjustedWidth + 50, Math.max((int) y + 50, viewHeight));
		}
    }
    
    /**
     * x is the divider column: the left text ends at x and the right text starts there. Only the
     * right text's bounds are returned, and callers use its height for line spacing.
     */
    private Rect drawTextLine(Canvas c, float x, float y, String strLeft, String strRight) {
    	ff.drawText(c, x, y, mTextPaint, strLeft, Paint.Align.RIGHT);
        return ff.drawText(c, x, y, mTextPaint, strRight, Paint.Align.LEFT);
    }


    /**
     * Builds the member stiffness matrix in global coordinates as Tᵀ·k·T. k is the local 6×6
     * beam-column stiffness from EA/L and the EI/L, EI/L², EI/L³ bending terms, with values
     * converted to display units first. Near-zero entries show as "-".
     */
    private ArrayList<ArrayList<String>> getMemberGlobalK() {

        Node nd1, nd2;
        float[][] ki;
        int i, j, m;
        float Cx, Cy;

        nd1 = db.getNode(curFrame, curMember.fromNode);
        nd2 = db.getNode(curFrame, curMember.toNode);


        // Direction cosines; e.g. nodes at (0,0) and (3,4) with length 5 give Cx = 0.6 and Cy =
        // 0.8.
        Cx = (nd2.nodeX - nd1.nodeX) / curMember.memLength;
        Cy = (nd2.nodeY - nd1.nodeY) / curMember.memLength;

        float[][] T = {
                { Cx, Cy, 0, 0, 0, 0 },
                { -Cy, Cx, 0, 0, 0, 0 } ,
                { 0, 0, 1, 0, 0, 0 } ,
                { 0, 0, 0, Cx, Cy, 0 } ,
                { 0, 0, 0, -Cy, Cx, 0 } ,
                { 0, 0, 0, 0, 0, 1},
        };

        Material mat = curMember.material();

        float area = mat.matA / areaFactor,
                inertia = mat.matI / inertiaFactor,
                modulus = mat.matE / modulusFactor,
                length = curMember.memLength / lengthFactor;

        // Member stiffness in local coordinates
        float[][] k = {
                {(area*modulus)/(length), (0),	(0),	(-area*modulus)/(length),	(0), (0) },
                {(0),		(12*modulus*inertia)/(length*length*length),	(6*modulus*inertia)/(length*length), 	(0),	(-12*modulus*inertia)/(length*length*length),	(6*modulus*inertia)/(length*length)},
                {(0),		(6*modulus*inertia)/(length*length),   (4*modulus*inertia)/(length), 	(0),	(-6*modulus*inertia)/(length*length),   (2*modulus*inertia)/(length)},
                {(-area*modulus)/(length),	(0),		(0),		(area*modulus)/(length),	(0),			(0)},
                {(0),		(-12*modulus*inertia)/(length*length*length),	(-6*modulus*inertia)/(length*length),	(0),	(12*modulus*inertia)/(length*length*length),	(-6*modulus*inertia)/(length*length)},
                {(0),		(6*modulus*inertia)/(length*length),	(2*modulus*inertia)/(length),	(0),	(-6*modulus*inertia)/(length*length),	(4*modulus*inertia)/(length) }
        };

        // TT is the transpose of T, used for the left-hand multiplication.
        float TT[][] = {
                {Cx,		-Cy,		0,		0,		0, 0},
                {Cy,     Cx,      0,      0,      0,      0 },
                {0,      0,      1,      0,      0,      0 },
                {0,      0,      0,      Cx,		-Cy,		0},
                {0,      0,      0,      Cy,			Cx,      0 },
                {0,      0,      0,      0,      0,      1 }
        };

        // [TT][k] = [kk]
        float[][] kk = new float[6][6];
        // First product, kk = TT·k, accumulated into a zero-initialised array.
        for (i = 0; i < 6; i++) {
            for (j = 0; j < 6; j++) {
                for (m = 0; m < 6; m++) {
                    kk[i][j] += TT[i][m] * k[m][j];
                }
            }
        }// end for i

        // [kk][T] = [k']
        ki = new float[6][6];
        // Second product, ki = kk·T, giving the global stiffness.
        for (i = 0; i < 6; i++) {
            for (j = 0; j < 6; j++) {
                for (m = 0; m < 6; m++) {
                    ki[i][j] += kk[i][m] * T[m][j];
                }
            }
        }// end for i


        // Create array
        ArrayList<ArrayList<String>> K = new ArrayList<ArrayList<String>>();

        boolean sci;
        for (i = 0; i < 6; i++) {
            ArrayList<String> rowK = new ArrayList<String>();
            for (j = 0; j < 6; j++) {
                // Magnitudes under 0.0001 display as "-". Magnitudes above 100000 switch to
                // scientific format, so 250000 is shown in scientific form and 1234.5 with two
                // decimals.
                if (Math.abs(ki[i][j]) < 0.0001f)
                    rowK.add("-");
                else {
                    sci = Math.abs(ki[i][j]) > 100000 || Math.abs(ki[i][j]) < 1e-05;
                    rowK.add(ff.arNumber(ki[i][j], 2, sci));
                }

            }
            K.add(rowK);
        }

        return K;

    }

    /**
     * Builds a 6×1 column (one-element rows) of end displacements in DOF order. Translations are
     * divided by lengthFactor, while the rotations dispZ are shown unscaled. All six use arNumber
     * with 5 digits in scientific form.
     */
    private ArrayList<ArrayList<String>> getGlobalD() {
        Node nd1 = curMember.getNodeFrom();
        Node nd2 = curMember.getNodeTo();

        // n = 6
        ArrayList<ArrayList<String>> D = new ArrayList<ArrayList<String>>();
        D.add(new ArrayList<String>(Arrays.asList(ff.arNumber(nd1.dispX / lengthFactor, 5, true))));
        D.add(new ArrayList<String>(Arrays.asList(ff.arNumber(nd1.dispY / lengthFactor, 5, true))));
        D.add(new ArrayList<String>(Arrays.asList(ff.arNumber(nd1.dispZ, 5, true))));
        D.add(new ArrayList<String>(Arrays.asList(ff.arNumber(nd2.dispX / lengthFactor, 5, true))));
        D.add(new ArrayList<String>(Arrays.asList(ff.arNumber(nd2.dispY / lengthFactor, 5, true))));
        D.add(new ArrayList<String>(Arrays.asList(ff.arNumber(nd2.dispZ, 5, true))));

        return D;

    }

    /**
     * Builds a 6×1 column of fixed-end forces in global coordinates from ff.getGlobalFEM. The x
     * and y components are divided by forceFactor and the z moments by momentFactor.
     */
    private ArrayList<ArrayList<String>> getQf() {
        // n = 6
        ArrayList<ArrayList<String>> Qf = new ArrayList<ArrayList<String>>();
        FrameFunction.ARFrameGlobalFEM gFEM = ff.getGlobalFEM(curFrame, curMember);

        Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(gFEM.leftFEM.x / forceFactor, 2, false))));
        Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(gFEM.leftFEM.y / forceFactor, 2, false))));
        Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(gFEM.leftFEM.z / momentFactor, 2, false))));
        Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(gFEM.rightFEM.x / forceFactor, 2, false))));
        Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(gFEM.rightFEM.y / forceFactor, 2, false))));
        Qf.add(new ArrayList<String>(Arrays.asList(ff.arNumber(gFEM.rightFEM.z / momentFactor, 2, false))));

        return Qf;
    }

    /**
     * Global DOF numbers, three per node: node n owns (n-1)*3+1 through (n-1)*3+3. For a member
     * from node 2 to node 3 this gives 4, 5, 6, 7, 8, 9.
     */
    private ArrayList<String> getHeader() {
        int  n1 = (curMember.getNodeFrom().nodeNo - 1) * 3 + 1,
                n2 = (curMember.getNodeTo().nodeNo - 1) * 3 + 1;
        return new ArrayList<String>(Arrays.asList(String.valueOf(n1), String.valueOf(n1 + 1), String.valueOf(n1 + 2), String.valueOf(n2), String.valueOf(n2 + 1), String.valueOf(n2 + 2)));
    }

    /**
     * Restraint flags in the same order as getHeader, passed to drawMatrix alongside [k] and the
     * value matrix.
     */
    private ArrayList<Integer> getNodeRes() {
        Node nd1 = curMember.getNodeFrom();
        Node nd2 = curMember.getNodeTo();

        return new ArrayList<Integer>(Arrays.asList(nd1.nodeResX, nd1.nodeResY, nd1.nodeResZ, nd2.nodeResX, nd2.nodeResY, nd2.nodeResZ));
    }

    /**
     * Symbolic labels using the same DOF numbers as getHeader, e.g. q4 through q9 for a member
     * from node 2 to node 3.
     */
    private ArrayList<ArrayList<String>> getQ() {
        int  n1 = (curMember.getNodeFrom().nodeNo - 1) * 3 + 1,
                n2 = (curMember.getNodeTo().nodeNo - 1) * 3 + 1;

        ArrayList<ArrayList<String>> Q = new ArrayList<ArrayList<String>>();
        Q.add(new ArrayList<String>(Arrays.asList("q" + String.valueOf(n1))));
        Q.add(new ArrayList<String>(Arrays.asList("q" + String.valueOf(n1 + 1))));
        Q.add(new ArrayList<String>(Arrays.asList("q" + String.valueOf(n1 + 2))));
        Q.add(new ArrayList<String>(Arrays.asList("q" + String.valueOf(n2))));
        Q.add(new ArrayList<String>(Arrays.asList("q" + String.valueOf(n2 + 1))));
        Q.add(new ArrayList<String>(Arrays.asList("q" + String.valueOf(n2 + 2))));

        return Q;
    }

    /**
     * Displays the member's stored global end forces, with forces and moments converted separately
     * as in getQf.
     */
    private ArrayList<ArrayList<String>> getQval() {

        ArrayList<ArrayList<String>> Q = new ArrayList<ArrayList<String>>();
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.fromX / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.fromY / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.fromZ / momentFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.toX / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.toY / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.toZ / momentFactor, 2, false))));

        return Q;
    }

    /**
     * Units per row in the six-DOF order: force, force, moment for each end.
     */
    private ArrayList<String> getUnitQ() {
        return new ArrayList<String>(Arrays.asList(forceUnit, forceUnit, momentUnit, forceUnit, forceUnit, momentUnit));
    }

    /**
     * Local end actions (axial, shear and moment at each end) shown after the transformation step.
     */
    private ArrayList<ArrayList<String>> getLocalQ() {
        ArrayList<ArrayList<String>> Q = new ArrayList<ArrayList<String>>();
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.axialFrom / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.shearFrom / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.momentFrom / momentFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.axialTo / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.shearTo / forceFactor, 2, false))));
        Q.add(new ArrayList<String>(Arrays.asList(ff.arNumber(curMember.momentTo / momentFactor, 2, false))));

        return Q;
    }
}
