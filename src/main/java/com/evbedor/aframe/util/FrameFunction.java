package com.evbedor.aframe.util;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evbedor.aframe.Load;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;

import java.util.ArrayList;

public class FrameFunction {
	
	/**
	 * These are constant variables, so they can serve as switch case labels even though they are
	 * instance fields.
	 */
	public final int kNodeFree = 0;
	public final int kNodeRoller = 1;
	public final int kNodeHinge = 2;
	public final int kNodeFixedEnd = 3;
	
	public final int kLoadPointVertical = 0;
	public final int kLoadPointHorizontal = 1;
	public final int kLoadUniform = 2;
	public final int kLoadTriangleRight = 3;
	public final int kLoadTriangleLeft = 4;
	
	private DatabaseManager db;
	
	public FrameFunction(DatabaseManager db) {
		this.db = db;
	}
	
	/** Returns the conversion factor stored for the given unit, or 1 when the unit is not found. */
	public float getK(String unit)
	{
		float f;
		Cursor c1 = db.getUnit(unit);
		if(c1 == null){ f = 1.0f; }
		else{
			// When the unit is found, the factor is read from the "unit_k" column of the returned
			// row.
			f = c1.getFloat(c1.getColumnIndex("unit_k"));
			c1.close();
		}
		return f;
	}
	
	
	public ElementInfoType getElementInfo(Frame curFrame, Element curElement){
		ElementInfoType info = null; 
		Node fromNode = curElement.getNodeFrom();
		Node toNode = curElement.getNodeTo();
		if(fromNode == null || toNode == null) return null;
		float dx = toNode.nodeX - fromNode.nodeX;
		float dy = toNode.nodeY - fromNode.nodeY;
		info = new ElementInfoType();
		info.length = (float) Math.sqrt(dx*dx + dy*dy);
		info.delX = Math.abs(dx);
		info.delY = Math.abs(dy);
		// atan keeps the angle in (-π/2, π/2), so the result does not tell which end is left. With
		// dx == 0 and dy != 0, dy/dx is infinite and the angle is ±π/2; with both zero it is NaN.
		info.radian = (float) Math.atan(dy/dx);
		// Halfway between the nodes, by the signed differences, whichever way the member runs.
		info.midPoint = new PointF(fromNode.nodeX + dx/2f, fromNode.nodeY + dy/2f);
		return info;
	}
	
