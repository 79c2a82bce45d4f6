/*
 * Empty class with no fields, methods or behavior.
 */
package com.evbedor.aframe;

public class FrameDeflection {
	
}
