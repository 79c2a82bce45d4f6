/*
 * Constants held as instance fields, so reading them needs an instance: an epsilon, pi, and codes
 * 0 to 3 for node support types and for node directions.
 */
package com.evbedor.aframe;

public class FrameConst {
	public final double kEpsilon = 0.00001;
	public final double pi = 3.14159265;
	
	public final int kNodeTypeFree = 0;
	public final int kNodeTypeRoller = 1;
	public final int kNodeTypeHinge = 2;
	public final int kNodeTypeFixedEnd = 3;

	public final int kNodeDirectionT = 0;
	public final int kNodeDirectionB = 1;
	public final int kNodeDirectionL = 2;
	public final int kNodeDirectionR = 3;
}