	public LoadInfo getLoadInfo(Frame curFrame, Load curLoad){
		LoadInfo loadLocation = new LoadInfo();
		Element element = db.getElement(curFrame, curLoad.atElement);
		Node fromNode = db.getNode(curFrame, element.fromNode);
		Node toNode = db.getNode(curFrame, element.toNode);
		// The element must have both end nodes; otherwise getElementInfo returns null and the next
		// line throws.
		ElementInfoType elemInfo = this.getElementInfo(curFrame, element);
		
		loadLocation.radian = elemInfo.radian;
	 	
		/** START POINT OF LOAD */
		// vertical member
		if(elemInfo.delX == 0f){
			loadLocation.startPoint.x = fromNode.nodeX; 
			// On a vertical member the start moves from the from-node toward the to-node by
			// atLeft.
			loadLocation.startPoint.y = fromNode.nodeY + (fromNode.nodeY<toNode.nodeY ? 1: -1) * curLoad.atLeft;
		} 
		// horizontal member
		else if (elemInfo.delY == 0f){
			if(fromNode.nodeX<toNode.nodeX){
				loadLocation.startPoint.x = fromNode.nodeX + curLoad.atLeft;
			} else {
				loadLocation.startPoint.x = fromNode.nodeX - curLoad.atLeft;
			}
			loadLocation.startPoint.y = fromNode.nodeY;
		}
		
		//inclined member
		else {
			switch (curLoad.loadType) {
			case 5:
				if( Math.abs(elemInfo.delX) <= 0.0001f ){
					loadLocation.startPoint.x = fromNode.nodeX;
					loadLocation.startPoint.y = fromNode.nodeY + curLoad.atLeft;
				} else {
					loadLocation.startPoint.x = (float) (fromNode.nodeX + Math.abs(Math.cos(elemInfo.radian)) * (fromNode.nodeX<toNode.nodeX?curLoad.atLeft:-curLoad.atLeft));
					loadLocation.startPoint.y = (float) (fromNode.nodeY + Math.abs(Math.sin(elemInfo.radian)) * curLoad.atLeft * (fromNode.nodeY<toNode.nodeY? 1: -1));
				}
				break;
			case kLoadPointHorizontal:
				// In this branch atLeft is a vertical offset; the x offset follows as atLeft /
				// |tan|, pointing toward the to-node.
				loadLocation.startPoint.x = (float) (fromNode.nodeX + Math.abs(curLoad.atLeft / Math.tan(elemInfo.radian)) * (fromNode.nodeX<toNode.nodeX?1:-1));
				loadLocation.startPoint.y = fromNode.nodeY + (fromNode.nodeY<toNode.nodeY?1:-1) * curLoad.atLeft;
				break;
			case kLoadPointVertical:
				// In this branch atLeft is a horizontal offset; the y offset follows as atLeft *
				// |tan|.
				loadLocation.startPoint.x = fromNode.nodeX + (fromNode.nodeX<toNode.nodeX?curLoad.atLeft:-curLoad.atLeft);
				loadLocation.startPoint.y = (float) (fromNode.nodeY + Math.abs(Math.tan(elemInfo.radian)) * curLoad.atLeft * (fromNode.nodeY<toNode.nodeY?1:-1));
				break;
			default:
				// Any other type moves atLeft along the member using the signed angle.
				loadLocation.startPoint.x = (float) (fromNode.nodeX + Math.cos(elemInfo.radian)*curLoad.atLeft );
				loadLocation.startPoint.y = (float) (fromNode.nodeY + Math.sin(elemInfo.radian)*curLoad.atLeft );
			}
		}
	 
		/** END POINT OF LOAD */
		// vertical member
		if(elemInfo.delX == 0f){
			loadLocation.endPoint.x = toNode.nodeX;
			// The end moves from the to-node toward the from-node by atRight.
			loadLocation.endPoint.y = toNode.nodeY - (fromNode.nodeY<toNode.nodeY ? 1: -1) * curLoad.atRight;
		}
		
		// horizontal member
		else if (elemInfo.delY == 0f){
			loadLocation.endPoint.x = toNode.nodeX - (fromNode.nodeX<toNode.nodeX ? 1: -1) * curLoad.atRight;
			loadLocation.endPoint.y = toNode.nodeY;
		}
		
		//inclined member
		else {
			switch (curLoad.loadType) {
			case 5:
				if( Math.abs(elemInfo.delX) <= 0.0001f ){
					loadLocation.endPoint.x = toNode.nodeX;
					loadLocation.endPoint.y = toNode.nodeY - curLoad.atRight;
				} else {
					loadLocation.endPoint.x = (float) (toNode.nodeX - curLoad.atRight * Math.abs(Math.cos(elemInfo.radian)));
					loadLocation.endPoint.y = (float) (toNode.nodeY - curLoad.atRight * Math.abs(Math.sin(elemInfo.radian)));
				}
				break;
			case kLoadPointHorizontal:
				loadLocation.endPoint.x = (float) (toNode.nodeX - curLoad.atRight / Math.abs(Math.tan(elemInfo.radian)));
				loadLocation.endPoint.y = toNode.nodeY + (elemInfo.radian>0?-1:1) * curLoad.atRight;
				
				break;
			case kLoadPointVertical:
				loadLocation.endPoint.x = toNode.nodeX - curLoad.atRight;
				loadLocation.endPoint.y = (float) (toNode.nodeY - Math.tan(elemInfo.radian)*curLoad.atRight );
				break;
			default:
				loadLocation.endPoint.x = (float) (toNode.nodeX - Math.cos(elemInfo.radian)*curLoad.atRight );
				loadLocation.endPoint.y = (float) (toNode.nodeY - Math.sin(elemInfo.radian)*curLoad.atRight );
			}
		}
		
		return loadLocation;
	}
	
