/*
 * Shared constants: a frame-view text size, a small float tolerance, a template key, and int codes
 * for node sides, support types, load directions and load types; the codes in each group count up
 * from 0, and Load switches on the load-type codes.
 */
package com.evbedor.aframe;

public class KValue {
	public static final float font_size_FrameView = 14.0f;
	public static final float arEpsilon = 0.0001f;
	public static final String DEFAULT_TEMPLATE = "defaultTemplate";
	
	public static final int NODE_TOP = 0;
	public static final int NODE_BOTTOM = 1;
	public static final int NODE_LEFT = 2;
	public static final int NODE_RIGHT = 3;
	
	public static final int NODE_FREE = 0;
	public static final int NODE_ROLLER = 1;
	public static final int NODE_HINGE = 2;
	public static final int NODE_FIXED = 3;
	
	public static final int kLoadDirectionPerpendicular = 0;
	public static final int kLoadDirectionVertical = 1;
	public static final int kLoadDirectionHorizontal = 2;
	
	public static final int kLoadTypePointVertical = 0;
	public static final int kLoadTypePointHorizontal = 1;
	public static final int kLoadTypeUniform = 2;
	public static final int kLoadTypeTriangleRight = 3;
	public static final int kLoadTypeTriangleLeft = 4;
	public static final int kLoadTypeMoment = 5;
}
