/*
 * Draws a page for a solved frame onto a Canvas: the stiffness equation [Q] = [K][D] + [QF], then
 * the Q, K, D and QF matrices side by side, then the solved displacement values with their units.
 * The public fields db, curFrame and frameCalculation must be set from outside before anything is
 * drawn, and onSizeChanged builds the FrameFunction helper that the row builders use. The label,
 * unit and factor helpers each walk curFrame.nodes in order and add one entry per X, Y or Z flag
 * equal to 1, so their lists line up row by row. When the drawn content outgrows the view, the
 * registered listener is asked for a larger size.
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

import com.evbedor.aframe.calculation.FrameCalculation;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;

import java.util.ArrayList;
import java.util.Arrays;

public class FrameStiffnessView extends View {

	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Point deviceSize = new Point(0,0);
	@SuppressWarnings("unused")
	private Rect rect;
	
	private FrameFunction frameFunction;
	public FrameCalculation frameCalculation;
	public Frame curFrame;
	/**
	 * Unit names are chosen in onDraw from curFrame.unitX; each paired factor is the
	 * FrameFunction.getK value for that unit name.
	 */
	String lengthUnit;
	float lengthFactor;
	String areaUnit;
	float areaFactor;
	String elasticityUnit;
	float elasticityFactor;
	String inertiaUnit;
	float inertiaFactor;
	String forceUnit;
	float forceFactor;
	String momentUnit;
	float momentFactor;
	
	public int viewWidth;
	public int viewHeight;
	
	public FrameScale scale;
	
	public DatabaseManager db;
	
	public FrameStiffnessView(Context context) {
        super(context); 
    }
   
	public FrameStiffnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FrameStiffnessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
   }
    
	// Create OnFrameViewNeedsAdjustSize class object
	static OnFrameViewNeedsAdjustSize mListener;

	// Declare an interface - OnFrameViewNeedsAdjustSize
	public interface OnFrameViewNeedsAdjustSize {
		/**
		 * Receives the width and height the drawn content needs; onDraw never passes less than the
		 * current view size.
		 */
		public void onEvent(int iWidth, int iHeight);
	}

	// Register the listener that is told when the drawn content needs a larger size
	public void setFrameStiffnessDrawn(OnFrameViewNeedsAdjustSize eventListener) {
		// mListener is static, so registering here replaces the listener for every
		// FrameStiffnessView instance.
		mListener = eventListener;
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        
        // drawTextLine and the row helpers use this frameFunction, so a size change must happen
        // before the first draw that passes the null checks; it takes db as it is at this moment.
        frameFunction = new FrameFunction(db);
        try {
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
			mTextPaint.setTypeface(typeface);
		} catch (Exception e) {
		}
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// quit if db not set
		if (db == null || curFrame == null || frameCalculation == null)
			return;
		
		// A fresh helper is built from the current db on each draw and does the layout and unit
		// lookups below.
		FrameFunction ff = new FrameFunction(db);
		
		// Any metric length unit selects SI display units; every other unitX value falls through
		// to the imperial units.
		switch (curFrame.unitX) {
		case("mm"): case("cm"): case("m"):
			lengthUnit = "m";
   			areaUnit = "m\u00B2";
   			elasticityUnit = "kN/m\u00B2";
   			inertiaUnit = "m\u2074";
   			forceUnit = "kN";
   			momentUnit = "kN-m";
   			break;
   			
		default: 
			lengthUnit = "ft";
   			areaUnit = "ft\u00B2";
   			elasticityUnit = "lb/ft\u00B2";
   			inertiaUnit = "ft\u2074";
   			forceUnit = "lb";
   			momentUnit = "lb-ft";
   			break;
		}

		// Factors are looked up after the switch so they match the units chosen on this pass;
		// getQf later divides by forceFactor and momentFactor.
		lengthFactor = ff.getK(lengthUnit);
		areaFactor = ff.getK(areaUnit);
		elasticityFactor = ff.getK(elasticityUnit);
		inertiaFactor = ff.getK(inertiaUnit);
		forceFactor = ff.getK(forceUnit);
		momentFactor = ff.getK(momentUnit);
		
		// left and top are the drawing cursor; matLeft is the x where each equation's sign sits,
		// with labels ending there right-aligned and values starting there left-aligned.
		float left = 20, matLeft = 140, top =20;
		Rect mRect;

		// header
		float lineSpacing = 2.5f;
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(16);
		mRect = ff.drawText(canvas, left, top, mTextPaint, "Frame Stiffness: Matrix", Paint.Align.LEFT);
		top += mRect.height() * lineSpacing;
		
		float textSize = 14;
		float lineSpace = 2;
		mTextPaint.setTextSize(textSize);

		// Each line advances top by the height of its right-hand text times lineSpace; the last
		// line uses 3 to leave room before the matrices.
		top += drawTextLine(canvas, matLeft, top, "[Q]  =  ", "[K][D]  +  [QF]").height() * lineSpace;
		top += drawTextLine(canvas, matLeft, top, "where,  [Q]  =  ", "Joint Load Matrix").height() * lineSpace;
		top += drawTextLine(canvas, matLeft, top, "where,  [K]  =  ", "Frame Stiffness Matrix").height() * lineSpace;
		top += drawTextLine(canvas, matLeft, top, "where,  [D]  =  ", "Joint Displacements Matrix").height() * lineSpace;
		top += drawTextLine(canvas, matLeft, top, "where,  [QF]  =  ", "Equivalent Load Fixed-end Forces Matrix").height() * 3;

		// [Q] is right-aligned to end 12 px left of matLeft, with getDof numbers as row labels;
		// [K], [D] and [QF] then follow left to right, each starting at the previous width plus a
		// gap of 12, 24 or 12.
		RectF matQ = ff.drawMatrix(canvas, mTextPaint, getQmatrix(), null, getDof(), getNodeRes(), matLeft - 12, top, Paint.Align.RIGHT);
		left = matLeft + ff.drawMatrix(canvas, mTextPaint, getK(), null, null, null, matLeft, top, Paint.Align.LEFT).width() + 12;
		left += ff.drawMatrix(canvas, mTextPaint, getDmatrix(), null, null, null, left, top, Paint.Align.LEFT).width() + 24;
		// plusLeft remembers where [QF] starts, so the + sign can be right-aligned just before it.
		float plusLeft = left;
		left += ff.drawMatrix(canvas, mTextPaint, getQf(), null, null, null, left, top, Paint.Align.LEFT).width() + 12;
		// Moving down half the [Q] height puts the = and + signs at the matrices' vertical middle;
		// the step after the + adds the other half plus six text heights.
		top += matQ.height()/2f;
		// draw =
		ff.drawText(canvas, matLeft, top, mTextPaint, "=  ", Paint.Align.RIGHT);
		// draw +
		top += matQ.height()/2f + ff.drawText(canvas, plusLeft, top, mTextPaint, "+  ", Paint.Align.RIGHT).height() * 6;
		// solve the matrix linear equation for [D]
		top += ff.drawText(canvas, matLeft, top, mTextPaint, "solve the matrix linear equation for [D]", Paint.Align.LEFT).height() * 2;
		// draw [D] labels
		RectF matD = ff.drawMatrix(canvas, mTextPaint, getDmatrix(), null, null, getNodeRes(), matLeft, top, Paint.Align.RIGHT);
		// draw values
		ff.drawMatrix(canvas, mTextPaint, getDValue(), null, getDunit(), getNodeRes(), matLeft, top, Paint.Align.LEFT);
		// draw =
		top += matD.height()/2f;
		ff.drawText(canvas, matLeft, top, mTextPaint, "=  ", Paint.Align.RIGHT);

    	// see if list height need to be increased
    	top += matD.height();
    	float maxWidth = left + 20;
    	if (((maxWidth > viewWidth) || (top > viewHeight)) && (mListener != null)){
    		mListener.onEvent(Math.max((int) maxWidth, viewWidth) + 50, Math.max((int) top, viewHeight));
    	}
    	// end see if list height need to be changed
	}
	
	/**
	 * Draws a label ending at x and text starting at x on the same baseline; the returned bounds
	 * are those of the right-hand text, which callers use for the line height.
	 */
	private Rect drawTextLine(Canvas c, float x, float y, String strLeft, String strRight) {
		frameFunction.drawText(c, x, y, mTextPaint, strLeft, Paint.Align.RIGHT);
		return frameFunction.drawText(c, x, y, mTextPaint, strRight, Paint.Align.LEFT);
	}

	private ArrayList<ArrayList<String>> getQmatrix() {
		ArrayList<ArrayList<String>> Q = new ArrayList<ArrayList<String>>();
		ArrayList<Float> globalQr = frameCalculation.globalQr;
		for (float q : globalQr) {
			// The flag given to arNumber is true for magnitudes above 1E5 or below 1E-5, such as
			// 250000, 0.000002 or 0, and false for 3.5; each value becomes a one-column row.
			boolean fN = ((Math.abs(q) > 1E5) || (Math.abs(q) < 1E-5));
			Q.add(new ArrayList<String>(Arrays.asList(frameFunction.arNumber(q, 2, fN))));
		}
		return Q;
	}
	
	private ArrayList<String> getDof() {
		ArrayList<String> dof = new ArrayList<String>();
		int n;
		for (Node nd : curFrame.nodes) {
			// Degree-of-freedom numbers run three per node from 1: node 2 gives 4, 5 and 6 for X,
			// Y and Z, and only flags equal to 1 are listed.
			n = (nd.nodeNo - 1)* 3 + 1;
			if(nd.nodeResX == 1)
				dof.add(String.valueOf(n));
			if(nd.nodeResY == 1)
				dof.add(String.valueOf(n + 1));
			if(nd.nodeResZ == 1)
				dof.add(String.valueOf(n + 2));
		}
		return dof;
	}
	
	private ArrayList<String> getDunit() {
		ArrayList<String> unit = new ArrayList<String>();
		int n;
		for (Node nd : curFrame.nodes) {
			n = (nd.nodeNo - 1)* 3 + 1;
			// Same node order as getDof; X and Y entries get lengthUnit and Z entries get rad.
			if(nd.nodeResX == 1)
				unit.add(lengthUnit);
			if(nd.nodeResY == 1)
				unit.add(lengthUnit);
			if(nd.nodeResZ == 1)
				unit.add("rad");
		}
		return unit;
	}
	
	/**
	 * One 1 per listed degree of freedom, so its length matches getDof, getDmatrix and getDunit.
	 */
	private ArrayList<Integer> getNodeRes() {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (Node nd : curFrame.nodes) {
			if(nd.nodeResX == 1)
				res.add(1);
			if(nd.nodeResY == 1)
				res.add(1);
			if(nd.nodeResZ == 1)
				res.add(1);
		}
		return res;
	}
	
	/**
	 * Converts each row of globalKr to strings with 2 decimals and the same magnitude flag as
	 * getQmatrix.
	 */
	private ArrayList<ArrayList<String>> getK() {
		ArrayList<ArrayList<String>> K = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<Float>> globalKr = frameCalculation.globalKr;
		for (ArrayList<Float> k : globalKr) {
			ArrayList<String> rowK = new ArrayList<String>();
			for (float val : k) {
				boolean fN = ((Math.abs(val) > 1E5) || (Math.abs(val) < 1E-5));
				rowK.add(frameFunction.arNumber(val, 2, fN));
			}
			K.add(rowK);
		}
		return K;
	}
	
	private ArrayList<ArrayList<String>> getDValue() {
		ArrayList<ArrayList<String>> D = new ArrayList<ArrayList<String>>();
		ArrayList<Float> Dr = frameCalculation.globalDr;
		for (float d : Dr) {
			boolean fN = ((Math.abs(d) > 1E5) || (Math.abs(d) < 1E-5));
			// Displacements are written with 5 decimals, the other matrices with 2.
			D.add(new ArrayList<String>(Arrays.asList(frameFunction.arNumber(d, 5, fN))));
		}
		return D;
	}
	
	private ArrayList<ArrayList<String>> getDmatrix() {
		ArrayList<ArrayList<String>> D = new ArrayList<ArrayList<String>>();
		int n;
		for (Node nd : curFrame.nodes) {
			// Labels such as D4, D5 and D6 for node 2, numbered the same way as getDof.
			n = (nd.nodeNo - 1) * 3 + 1;
			if(nd.nodeResX == 1)
				D.add(new ArrayList<String>(Arrays.asList("D" + String.valueOf(n))));
			if(nd.nodeResY == 1)
				D.add(new ArrayList<String>(Arrays.asList("D" + String.valueOf(n + 1))));
			if(nd.nodeResZ == 1)
				D.add(new ArrayList<String>(Arrays.asList("D" + String.valueOf(n + 2))));
		}
		return D;
	}
	
	private ArrayList<ArrayList<String>> getQf() {
		// [QF] values divided by the unit factor of their degree of freedom
		ArrayList<ArrayList<String>> Qf = new ArrayList<ArrayList<String>>();
		ArrayList<Float> Qfr = frameCalculation.globalQFr;
		ArrayList<Float> k = getBaseK(); // force or moment factor per restrained degree of freedom

		// i pairs the i-th QF value with the i-th factor from getBaseK, so globalQFr must hold one
		// value per flagged degree of freedom in the same node and X, Y, Z order; for example 5000
		// with a factor of 1000 gives 5.
		int i = 0;
		for (float q : Qfr) 
		{
			// i is the index of q, to find the corresponding k
			float val = q / k.get(i++);
			
			boolean fN = ((Math.abs(val) > 1E5) || (Math.abs(val) < 1E-5));
			Qf.add(new ArrayList<String>(Arrays.asList(frameFunction.arNumber(val, 2, fN))));
		}
		return Qf;
	}
	
	/**
	 * X and Y entries take forceFactor and Z entries take momentFactor, the same split as
	 * getDunit's lengths and rad.
	 */
	private ArrayList<Float> getBaseK() {
		ArrayList<Float> k = new ArrayList<Float>();
		for (Node nd : curFrame.nodes) {
			if(nd.nodeResX == 1)
				k.add(forceFactor);
			if(nd.nodeResY == 1)
				k.add(forceFactor);
			if(nd.nodeResZ == 1)
				k.add(momentFactor);
		}
		return k;
	}
	
}
