package com.evbedor.aframelite.obj;

import android.database.Cursor;

import java.util.ArrayList;

public class Material {
    public Frame frame;

    public int frameId;
    public int matID;
    public int matNo;
    public String matName;
    public float matA;
    public float matE;
    public float matI;

    /**
     * frameId is copied from the frame passed in rather than read from the row.
     */
    public Material(Frame curFrame, Cursor curMat) {
        frame = curFrame;
        frameId = curFrame.frameID;
        matID = curMat.getInt(curMat.getColumnIndex("_id"));
        matNo = curMat.getInt(curMat.getColumnIndex("mat_no"));
        matName = curMat.getString(curMat.getColumnIndex("mat_name"));
        matA = curMat.getFloat(curMat.getColumnIndex("mat_a"));
        matE = curMat.getFloat(curMat.getColumnIndex("mat_e"));
        matI = curMat.getFloat(curMat.getColumnIndex("mat_i"));
    }

    /**
     * Leaves frame null, so it must be set before members() is called.
     */
    public Material(){

    }

    /**
     * Matches each frame member's materialNo against matNo and keeps member order.
     */
    public ArrayList<Element> members(){
        ArrayList<Element> mems = new ArrayList<>();
        for(Element m : frame.members){
            if(m.materialNo == matNo){
                mems.add(m);
            }
        }
        return mems;
    }
}
