/*
 * Draws a worked derivation of one frame member's stiffness onto a canvas. It shows the end nodes,
 * the length and the direction cosines, then the local stiffness matrix [k'] in symbols and in
 * numbers, the transformation matrix [T] and its transpose, and the global member matrix [K] =
 * [T]t[k'][T]. onDraw picks display units and lays out each block top to bottom, adding the height
 * of each drawn text or matrix to a running y position. The private helpers build matrix cells as
 * strings from fields that onDraw sets first: the unit labels, the k-factors and
 * curMember.memLength. When the drawn content is wider or taller than the view, onDraw sends a
 * larger size to a shared listener.
 */
package com.evbedor.aframelite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evbedor.aframelite.FrameScale;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;
import com.evbedor.aframelite.util.FrameFunction.ElementInfoType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A custom View that only draws; it holds no touch handling and takes all its data from public
 * fields set by the caller.
 */
public class LocalStiffnessView extends View{
	/**
	 * The caller must assign curFrame, curMember and db; onDraw draws nothing until all three are
	 * non-null.
	 */
	public Frame curFrame;
	public Element curMember;
	public DatabaseManager db;
	public FrameScale scale;
	public int viewWidth;
	public int viewHeight;
	public int curElementID;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Point deviceSize = new Point(0, 0);
    /**
     * Static, so every instance shares one listener, and the latest setLocalStiffnessDrawn call
     * replaces it for all of them.
     */
    static OnViewNeedsAdjustSize mListener;
    /**
     * Built in onSizeChanged from db as it is at that call; drawTextLine and the get* helpers use
     * this field, not the local one in onDraw, so they need onSizeChanged to have run first.
     */
    private FrameFunction ff;
	private Rect rect;

	/**
	 * onDraw fills these unit labels and their factors before any helper reads them; each stored
	 * quantity is divided by its matching factor for display, for example a length by kX and an
	 * area by kA.
	 */
	String uX;
	String uE;
	String uA;
	String uF;
	String uI;
	String uM;
	float kE;
	float kA;
	float kI;
	float kX;
	float kF;
	float kM;

