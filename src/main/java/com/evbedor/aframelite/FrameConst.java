package com.evbedor.aframelite;

/**
 * Node type codes 0..3 follow the same order as FrameData.supportType: free, roller, hinge, fixed.
 */
public class FrameConst {
	public final double kEpsilon = 1e-5;
	public final double pi = 3.14159265;
	
	//Node Type
	public final int kNodeTypeFree=0;  	// ---, R,OPTION  00 ---				A
	public final int kNodeTypeRoller=1;	// FIX , CIRLCE, OPTIO 01 - X-			B    
	public final int kNodeTypeHinge=2;	// HINGE DOUBLE CIRLCE (0) (0) OPTION 10 XY  C
	public final int kNodeTypeFixedEnd=3;// FIXED =  DOUBLEHLINE 11 XYZ			D
	public final int kNodeDirectionT=0;
	public final int kNodeDirectionB=1;
	public final int kNodeDirectionL=2;
	public final int kNodeDirectionR=3;

}
