/*
 * Mutable holder of values at one position x; the one-argument constructor sets only x, leaving
 * numbers zero, flags false and rectText null.
 */
package com.evbedor.aframe;

import android.graphics.Rect;

public class FrameData {
	public float x, moment, shear, deflectionX, deflectionY, deflectionZ, adjMoment, adjShear, adjReaction;
	public int supportType;
	public int atSpan;
		
	public Rect rectText;
	public boolean isMaxMoment, isMoment, isReaction, isExtra, isLoad;
	
	public FrameData(float aX) {
		x = aX;
	}
	
	public FrameData() {
		
	}
}
