/*
 * Holds one current Frame, Template, FrameCalculation and an untyped Object in static fields, so
 * one part of the program can store them and another read them later. Each value stays until the
 * next setter call replaces it, and each getter returns null until its setter has run.
 */
package com.evbedor.aframelite.util;

import com.evbedor.aframelite.Template;
import com.evbedor.aframelite.calculation.FrameCalculation;
import com.evbedor.aframelite.obj.Frame;

public class ActivitiesBridge {

    private static Frame mCurFrame;
    private static Template mCurTemplate;
    private static FrameCalculation mFrameCalculation;
    /**
     * Stored as a plain Object, so readers must cast it back to whatever type the setter was
     * given.
     */
    private static Object object;

    public static void setCurTemplate(Template curTemplate) {
        mCurTemplate = curTemplate;
    }
    public static void setCurrentFrame(Frame curFrame) {mCurFrame = curFrame;}
    public static void setObject(Object object) { ActivitiesBridge.object = object;  }
    public static void setFrameCalculation(FrameCalculation frameCalculation) {
        mFrameCalculation = frameCalculation;
    }
    public static Object getObject() { return object;   }
    public static Template getCurTemplate() {
        return mCurTemplate;
    }
    public static Frame getCurrentFrame() { return mCurFrame; }
    public static FrameCalculation getFrameCalculation() {return mFrameCalculation;}

}
