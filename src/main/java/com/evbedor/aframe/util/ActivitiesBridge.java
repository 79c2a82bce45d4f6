/*
 * Holds process-wide static references to the current template, frame and calculation, plus one
 * untyped object. One screen can set them and another can read them back through the matching
 * getter. Each getter returns null until its setter has run, and every setter overwrites the
 * single shared slot.
 */
package com.evbedor.aframe.util;

import com.evbedor.aframe.Template;
import com.evbedor.aframe.calculation.FrameCalculation;
import com.evbedor.aframe.obj.Frame;

public class ActivitiesBridge {

	private static Template mCurTemplate;
	private static Frame mCurFrame;
	/**
	 * Untyped slot, so a reader must cast the result to whatever type the setter stored.
	 */
	private static Object object;
	private static FrameCalculation mFrameCalculation;
	
	public static void setCurTemplate(Template template){
		mCurTemplate = template; 
	}
	
	public static void setCurrentFrame(Frame frame){
		mCurFrame = frame; 
	}
	
	public static void setObject(Object o){
		object = o; 
	}
	
	public static void setFrameCalculation(FrameCalculation frameCalculation){
		mFrameCalculation = frameCalculation;
	}
	
	public static Object getObject(){		 
		return object; 
	}
	
	public static Template getCurTemplate(){
		return mCurTemplate; 
	}
	
	public static Frame getCurrentFrame(){
		return mCurFrame; 
	}
	
	public static FrameCalculation getFrameCalculation() {
		return mFrameCalculation;
	}
	
}