	/**
	 *
	 * @param val รับจำนวน float มา
     * @param decimal จำนวน decimal ต้องการ
     * @param checkExpo true=รับ,false=ไม่รับ
     * @return สตริงของทศนิยม ที่ form เสร็จ
     */
	public String arNumber(float val, int decimal, boolean checkExpo){
        String strVal;

		if(checkExpo)
		{
			if(Math.abs(val) > 10000 || Math.abs(val) < 0.0001f)
			{
    			// With %g the precision is the number of significant digits, not decimals:
    			// 12345.678 with 3 gives "1.23e+04". Zero also takes this branch, since |0| <
    			// 0.0001.
    			strVal = String.format("%,." + decimal + "g", val);
			}
			else
			{
    			strVal = String.format("%,." + decimal + "f", val);
			}
		}
		else
		{
			strVal = String.format("%,." + decimal + "f", val);
		}
		
		return strVal;
	}
	
	
	
	public ARFrameFEM getQMatrix(Frame curFrame, Node node){
		ARFrameFEM retVal = new ARFrameFEM(0f, 0f, 0f);
		Load load;
		Cursor loads = db.getLoads(curFrame.frameID);
		Element elem; 
		Node fromNode, toNode;
		while(loads.moveToNext()){
			load = new Load(curFrame, loads);
			elem = db.getElement(curFrame, load.atElement);
			fromNode = db.getNode(curFrame, elem.fromNode);
			toNode = db.getNode(curFrame, elem.toNode);
			// Only load types 0, 1 and 5 count; the element and nodes are still read for every row
			// before this check.
			if (load.loadType > 1 && load.loadType != 5) continue; 
			/**	Sum the loads that act exactly at this node (at either end of the element) */
			if(fromNode.equals(node) && Math.abs(load.atLeft) <= 0.0001f){
				retVal.x += load.loadType==1 ? load.loadValue : 0;
				retVal.y += load.loadType==0 ? -load.loadValue : 0;
				retVal.z += load.loadType==5 ? -load.loadValue : 0;
			} 
			// A load with both offsets 0 (across a member of no projection) counts at the from end only.
			if(toNode.nodeID == node.nodeID && Math.abs(load.atRight) <= 0.0001f && Math.abs(load.atLeft) > 0.0001f){
				retVal.x += load.loadType==1 ? load.loadValue : 0;
				retVal.y += load.loadType==0 ? -load.loadValue : 0;
				retVal.z += load.loadType==5 ? -load.loadValue : 0;
			} 
		}
		
		loads.close();
		return retVal;
	}

	
	public ARFrameGlobalFEM getGlobalFEM(Frame curFrame, Element elem){
		ARFrameGlobalFEM retValue = new ARFrameGlobalFEM();
		// Rows come sorted by "load_at"; each row is filtered to this element below.
		Cursor loads = db.getLoadsSorted(curFrame.frameID, "load_at");
		Load eachLoad;
		ElementInfoType elemLength = this.getElementInfo(curFrame, elem);
		// L must be nonzero, since every formula below divides by powers of it.
		final float L = elemLength.length;
		float
		P,W,Px,Py,a,b,c,d,e,l,m,radians;
		radians = elemLength.radian;
		Node fromNode, toNode;
		fromNode = db.getNode(curFrame, elem.fromNode);
		toNode = db.getNode(curFrame, elem.toNode);
		while (loads.moveToNext()){
			eachLoad = new Load(curFrame, loads);
			int loadType = eachLoad.loadType;
			int n = eachLoad.atElement;
			if(n == elem.elementNo)
			{
				switch (loadType) {
				case 0:/** for point load */
					P = eachLoad.loadValue;
					Px = (float) (P * Math.abs(Math.sin(radians) ));
					Py = (float) (P * Math.abs(Math.cos(radians) ));
					// atLeft is taken as a horizontal distance and turned into a distance along
					// the member, e.g. atLeft 3 at cos 0.6 gives a = 5; on a vertical member,
					// where cos is about 0, atLeft is already along it.
					a = (float) (Math.abs(elemLength.delX) < 0.0001f ? eachLoad.atLeft : eachLoad.atLeft / (Math.cos(radians)));
					b = elemLength.length - a;
					// A load sitting on either end (a or b within 0.0001) adds nothing here;
					// getQMatrix picks up such loads at the node instead.
					if(Math.abs(a) > 0.0001f && Math.abs(b) > 0.0001f)
					{
						if(elemLength.radian >= 0 ){ /** positive slope */
							retValue.leftFEM.x += Px / 2.0f;
							// Fixed-end reaction and moment for a point load: with P = 10, L = 4,
							// a = b = 2 this gives y = 5 and z = 5, i.e. PL/8.
							retValue.leftFEM.y += (3*a + b)*Py*b*b / (L*L*L);
							retValue.leftFEM.z += Py * a *b*b / (L*L);
							retValue.rightFEM.x += Px / 2.0f;
							retValue.rightFEM.y += (3*b + a)*Py*a*a / (L*L*L);
							retValue.rightFEM.z += -Py * b *a*a / (L*L);
						}
						else {					/** negative slope */
							retValue.leftFEM.x += -Px / 2.0f;
							retValue.leftFEM.y += (3*a + b)*Py*b*b / (L*L*L);
							retValue.leftFEM.z += Py * a *b*b / (L*L);
							retValue.rightFEM.x += -Px / 2.0f;
							retValue.rightFEM.y += (3*b + a)*Py*a*a / (L*L*L);
							retValue.rightFEM.z += -Py * b *a*a / (L*L);
						}
					}
					break;
				case 1:/** for UDL */
					if(Math.abs(elemLength.delX) < 0.0001f) /** vertical member */
					{ 
						W = eachLoad.loadValue;
						Px = 0; Py = W;
						a = eachLoad.atLeft;
						b = eachLoad.atRight;
						if(Math.abs(a) > 0.0001f && Math.abs(b) > 0.0001f)
						{
							retValue.leftFEM.x += Px / 2.0f;
							retValue.leftFEM.y += (3*a + b)*Py*b*b / (L*L*L);
							retValue.leftFEM.z += Py * a *b*b / (L*L);
							retValue.rightFEM.x += Px / 2.0f;
							retValue.rightFEM.y += (3*b + a)*Py*a*a / (L*L*L);
							retValue.rightFEM.z += -Py * b *a*a / (L*L);
						}
					} else /** for inclined */ {
						W = eachLoad.loadValue; 
						Px = (float) (W * Math.abs(Math.cos(radians)));
						Py = (float) (W * Math.abs(Math.sin(radians)));
						// Here atLeft is taken as a vertical offset, so dividing by |sin| gives
						// the distance along the member.
						a = (float) (eachLoad.atLeft /(Math.abs(Math.sin(radians)) ));
						b = elemLength.length - a;
						if(Math.abs(a) > 0.0001f && Math.abs(b) > 0.0001f)
						{
							if(elemLength.radian >= 0 ){ /** positive slope */
								retValue.leftFEM.x += -Px / 2.0f;
								retValue.leftFEM.y += (3*a + b)*Py*b*b / (L*L*L);
								retValue.leftFEM.z += Py * a *b*b / (L*L);
								retValue.rightFEM.x += -Px / 2.0f;
								retValue.rightFEM.y += (3*b + a)*Py*a*a / (L*L*L);
								retValue.rightFEM.z += -Py * b *a*a / (L*L);
							}
							else {					/** negative slope */
								Py *= -1;
								retValue.leftFEM.x += -Px / 2.0f;
								retValue.leftFEM.y += (3*a + b)*Py*b*b / (L*L*L);
								retValue.leftFEM.z += Py * a *b*b / (L*L);
								retValue.rightFEM.x += -Px / 2.0f;
								retValue.rightFEM.y += (3*b + a)*Py*a*a / (L*L*L);
								retValue.rightFEM.z += -Py * b *a*a / (L*L);
							}
						}
					}
					break;
				case 2:/** for Triangular Right side position */
					/*
					 * First we check whether the member runs against its slope. The
					 * load sign is "-" in that case and "+" otherwise
					 */
					boolean isNeg = false; 
					// isNeg is true when the from-to direction runs against the sign of the slope,
					// which flips the load sign.
					if( (elemLength.radian < 0 && fromNode.nodeY < toNode.nodeY) ||
						( elemLength.radian > 0 && fromNode.nodeY > toNode.nodeY)) isNeg = true; 
					W = eachLoad.loadValue * (isNeg?-1:1); 
					if(eachLoad.loadDirection == 1){ 
						//Px & Py are the components in X & Y of the vertical-pointing load
						Px = (float) (W * Math.sin(elemLength.radian));
						Py = (float) (W * Math.cos(elemLength.radian));
						retValue.leftFEM.x += Px * (L-eachLoad.atLeft-eachLoad.atRight)/2;
						retValue.rightFEM.x += Px * (L-eachLoad.atLeft-eachLoad.atRight)/2;						
					} else if(eachLoad.loadDirection == 2){
						//Px & Py are the components in X & Y of the horizontal-pointing load
						Px = (float) (W * Math.cos(elemLength.radian));
						Py = (float) (W * Math.abs(Math.sin(elemLength.radian)));
						retValue.leftFEM.x += (elemLength.radian >= 0 ? 1 : -1)*(-Px * (L-eachLoad.atLeft-eachLoad.atRight)/2);
						retValue.rightFEM.x += (elemLength.radian >= 0 ? 1 : -1)*(-Px * (L-eachLoad.atLeft-eachLoad.atRight)/2);
					} else { 
						//Press Down for pointing (positive sign for Py)
						Py = W; 
					}
					a = eachLoad.atLeft;
					c = eachLoad.atRight;
					b = L-a-c;
					d = a + b/2;
					e = L - d;
					float r1 = 0,r2 = 0,m1 = 0, m2 = 0;
					r1 = Py*b/(4*L*L*L)*(   4*e*e*(2*d+L) - b*b*(c-a)   );
					m1 = Py*b/(24*L*L)*(  b*b*(3*(c-a)+L) - 24*e*e*d );
					retValue.leftFEM.y += r1;
					retValue.leftFEM.z += -m1;
					// The right reaction is the resultant Py*b minus the left one, so vertical
					// equilibrium holds.
					retValue.rightFEM.y += (Py*b - r1);
					retValue.rightFEM.z += (r1*L - Py*b*e + m1);
					break;
				case 3:/** for Triangular Left side position */
					W = eachLoad.loadValue ; 
					if(eachLoad.loadDirection == 1){ 
						//Px & Py are the components in X & Y of the vertical-pointing load
						Px = (float) (W * Math.sin(elemLength.radian));
						Py = (float) (W * Math.cos(elemLength.radian));
						retValue.leftFEM.x += .5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2;
						retValue.rightFEM.x += .5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2;						
					} else if(eachLoad.loadDirection == 2){
						//Px & Py are the components in X & Y of the horizontal-pointing load
						Px = (float) (W * Math.cos(elemLength.radian));
						Py = (float) (W * Math.abs(Math.sin(elemLength.radian)));
						retValue.leftFEM.x += -.5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2*(elemLength.radian >= 0 ? 1 : -1);
						retValue.rightFEM.x += -.5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2*(elemLength.radian >= 0 ? 1 : -1) ;
					} else { 
						//Press Down for pointing (positive sign for Py)
						Py = W; 
					}
					a = eachLoad.atLeft;
					e = eachLoad.atRight;
					c = L-a-e;
					b = a+c;
					d = L - a/3-2*b/3;
					r1 = .5f*Py*c*(3*d*d - c*c/6 + b*c*c/(3*L) - 17*c*c*c/(135*L) - 2*d*d*d/L )/(L*L);
					m1 = -.5f*Py*c*(   d*d*d/L + c*c/9 + 51*c*c*c/(810*L) - c*c*b/(6*L) - d*d   ) / (L);
					m2 = .5f*Py*c*(   d*d*d/L + c*c/18 + 51*c*c*c/(810*L) - c*c*b/(6*L) - 2*d*d + d*L)/ (L) ;
					retValue.leftFEM.y += r1;
					retValue.leftFEM.z += m1;
					// 0.5*Py*c is the resultant of the triangle; the right reaction is what
					// remains after r1.
					retValue.rightFEM.y += (.5*Py*c - r1);
					retValue.rightFEM.z += -m2;
					break;
				case 4:
					W = eachLoad.loadValue ;
					if(eachLoad.loadDirection == 1){ 
						//Px & Py are the components in X & Y of the vertical-pointing load
						Px = (float) (W * Math.sin(elemLength.radian));
						Py = (float) (W * Math.cos(elemLength.radian));
						retValue.leftFEM.x += .5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2;
						retValue.rightFEM.x += .5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2;						
					} else if(eachLoad.loadDirection == 2){
						//Px & Py are the components in X & Y of the horizontal-pointing load
						Px = (float) (W * Math.cos(elemLength.radian));
						Py = (float) (W * Math.abs(Math.sin(elemLength.radian)));
						retValue.leftFEM.x += -.5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2*(radians >= 0 ? 1 : -1);
						retValue.rightFEM.x += -.5*Px * (L-eachLoad.atLeft-eachLoad.atRight)/2*(radians >= 0 ? 1 : -1) ;
					} else { 
						//Press Down for pointing (positive sign for Py)
						Py = W; 
					}
					// Same formulas as the case above with atLeft and atRight swapped and the left
					// and right results exchanged.
					a = eachLoad.atRight;
					e = eachLoad.atLeft;
					c = L-a-e;
					b = a+c;
					d = L - a/3-2*b/3;
					r2 = .5f*Py*c*(3*d*d - c*c/6 + b*c*c/(3*L) - 17*c*c*c/(135*L) - 2*d*d*d/L )/(L*L);
					m2 = -.5f*Py*c*(   d*d*d/L + c*c/9 + 51*c*c*c/(810*L) - c*c*b/(6*L) - d*d   ) / (L);
					m1 = .5f*Py*c*(   d*d*d/L + c*c/18 + 51*c*c*c/(810*L) - c*c*b/(6*L) - 2*d*d + d*L)/ (L) ;
					retValue.rightFEM.y += r2;
					retValue.rightFEM.z += -m2;
					retValue.leftFEM.y += (.5*Py*c - r2);
					retValue.leftFEM.z += m1;					
					break;
				case 5:
					W = eachLoad.loadValue ;
					a = eachLoad.atLeft; b = L-a;
					if(Math.abs(a) > 0.0001f && Math.abs(b) > 0.0001f)
					{
						// With a = b = L/2 this gives y = -1.5W/L and z = -W/4 at the left end.
						retValue.leftFEM.y += -W*6*(a*L-a*a) / (L*L*L);
						retValue.leftFEM.z += -W*b*(2*a-b) / (L*L);
						retValue.rightFEM.y += W*6*(a*L-a*a) / (L*L*L);
						retValue.rightFEM.z += -W*a*(2*b-a) / (L*L);
					}
					break;
				default: /** other load types add nothing */
					break;
				}
			}
		}
		loads.close();
		
		// l and m are the direction cosines of the member from the from-node to the to-node.
		l=(toNode.nodeX - fromNode.nodeX)/elemLength.length;
		m=(toNode.nodeY - fromNode.nodeY)/elemLength.length;
		/** Transform the FEM from local to global coordinates */
		
		// new float[7][1] yields a zero-filled array; FE below also relies on
		// that zero start because it accumulates with +=.
		float[][] fe = new float[7][1];
		// index 0 is unused; rows 1..6 hold Ux1, Uy1, Oz1, Ux2, Uy2, Oz2
		fe[1][0] = retValue.leftFEM.x; 		fe[2][0] = retValue.leftFEM.y;		fe[3][0] = retValue.leftFEM.z;
		fe[4][0] = retValue.rightFEM.x; 	fe[5][0] = retValue.rightFEM.y;		fe[6][0] = retValue.rightFEM.z;

		// Row 0 and column 0 only hold index labels; the product below starts at s = 1, so they
		// never enter it. For dx = 3, dy = 4, L = 5 the member gives l = 0.6 and m = 0.8, so FE[1]
		// = 0.6*fe[1] - 0.8*fe[2].
		float[][] TT = {
				{ 0,1,2,3,4,5,6},
				{ 1,  l, -m, 0, 0, 0, 0},
				{ 2,  m,  l, 0, 0, 0, 0},
				{ 3,  0,  0, 1, 0, 0, 0},
				{ 4,  0,  0, 0, l, -m, 0},
				{ 5,  0,  0, 0, m, l, 0},
				{ 6,  0,  0, 0, 0, 0, 1}
			};
		float[][] FE = new float[7][1];
		int mm=0;
		for (int kk=1;kk<7;kk++){
			for (int s=1;s<7;s++){
				FE[kk][mm] += TT[kk][s]*fe[s][mm];
			}
		}
		
		retValue.leftFEM.x = FE[1][0]; 		retValue.leftFEM.y = FE[2][0];		retValue.leftFEM.z = FE[3][0];
		retValue.rightFEM.x = FE[4][0]; 	retValue.rightFEM.y = FE[5][0];		retValue.rightFEM.z = FE[6][0];
		
		return retValue;
	}
	
	
	public ARFrameDOF getDOF(Node node){
		/**
		 * 	Each flag is true when the node is restrained (a reaction exists)
		 * 	in that direction: x and y for forces, z for moment.
		 */	
			ARFrameDOF retVal = new ARFrameDOF(false, false, false);
			// Only the value 1 counts as restrained; any other value leaves the direction free.
			retVal.x = node.nodeResX == 1 ? true : false;
			retVal.y = node.nodeResY == 1 ? true : false;
			retVal.z = node.nodeResZ == 1 ? true : false;
			
			return retVal;
		}
	
