package com.evbedor.aframe.obj;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Each material has a material number.
 * Method 'members' retrieves list of members which are subjected to this material.
 */
public class Material {

    /**
     * Must be set before members() is called, or that call throws NullPointerException.
     */
    public Frame frame;

    public int frameId;
    public int matID;
    public int matNo;
    public String matName;
    public float matA;
    public float matE;
    public float matI;


    /**
     * Create material from info in database retrieved from the cursor
     *
     * @param curMat cursor that point to the current material
     */
    public Material(Frame curFrame, Cursor curMat) {
        frame = curFrame;

        // Taken from the owning frame, not from the cursor row.
        frameId = curFrame.frameID;
        matID = curMat.getInt(curMat.getColumnIndex("_id"));
        matNo = curMat.getInt(curMat.getColumnIndex("mat_no"));
        matName = curMat.getString(curMat.getColumnIndex("mat_name"));
        matA = curMat.getFloat(curMat.getColumnIndex("mat_a"));
        matE = curMat.getFloat(curMat.getColumnIndex("mat_e"));
        matI = curMat.getFloat(curMat.getColumnIndex("mat_i"));
    }


    /**
     * Create a new default 1st material if no materials exist in the database
     */
    public Material() {

    }

    /* Hierarchy Properties */
    public ArrayList<Element> members() {
        // Members are matched on matNo. A new list is returned each call.
        ArrayList<Element> mems = new ArrayList<>();
        for (Element m : frame.members) {
            if (m.materialNo == this.matNo) {
                mems.add(m);
            }
        }
        return mems;
    }

}
