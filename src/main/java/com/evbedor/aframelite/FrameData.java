/*
 * Mutable record of results at one position x along a frame: shear, moment, deflections, adjusted
 * values, flags for what occurs there, a support code, the span index and text bounds.
 */
package com.evbedor.aframelite;

import android.graphics.Rect;

public class FrameData {
	public float x; 
	public float adjReaction; 
	public float shear; 
	public float deflectionX,deflectionY,deflectionZ; 
	public float adjShear; 
	public float adjMoment; 	
	public float moment; 
	public boolean isReaction,isLoad,isMoment,isExtra; 
	public int supportType; // 0 = Free, 1= Roller, 2,= Hinge, 3= Fix
	public int atSpan;
	public Rect rectText;
	
	public boolean isMaxMoment;
	public FrameData(float _x){
		this.x =_x;  
	}
	public FrameData() {
	}
	
}