	public RectF drawMatrix(Canvas c, Paint mPaint, ArrayList<ArrayList<String>> matrix, ArrayList<String> colHeader, ArrayList<String>rowHeader, ArrayList<Integer> dof, float x, float y, Paint.Align align){
		//first we scan through all item text to find the maximum text width, then we write the text to the canvas 
		final int txtColor = mPaint.getColor();//save color for later use
		
		Paint paint = new Paint();
		Rect rect = new Rect();
		// Only the first character is measured, so the row pitch of 2h follows the height of one
		// capital letter.
		mPaint.getTextBounds("Ananq", 0, 1, rect);
		int h = rect.height();
		
		// The matrix needs at least one row; the column count is taken from the first row.
		ArrayList<String> aRow = matrix.get(0);
		int col = aRow.size();
		float maxW = 0f;
		float sp = 6f;
		float x0 = x, y0 = y;
		for(ArrayList<String> eachRow : matrix){
			for(String string : eachRow){
				mPaint.getTextBounds(string, 0, string.length() , rect);
				maxW = Math.max(maxW, rect.width());
			}
		}
		// Each column takes sp + maxW; the extra 50 leaves room for the right-hand header when
		// aligning right.
		float matrixWidth = col * (sp + maxW) + 50f;
		if(align == Paint.Align.RIGHT) x0 = x0 - matrixWidth;  
		//draw row header text --> position is match with y
		if(rowHeader != null)
		{ 
			float yy = y + (h * 2);
			for(String string : rowHeader){
				drawText(c, x0 + (col) * (sp + maxW) + 25f, yy, mPaint, string, Paint.Align.LEFT);//25f is space between matrix end and row header position 
				yy += h * 2;
			} 
		}
		boolean isDOF= true;
		if(colHeader!= null && colHeader.size() > 0)
		{
			float yy = y + h * 2,n;
			n = colHeader.size();
			for(int i=0;i<colHeader.size();i++){
				String txt = colHeader.get(i); 
				// An empty dof list draws every header brown, a null one draws every header red,
				// and an entry of 0 draws red. A non-empty list needs at least as many entries as
				// headers.
				if(dof != null){
					if(dof.size() >0) isDOF = (dof.get(i) == 0 ? true : false);
					else isDOF = false;
				}
				if(isDOF)	mPaint.setColor(Color.argb(200, 255, 0, 0));
				else		mPaint.setColor(Color.argb(200, 160, 82, 45));
				drawText(c, x0 + (sp + maxW) * (i+1), y, mPaint, txt, Paint.Align.RIGHT);//Top
				drawText(c, x0 + (sp + maxW) * n + 30f, yy, mPaint, txt, Paint.Align.RIGHT); //Right
				yy += h * 2;
			} 
		}
		// The caller's color is restored here, but drawText leaves the paint's text alignment at
		// the last value it set.
		mPaint.setColor(txtColor);//reverse color
		//draw cell text
		float f = y + h * 2; 
		for(int i=0;i<matrix.size();i++)
		{ 
			int cc = 0;
			ArrayList<String> eachRow = matrix.get(i);
			for(String txt : eachRow){
				drawText(c, x0 + (sp + maxW) * (cc+1), f, mPaint, txt, Paint.Align.RIGHT);
				cc++;
			}
			f += h*2;
		}
		//after loop ends , we know the maximum width of the text(maxW) and maximum positive-y(f) 
		float y1,x1;
		x1 = x0 + (sp + maxW) * (col);
		// The bracket's bottom sits 0.8h below the last row's baseline.
		y1 = f - h * .8f; //we need to drop some gap below.
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1f);
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		//first draw left side
		path.moveTo(x0 + 5f, y0); 
		path.lineTo(x0, y0);
		path.lineTo(x0, y1);
		path.lineTo(x0 + 5f, y1);
		//then draw right side
		path.moveTo(x1 + 5f, y0);
		path.lineTo(x1 + 10f, y0);
		path.lineTo(x1 + 10f, y1);
		path.lineTo(x1 + 5f, y1); 
		c.drawPath(path, paint);
		return new RectF(x0, y0, x1 + 10f, y1 );
	}
	
	/**
	 * The returned Rect holds only the text size at the origin, not its drawn position; the
	 * paint's alignment stays changed afterwards.
	 */
	public Rect drawText(Canvas c, float x, float y, Paint mTextPaint, String text, Paint.Align txtAlign){
		final Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        
        mTextPaint.setTextAlign(txtAlign);
        c.drawText(text, x, y, mTextPaint);
        return new Rect(0,0,bounds.width(), bounds.height()); 
	}
	
	public RectF drawFractions(Canvas c,float x, float y, Paint mTextPaint, String text1, String text2){
		//top text
		Rect b1 = new Rect();
		Rect b2 = new Rect();
		mTextPaint.getTextBounds(text1, 0, text1.length(), b1);
		mTextPaint.getTextBounds(text2, 0, text2.length(), b2);
		int w = Math.max(b1.width(), b2.width());
		
		// The narrower text is centered within the wider one.
		float x1= x + (w-b1.width())/2, x2 = x + (w - b2.width())/2;
		// The denominator's baseline sits one numerator height plus 4 below the numerator's.
		float y1= y, y2 = y + b1.height() + 4f; 
		drawText(c, x1, y1, mTextPaint, text1, Paint.Align.LEFT);
		drawText(c, x2, y2, mTextPaint, text2, Paint.Align.LEFT);
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		
		// The fraction bar is drawn 4 below the numerator's baseline.
		c.drawLine(x, y + 4, x + w, y + 4, paint);
		
		return new RectF(x, y , x + w, y + b1.height() + b2.height() );
	}

	/**
	 * Holds three components that follow the order Ux, Uy, Oz in the transform below.
	 */
	public class ARFrameFEM{
		public float x,y,z;
		
		public ARFrameFEM(float x, float y, float z){
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
	/**
	 * Left is the from-node end of the element and right is the to-node end.
	 */
	public class ARFrameGlobalFEM {
		public ARFrameFEM leftFEM,rightFEM;
		
		public ARFrameGlobalFEM(){
			leftFEM = new ARFrameFEM(0f, 0f, 0f);
			rightFEM = new ARFrameFEM(0f, 0f, 0f);
		}
	}
	
	public class ARFrameDOF {
		/**
		 * DOF ---> [true] = Reactions Found, else [false]
		 */
		public boolean x,y,z;
		
		public ARFrameDOF(boolean x, boolean y, boolean z){
			this.x = x;
			this.y = y;
			this.z = z;
		} 
	}
	
	public class LoadInfo{
		
		public PointF startPoint;
		public PointF endPoint;
		public float radian;
		
		public LoadInfo(){
			this.startPoint = new PointF();
			this.endPoint = new PointF();
			this.radian = 0;
		}
	}
	
	public class ElementInfoType
	{
		public float length; 			// Length of Element in Structure Unit (EX.0.5,1.0,etc) with respect to Unit
		public float radian; 			// slope angle of the element in radian
		public float delX;				// absolute difference of x between the end nodes
		public float delY;				// absolute difference of y between the end nodes
		public PointF midPoint;			// mid point of the element
	}
}
