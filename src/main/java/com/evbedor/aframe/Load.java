/*
 * Holds one load on a frame element and maps its type code to the frame's unit name, conversion
 * factor and decimal count. The cursor constructor reads one row and divides the two positions by
 * curFrame.kX, while the field constructor stores values as given. getUnit, getK and getDec share
 * one grouping: point loads, distributed loads and moment.
 */
package com.evbedor.aframe;

import android.database.Cursor;

import com.evbedor.aframe.obj.Frame;

public class Load {
	public int loadNo;
	public int loadID;
	public int atElement;
	public int loadType;
	public int loadDirection;
	public float atLeft;
	public float atRight;
	public float loadValue;
	
	public Frame curFrame;
    	
	public Load(Frame curFrame, Cursor curLoad) {
		this.curFrame = curFrame;
		loadID = curLoad.getInt(curLoad.getColumnIndex("_id"));
		loadNo = curLoad.getInt(curLoad.getColumnIndex("load_no"));
		atElement = curLoad.getInt(curLoad.getColumnIndex("load_at"));
		loadType = curLoad.getInt(curLoad.getColumnIndex("load_type"));
		loadDirection = curLoad.getInt(curLoad.getColumnIndex("load_direction"));
		// Positions are divided by the frame's kX, so a stored 2000 with kX 1000 becomes 2;
		// loadValue is kept as read.
		atLeft = curLoad.getFloat(curLoad.getColumnIndex("load_left")) / curFrame.kX;
		atRight = curLoad.getFloat(curLoad.getColumnIndex("load_right")) / curFrame.kX;
		loadValue = curLoad.getFloat(curLoad.getColumnIndex("load_value"));
	}
	
	/**
	 * curFrame stays null here, so getUnit, getK and getDec need it assigned before they meet a
	 * known load type.
	 */
	public Load(int loadNo, int atElement, int loadType, int loadDirection, 
			float atLeft, float atRight, float loadValue) {
		this.loadNo = loadNo;
		this.atElement = atElement;
		this.loadType = loadType;
		this.loadDirection = loadDirection;
		this.atLeft = atLeft;
		this.atRight = atRight;
		this.loadValue = loadValue;
	}

	public String getUnit() {
		// Type codes outside the KValue load types match no case and return the defaults: n/a
		// here, 0 in getK and 2 in getDec.
		String unit = "n/a";
		switch(this.loadType) {
		case(KValue.kLoadTypePointHorizontal): case(KValue.kLoadTypePointVertical):
			unit = curFrame.unitLoadPoint; break;
		
		case(KValue.kLoadTypeUniform): case(KValue.kLoadTypeTriangleLeft): case(KValue.kLoadTypeTriangleRight):
			unit = curFrame.unitLoadDistributed; break;
		
		case(KValue.kLoadTypeMoment):
			unit = curFrame.unitLoadMoment; break;
		}
		return unit;
	}
	
	public float getK() {
		float k = 0;
		switch(this.loadType) {
		case(KValue.kLoadTypePointHorizontal): case(KValue.kLoadTypePointVertical):
			k = curFrame.kLoadPoint; break;
		
		case(KValue.kLoadTypeUniform): case(KValue.kLoadTypeTriangleLeft): case(KValue.kLoadTypeTriangleRight):
			k = curFrame.kLoadDistributed; break;
		
		case(KValue.kLoadTypeMoment):
			k = curFrame.kLoadMoment; break;
		}
		return k;
	}
	
	public int getDec() {
		int dec = 2;
		switch(this.loadType) {
		case(KValue.kLoadTypePointHorizontal): case(KValue.kLoadTypePointVertical):
			dec = curFrame.decLoadPoint; break;
		
		case(KValue.kLoadTypeUniform): case(KValue.kLoadTypeTriangleLeft): case(KValue.kLoadTypeTriangleRight):
			dec = curFrame.decLoadDistributed; break;
		
		case(KValue.kLoadTypeMoment):
			dec = curFrame.decLoadMoment; break;
		}
		return dec;
	}
}