	/**
	 * Stores the listener in the static field, so it also takes effect for any other instance of
	 * this view.
	 */
	public void setLocalStiffnessDrawn(OnViewNeedsAdjustSize eventListener) {
	    	mListener = eventListener;
	    }
	    public interface OnViewNeedsAdjustSize{
	    	void onEvent(int width, int height);
	    }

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
	       	super.onSizeChanged(w, h, oldw, oldh);
	       	viewWidth = w;
	       	viewHeight = h;
	       	// Rebuilt on every size change, which captures whatever db holds at this moment.
	       	ff = new FrameFunction(db);
	        try {
	            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
	            mTextPaint.setTypeface(typeface);
	        } catch (Exception e) {
	        	// keep the default typeface when the font asset is missing
	        }
	    }
	    
	   @Override
	   protected void onDraw(Canvas canvas) {
	   	super.onDraw(canvas);
	   	if (db != null && this.curFrame != null && this.curMember != null) {
	   		//init variable
	   		this.curElementID = this.curMember.elementID;
	   		// This local instance shadows the field; only onDraw's own calls use it.
	   		FrameFunction ff = new FrameFunction(db);
	   		float measureWidth = viewWidth;

	   		// Base units: mm, cm and m all get SI units, and any other unit gets imperial ones.
	   		// The numbers are scaled by these units' k-factors below. unitX must not be null,
	   		// since a String switch throws NullPointerException on null.
	   		switch (curFrame.unitX)
			{
	   		case "mm":
	   		case "cm":
	   		case "m":
	   			uX="m";
	   			uA="m\u00B2";
	   			uE="kN/m\u00B2";
	   			uI="m\u2074";
	   			uF = "kN";
	   			uM = "kN-m";
	   			break;
	   		default :
	   			uX="ft";
	   			uA="ft\u00B2";
	   			uE="lb/ft\u00B2";
	   			uI="ft\u2074";
	   			uF = "lb";
	   			uM = "lb-ft";
	   			break;
			}
	   		// Factors are looked up by unit label, so they follow whichever unit set the switch
	   		// chose.
	   		kX = ff.getK(uX);
	   		kA = ff.getK(uA);
	   		kE = ff.getK(uE);
	   		kI = ff.getK(uI);
	   		kF = ff.getK(uF);
	   		kM = ff.getK(uM);
	   		// firstline is the x of the title; secondline is the x where right-aligned labels end
	   		// and left-aligned values begin; curLine is the running baseline y.
	   		float firstline = 20, secondline = 140, curLine = 20;
	   		ElementInfoType memInfo = ff.getElementInfo(this.curFrame, this.curMember);
	   		// Must run before the helpers below, because getTmatrix, getTransTmatrix,
	   		// getMemberGlobalK and the EI/L helpers all read memLength.
	   		this.curMember.memLength = memInfo.length;

	   		// draw Title
	   		mTextPaint.setColor(Color.BLACK);
	   		mTextPaint.setTextSize(16);
	   		// The title's height times 2.5 leaves a wider gap below the title than the 2x used
	   		// between ordinary rows.
	   		curLine += ff.drawText(canvas, firstline, curLine, mTextPaint, "Local Stiffness: Member-" + String.valueOf(this.curMember.elementNo), Align.LEFT).height()*2.5;
	   		
	   		//draw reference nodes text 
	   		mTextPaint.setTextSize(14);
	   		Node nd1 = db.getNode(curFrame, this.curMember.fromNode); 
	   		Node nd2 = db.getNode(curFrame, this.curMember.toNode); 
	   		// Raw coordinates and raw length are in the same stored units, so the ratio needs no
	   		// factor: with nodes at (0,0) and (3,4) and L = 5, cos = 0.6 and sin = 0.8. A zero
	   		// length gives Infinity or NaN rather than an exception, since this is float division.
	   		float cosVal = (nd2.nodeX - nd1.nodeX) / memInfo.length;
	   		float sinVal = (nd2.nodeY - nd1.nodeY) / memInfo.length;
	   		String strCos = ff.arNumber(cosVal, 4, false);
	   		String strSin = ff.arNumber(sinVal, 4, false);
	   		String str1 = "from node-"+String.valueOf(nd1.nodeNo)+"  =  ";
	   		String str2 = "to node-"+String.valueOf(nd2.nodeNo)+"  =  ";
	   		// The length is shown in display units with curFrame.decX decimals and is reused as
	   		// the denominator text and the L value further down.
	   		String strLength = ff.arNumber(memInfo.length / kX ,curFrame.decX, false);

	   		curLine += drawTextLine(canvas, secondline, curLine, str1, getNodeCo(nd1)).height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, str2, getNodeCo(nd2)).height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, "Member length, L  =  ",strLength+"  "+uX).height()*2;

	   		// cos and sin of the member angle
	   		ff.drawText(canvas, secondline, curLine, mTextPaint, "cos\u03B8  =  ", Align.RIGHT);
	   		// Each piece starts where the last ended plus a 15-pixel gap, so curX grows left to
	   		// right along the cos row.
	   		float curX = ff.drawFractions(canvas, secondline, curLine, mTextPaint, "x2  -  x1", "L").width() + secondline + 15;
	   		curX += ff.drawText(canvas, curX, curLine, mTextPaint, "  =  ", Align.LEFT).width() + 15;
	   		// Shows the node x values from getCos1 as the numerator and the length text as the
	   		// denominator.
	   		curX += ff.drawFractions(canvas, curX, curLine, mTextPaint, getCos1(nd1, nd2), strLength).width() + 15;
	   		curX += ff.drawText(canvas, curX, curLine, mTextPaint, "  =  ", Align.LEFT).width() + 15;
	   		curLine += ff.drawText(canvas, curX, curLine, mTextPaint, strCos, Align.LEFT).height()*3;

	   		ff.drawText(canvas, secondline, curLine, mTextPaint, "sin\u03B8  =  ", Align.RIGHT);
	   		curX = ff.drawFractions(canvas, secondline, curLine, mTextPaint, "y2  -  y1", "L").width() + secondline + 15;
	   		curX += ff.drawText(canvas, curX, curLine, mTextPaint, "  =  ", Align.LEFT).width() + 15;
	   		curX += ff.drawFractions(canvas, curX, curLine, mTextPaint, getSin1(nd1, nd2), strLength).width() + 15;
	   		curX += ff.drawText(canvas, curX, curLine, mTextPaint, "  =  ", Align.LEFT).width() + 15;
	   		curLine += ff.drawText(canvas, curX, curLine, mTextPaint, strSin, Align.LEFT).height()*3;

	   		// Both rows only label the matrices that follow; the height multipliers set the gap
	   		// before the first matrix.
	   		curLine += drawTextLine(canvas, secondline, curLine, "[K]  =  ", "[T]\u1D57[k'][T]  , where").height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, "[k']  =  ", "Local Member Stiffness").height()*3;
	        
	   		//Local stiffness
	   		RectF rect = ff.drawMatrix(canvas, mTextPaint, getLocalKFormular(), getHeader(), null, getNodeRes(), secondline, curLine, Align.LEFT);
	   		// Moving down half the matrix height, drawing the label, then adding the other half
	   		// puts the label level with the middle of the matrix.
	   		curLine += rect.height()/2;
	   		curLine += rect.height()/2 + ff.drawText(canvas, secondline, curLine, mTextPaint, "  =  ", Align.RIGHT).height()*5;
	   		
	   		Material mat = curMember.material();
	   		String strA = ff.arNumber(mat.matA/kA,4, true) +"  "+ uA;
	   		String strE = ff.arNumber(mat.matE/kE,4, true) +"  "+ uE;
	   		String strI = ff.arNumber(mat.matI/kI,4, true) +"  "+ uI;

	   		curX = 280;
	   		// The return is ignored because the E call on the same row supplies the row height.
	   		drawTextLine(canvas, secondline, curLine, "where,  A  =  ",strA);
	   		curLine += drawTextLine(canvas, curX, curLine, "E  =  ", strE).height()*2;
	   		drawTextLine(canvas, secondline, curLine, "I  =  ", strI);
	   		curLine += drawTextLine(canvas, curX, curLine, "L  =  ", strLength+"  "+uX).height()*3;
	   		
	   		// Each row shows the substituted formula followed by its value, from the helpers
	   		// below.
	   		curLine += drawTextLine(canvas, secondline, curLine, "AE/L  =  ", getAE_L()).height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, "12EI/L\u00B3  =  ", get12EI_L3()).height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, "6EI/L\u00B2  =  ", get6EI_L2()).height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, "4EI/L  =  ", get4EI_L()).height()*2;
	   		curLine += drawTextLine(canvas, secondline, curLine, "2EI/L  =  ", get2EI_L()).height()*4;
	   		
	   		rect = ff.drawMatrix(canvas, mTextPaint, getLocalKValue(),getHeader(), null, getNodeRes(), secondline, curLine, Align.LEFT);
	   		curLine += rect.height()/2;
	   		curLine += rect.height()/2 + ff.drawText(canvas, secondline, curLine, mTextPaint, "[k']  =  ", Align.RIGHT).height()*5;
	   		// Only the numeric matrices feed measureWidth; 50 pixels are added as a right margin.
	   		measureWidth = Math.max(measureWidth, rect.width()+ secondline + 50);

			curLine += drawTextLine(canvas, secondline, curLine, "[T]  =  ", "Transformation Matrix").height();
	   		// The symbolic [T] is drawn first, and its width plus 15 sets where the numeric [T]
	   		// starts on the same row.
	   		curX = ff.drawMatrix(canvas, mTextPaint, getTmatrixFormular(), null, null, null, secondline, curLine, Align.LEFT).width() + secondline + 15;
	   		rect = ff.drawMatrix(canvas, mTextPaint, getTmatrix(), null,null,null, curX, curLine, Align.LEFT);
	   		measureWidth = Math.max(measureWidth, rect.width()+ curX + 50);
	   		curLine += rect.height()/2;
	   		curLine += rect.height()/2 + ff.drawText(canvas, secondline, curLine, mTextPaint, "  =  ", Align.RIGHT).height()+20;
	   		
	   		curLine += drawTextLine(canvas, secondline, curLine, "[T]\u1D57  =  ", "Transposed [T] Matrix").height();
	   		curX = ff.drawMatrix(canvas, mTextPaint, getTransTmatrixFormular(), null, null, null, secondline, curLine, Align.LEFT).width() + secondline + 15;
	   		rect = ff.drawMatrix(canvas, mTextPaint, getTransTmatrix(), null,null,null, curX, curLine, Align.LEFT);
	   		measureWidth = Math.max(measureWidth, rect.width()+ curX + 50);
	   		curLine += rect.height()/2;
	   		curLine += rect.height()/2 + ff.drawText(canvas, secondline, curLine, mTextPaint, "  =  ", Align.RIGHT).height()+20;
	   		
	   		curLine += drawTextLine(canvas, secondline, curLine, "[K]  =  ", "Global Member Stiffness").height()*2;
	   		rect = ff.drawMatrix(canvas, mTextPaint, getMemberGlobalK(), getHeader(), null, getNodeRes(), secondline, curLine, Align.LEFT);
	   		curLine += rect.height()/2;
	   		curLine += rect.height()/2 + ff.drawText(canvas, secondline, curLine, mTextPaint, "  =  ", Align.RIGHT).height() + 20;

	   		// For example, with viewWidth 480 and measureWidth 620, the listener gets 670 as the
	   		// width; a dimension that fits is sent as the view's own size plus the margin.
	   		if (measureWidth > viewWidth || curLine > viewHeight) {                   
	               if (mListener != null) {
	            	   mListener.onEvent(Math.max((int)measureWidth, viewWidth)+50,Math.max((int)curLine, viewHeight)+100);
	               }
		        }
		   	}
	    }

	   private String getNodeCo(Node nd) {
			// With decX = 2 the format is "(%.2f , %.2f)", giving for instance "(1.50 , 3.00) m";
			// String.format uses the default locale, so the decimal separator follows the device
			// setting.
			String fm = "("+ "%." + String.valueOf(curFrame.decX)+ "f , %." + String.valueOf(curFrame.decX) + "f" +")";
			float x = nd.nodeX / kX;
			float y= nd.nodeY / kX;
			return String.format(fm,x,y)+ " "+uX;
		}
	   
	   /**
	    * Returns the pair x2, x1 in display units using the same format as getNodeCo; it is drawn
	    * as the numerator of the cos fraction.
	    */
	   private String getCos1(Node nd1, Node nd2) {
			String fm = "("+ "%." + String.valueOf(curFrame.decX)+ "f , %." + String.valueOf(curFrame.decX) + "f" +")";
			float x1 = nd1.nodeX / kX;
			float x2 = nd2.nodeX / kX;
			return String.format(fm,x2,x1);
		}
	   
	   /**
	    * Same as getCos1 but with the y coordinates, for the sin fraction.
	    */
	   private String getSin1(Node nd1, Node nd2) {
			String fm = "("+ "%." + String.valueOf(curFrame.decX)+ "f , %." + String.valueOf(curFrame.decX) + "f" +")";
			float y1 = nd1.nodeY / kX;
			float y2= nd2.nodeY / kX;
			return String.format(fm,y2,y1);
		}
	   
	   /**
	    * The left string ends at x and the right string starts at x, so labels and values line up
	    * on one column; the returned bounds are those of the right string only.
	    */
	   private Rect drawTextLine(Canvas c, float x, float y, String strLeft, String strRight) {
		   ff.drawText(c, x, y, mTextPaint, strLeft, Align.RIGHT);
			return ff.drawText(c, x, y, mTextPaint, strRight, Align.LEFT);
	   }
	   
	   /**
	    * With A = 0.01, E = 200000000 and L = 5 in display units, the text ends with the value of
	    * 0.01*200000000/5 = 400000.
	    */
	   private String getAE_L() {
		   Material mat = curMember.material();
		   float fa = mat.matA/kA;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   String str = "("+ff.arNumber(fa, 4, true)+")("+ff.arNumber(fe, 4, true)+")/"+ff.arNumber(fl, 4, true);
		   str += "  =  "+ff.arNumber(fa*fe/fl,4,true);   
		  
		   return str;
	   }

	   /**
	    * Uses L cubed by repeated multiplication; the other EI helpers follow the same pattern
	    * with their own multiplier and power of L.
	    */
	   private String get12EI_L3() {
		   Material mat = curMember.material();
		   float fi = mat.matI/kI;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   String str = "12("+ff.arNumber(fe, 4, true)+")("+ff.arNumber(fi, 4, true)+")/"+ ff.arNumber(fl, 4, true)+"\u00B3";
		   str += "  =  "+ff.arNumber(12*fe*fi/(fl*fl*fl),4,true);   
		   return str;
	   }
	   
	   private String get6EI_L2() {
		   Material mat = curMember.material();
		   float fi = mat.matI/kI;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   String str = "6("+ff.arNumber(fe, 4, true)+")("+ff.arNumber(fi, 4, true)+")/"+ ff.arNumber(fl, 4, true)+"\u00B2";
		   str += "  =  "+ff.arNumber(6*fe*fi/(fl*fl),4,true);   
		   return str;
	   }
	   
	   private String get4EI_L() {
		   Material mat = curMember.material();
		   float fi = mat.matI/kI;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   String str = "4("+ff.arNumber(fe, 4, true)+")("+ff.arNumber(fi, 4, true)+")/"+ ff.arNumber(fl, 4, true);
		   str += "  =  "+ff.arNumber(4*fe*fi/fl,4,true);   
		   return str;
	   }
	   
	   private String get2EI_L() {
		   Material mat = curMember.material();
		   float fi = mat.matI/kI;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   String str = "2("+ff.arNumber(fe, 4, true)+")("+ff.arNumber(fi, 4, true)+")/"+ ff.arNumber(fl, 4, true);
		   str += "  =  "+ff.arNumber(2*fe*fi/fl,4,true);   
		   return str;
	   }
	  
	   /**
	    * Rows and columns follow the getHeader order: three DOFs at the from node, then three at
	    * the to node; the matrix is symmetric.
	    */
	   private ArrayList<ArrayList<String>> getLocalKFormular() {
		   ArrayList<String> k1 = new ArrayList<String>(Arrays.asList("AE/L","0","0","-AE/L","0","0"));
		   ArrayList<String> k2 = new ArrayList<String>(Arrays.asList("0","12EI/L\u00B3","6EI/L\u00B2","0","-12EI/L\u00B3","6EI/L\u00B2"));
		   ArrayList<String> k3 = new ArrayList<String>(Arrays.asList("0","6EI/L\u00B2","4EI/L","0","-6EI/L\u00B2","2EI/L"));
		   ArrayList<String> k4 = new ArrayList<String>(Arrays.asList("-AE/L","0","0","AE/L","0","0"));
		   ArrayList<String> k5 = new ArrayList<String>(Arrays.asList("0","-12EI/L\u00B3","-6EI/L\u00B2","0","12EI/L\u00B3","-6EI/L\u00B2"));
		   ArrayList<String> k6 = new ArrayList<String>(Arrays.asList("0","6EI/L\u00B2","2EI/L","0","-6EI/L\u00B2","4EI/L"));
		   ArrayList<ArrayList<String>> k = new ArrayList<ArrayList<String>>(Arrays.asList(k1,k2,k3,k4,k5,k6));
		   return k;
	   }
	   
	   /**
	    * Same layout as getLocalKFormular with numbers filled in; zeros are shown as "-" and
	    * negative terms as the positive value in parentheses.
	    */
	   private ArrayList<ArrayList<String>> getLocalKValue() {
		   Material mat = curMember.material();
		   float fa = mat.matA/kA;
		   float fi = mat.matI/kI;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   String strAE_L = ff.arNumber(fa*fe/fl, 2, true);
		   String str12EI_L3 = ff.arNumber(12*fe*fi/(fl*fl*fl), 2, true);
		   String str6EI_L2 = ff.arNumber(6*fe*fi/(fl*fl), 2, true);
		   String str4EI_L = ff.arNumber(4*fe*fi/fl, 2, true);
		   String str2EI_L = ff.arNumber(2*fe*fi/fl, 2, true);
		   
		   ArrayList<String> k1 = new ArrayList<String>(Arrays.asList(strAE_L,"-","-","("+strAE_L+")","-","-"));
		   ArrayList<String> k2 = new ArrayList<String>(Arrays.asList("-",str12EI_L3,str6EI_L2,"-","("+str12EI_L3+")",str6EI_L2));
		   ArrayList<String> k3 = new ArrayList<String>(Arrays.asList("-",str6EI_L2,str4EI_L,"-","("+str6EI_L2+")",str2EI_L));
		   ArrayList<String> k4 = new ArrayList<String>(Arrays.asList("("+strAE_L+")","-","-",strAE_L,"-","-"));
		   ArrayList<String> k5 = new ArrayList<String>(Arrays.asList("-","("+str12EI_L3+")","("+str6EI_L2+")","-",str12EI_L3,"("+str6EI_L2+")"));
		   ArrayList<String> k6 = new ArrayList<String>(Arrays.asList("-",str6EI_L2,str2EI_L,"-","("+str6EI_L2+")",str4EI_L));
		   ArrayList<ArrayList<String>> k = new ArrayList<ArrayList<String>>(Arrays.asList(k1,k2,k3,k4,k5,k6));
		   return k;
	   }
	   
	   private ArrayList<String> getHeader() {		   
		   Node nd1 = db.getNode(curFrame, this.curMember.fromNode); 
	   	   Node nd2 = db.getNode(curFrame, this.curMember.toNode); 
	   	   // Each node owns three consecutive DOF numbers: node 1 gives 1, 2, 3 and node 3 gives
	   	   // 7, 8, 9.
	   	   int n1 =  (nd1.nodeNo-1) *3 + 1;
	   	   int n2 =  (nd2.nodeNo-1) *3 + 1;
		   ArrayList<String> res = new ArrayList<String>(Arrays.asList(
				   String.valueOf(n1),
				   String.valueOf(n1+1),
				   String.valueOf(n1+2),
				   String.valueOf(n2),
				   String.valueOf(n2+1),
				   String.valueOf(n2+2)));
		   return res;
	   }
	   
	   /**
	    * Reads the nodes through the member rather than through db, and keeps the same
	    * three-per-node order as getHeader.
	    */
	   private ArrayList<Integer> getNodeRes() {		   
		   Node nd1 = this.curMember.getNodeFrom();
		   Node nd2 = this.curMember.getNodeTo();
		   ArrayList<Integer> res = new ArrayList<Integer>(Arrays.asList(
				   nd1.nodeResX,nd1.nodeResY,nd1.nodeResZ,
				   nd2.nodeResX,nd2.nodeResY,nd2.nodeResZ));
		   return res;
	   }
	   
	   private ArrayList<ArrayList<String>> getTmatrixFormular() {
		   ArrayList<String> t1 = new ArrayList<String>(Arrays.asList("cos\u03B8","sin\u03B8","0","0","0","0"));
		   ArrayList<String> t2 = new ArrayList<String>(Arrays.asList("-sin\u03B8","cos\u03B8","0","0","0","0"));
		   ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("0","0","1","0","0","0"));
		   ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("0","0","0","cos\u03B8","sin\u03B8","0"));
		   ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("0","0","0","-sin\u03B8","cos\u03B8","0"));
		   ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("0","0","0","0","0","1"));
		   ArrayList<ArrayList<String>> t = new ArrayList<ArrayList<String>>(Arrays.asList(t1,t2,t3,t4,t5,t6));
		   return t;
	   }
	   
	   /**
	    * Numeric [T] with cos and sin from raw coordinates over memLength; zero cells show "-" and
	    * the two rotation diagonals stay 1.
	    */
	   private ArrayList<ArrayList<String>> getTmatrix() {
		   Node nd1 = db.getNode(curFrame, this.curMember.fromNode); 
	   	   Node nd2 = db.getNode(curFrame, this.curMember.toNode); 
		   float cosVal = (nd2.nodeX - nd1.nodeX) / this.curMember.memLength;
		   float sinVal = (nd2.nodeY - nd1.nodeY) / this.curMember.memLength;
		   String strCos = ff.arNumber(cosVal,2, false);
		   String strSin = ff.arNumber(sinVal,2, false);
		   // Each -sin cell gets its own formatted string, so its sign comes from arNumber rather
		   // than from parentheses as in the stiffness matrices.
		   String strNegSin = ff.arNumber(-sinVal,2, false);
		   
		   ArrayList<String> t1 = new ArrayList<String>(Arrays.asList(strCos,strSin,"-","-","-","-"));
		   ArrayList<String> t2 = new ArrayList<String>(Arrays.asList(strNegSin,strCos,"-","-","-","-"));
		   ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("-","-","1","-","-","-"));
		   ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("-","-","-",strCos,strSin,"-"));
		   ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("-","-","-",strNegSin,strCos,"-"));
		   ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("-","-","-","-","-","1"));
		   ArrayList<ArrayList<String>> t = new ArrayList<ArrayList<String>>(Arrays.asList(t1,t2,t3,t4,t5,t6));
		   return t;
	   }
	   
	   /**
	    * The rows of [T] become columns here, so the sin signs swap places.
	    */
	   private ArrayList<ArrayList<String>> getTransTmatrixFormular() {
		   ArrayList<String> t1 = new ArrayList<String>(Arrays.asList("cos\u03B8","-sin\u03B8","0","0","0","0"));
		   ArrayList<String> t2 = new ArrayList<String>(Arrays.asList("sin\u03B8","cos\u03B8","0","0","0","0"));
		   ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("0","0","1","0","0","0"));
		   ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("0","0","0","cos\u03B8","-sin\u03B8","0"));
		   ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("0","0","0","sin\u03B8","cos\u03B8","0"));
		   ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("0","0","0","0","0","1"));
		   ArrayList<ArrayList<String>> t = new ArrayList<ArrayList<String>>(Arrays.asList(t1,t2,t3,t4,t5,t6));
		   return t;
	   }
	   
	   /**
	    * Same values as getTmatrix, placed in transposed positions.
	    */
	   private ArrayList<ArrayList<String>> getTransTmatrix() {
		   Node nd1 = db.getNode(curFrame, this.curMember.fromNode); 
	   	   Node nd2 = db.getNode(curFrame, this.curMember.toNode); 
		   float cosVal = (nd2.nodeX - nd1.nodeX) / this.curMember.memLength;
		   float sinVal = (nd2.nodeY - nd1.nodeY) / this.curMember.memLength;
		   String strCos = ff.arNumber(cosVal,2, false);
		   String strSin = ff.arNumber(sinVal,2, false);
		   String strNegSin = ff.arNumber(-sinVal,2, false);
		   
		   ArrayList<String> t1 = new ArrayList<String>(Arrays.asList(strCos,strNegSin,"-","-","-","-"));
		   ArrayList<String> t2 = new ArrayList<String>(Arrays.asList(strSin,strCos,"-","-","-","-"));
		   ArrayList<String> t3 = new ArrayList<String>(Arrays.asList("-","-","1","-","-","-"));
		   ArrayList<String> t4 = new ArrayList<String>(Arrays.asList("-","-","-",strCos,strNegSin,"-"));
		   ArrayList<String> t5 = new ArrayList<String>(Arrays.asList("-","-","-",strSin,strCos,"-"));
		   ArrayList<String> t6 = new ArrayList<String>(Arrays.asList("-","-","-","-","-","1"));
		   ArrayList<ArrayList<String>> t = new ArrayList<ArrayList<String>>(Arrays.asList(t1,t2,t3,t4,t5,t6));
		   return t;
	   }
	   
	   /**
	    * Computes [K] = [T]t[k'][T] in float arithmetic and returns it as display strings.
	    */
	   private ArrayList<ArrayList<String>> getMemberGlobalK() {
		   Node nd1 = db.getNode(curFrame, this.curMember.fromNode); 
	   	   Node nd2 = db.getNode(curFrame, this.curMember.toNode); 
		   float cosVal = (nd2.nodeX - nd1.nodeX) / this.curMember.memLength;
		   float sinVal = (nd2.nodeY - nd1.nodeY) / this.curMember.memLength;
		   
		   // cos and sin are unitless ratios of raw values, while k below uses display-unit
		   // values, so [K] comes out in display units.
		   float[][] T = {
				   {cosVal,sinVal,0,0,0,0},
				   {-sinVal,cosVal,0,0,0,0},
				   {0,0,1,0,0,0},
				   {0,0,0,cosVal,sinVal,0},
				   {0,0,0,-sinVal,cosVal,0},
				   {0,0,0,0,0,1}
		   };
		   Material mat = curMember.material();
		   float fa = mat.matA/kA;
		   float fi = mat.matI/kI;
		   float fe = mat.matE/kE;
		   float fl = curMember.memLength/kX;
		   
		   float [][] k = {
				   {fa*fe/fl,0,0,-fa*fe/fl,0,0},
				   {0,12*fe*fi/(fl*fl*fl),6*fe*fi/(fl*fl),0,-12*fe*fi/(fl*fl*fl),6*fe*fi/(fl*fl)},
				   {0,6*fe*fi/(fl*fl),4*fe*fi/(fl),0,-6*fe*fi/(fl*fl),2*fe*fi/(fl)},
				   {-fa*fe/fl,0,0,fa*fe/fl,0,0},
				   {0,-12*fe*fi/(fl*fl*fl),-6*fe*fi/(fl*fl),0,12*fe*fi/(fl*fl*fl),-6*fe*fi/(fl*fl)},
				   {0,6*fe*fi/(fl*fl),2*fe*fi/(fl),0,-6*fe*fi/(fl*fl),4*fe*fi/(fl)}
		   };
		   
		   float [][] TT = {
				   {cosVal,-sinVal,0,0,0,0},
				   {sinVal,cosVal,0,0,0,0},
				   {0,0,1,0,0,0},
				   {0,0,0,cosVal,-sinVal,0},
				   {0,0,0,sinVal,cosVal,0},
				   {0,0,0,0,0,1}
		   };
		   
		   // [K] = [T]t [k'] [T]
		   float [][] kk = new float[6][6];
			// First product: kk = TT times k; the new array starts at zero, so += gathers each dot
			// product.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 6; j++)
				{
					for (int nn = 0; nn < 6; nn++)
					{
						kk[i][j] += TT[i][nn] * k[nn][j];
					}
				}
			}
			
			// Second product: ki = kk times T, which completes TT times k times T.
			float [][] ki = new float[6][6];
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 6; j++)
				{
					for (int nn = 0; nn < 6; nn++)
					{
						ki[i][j] += kk[i][nn] * T[nn][j];
					}
				}
			}
			ArrayList<ArrayList<String>> K = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < 6; i++) {
				ArrayList<String> ll = new ArrayList<String>();
				for (int j = 0; j < 6; j++) {
					String str = "";
					// Magnitudes under 0.0001 are shown as "-", so float round-off in the
					// products, such as 0.00003, does not appear as a number.
					if(Math.abs(ki[i][j]) < 0.0001f) str = "-";
					else {
						// The flag passed to arNumber is true when the magnitude is above 100000,
						// for example 400000 or -250000.
						boolean chk = Math.abs(ki[i][j]) > 100000L || Math.abs(ki[i][j]) < 0.00001;
						str = ff.arNumber(ki[i][j], 2, chk);
					}
					ll.add(str);
				}
				K.add(ll);
			}
		   
		   return K;
	   }
	}
