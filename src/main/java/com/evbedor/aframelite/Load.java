/*
 * Holds one applied load: its element, type code, direction, start and end positions, and
 * magnitude. It is built either from explicit values or from a database cursor row. getUnit, getK
 * and getDec map the type code to the owning frame's unit label, scale factor and decimal count,
 * grouping point, distributed and moment loads. These three read curFrame, which only the cursor
 * constructor assigns.
 */
package com.evbedor.aframelite;

import android.database.Cursor;

import com.evbedor.aframelite.obj.Frame;

public class Load {
    public int loadID;
    public int loadNo;
    public int atElement;
    public int loadType;

    public int loadDirection;

    public float atLeft;
    public float atRight;
    public float loadValue;
    public Frame curFrame;

    /**
     * Stores values exactly as given; loadID stays 0 and curFrame stays null.
     */
    public Load(int loadNo, int atElement, int loadType, int loadDirection,
                float atLeft, float atRight, float value) {
        this.loadNo = loadNo;
        this.atElement = atElement;
        this.loadType = loadType;
        this.loadDirection = loadDirection;
        this.atLeft = atLeft;
        this.atRight = atRight;
        this.loadValue = value;
    }

    /**
     * The cursor must already be on a row containing the named columns.
     */
    public Load(Frame frm, Cursor crsLoad) {
        curFrame = frm;

        loadID = crsLoad.getInt(crsLoad.getColumnIndex("_id"));
        loadNo = crsLoad.getInt(crsLoad.getColumnIndex("load_no"));
        atElement = crsLoad.getInt(crsLoad.getColumnIndex("load_at"));
        loadType = crsLoad.getInt(crsLoad.getColumnIndex("load_type"));
        loadDirection = crsLoad.getInt(crsLoad.getColumnIndex("load_direction"));

        // convert to unit - kX
        atLeft = crsLoad.getFloat(crsLoad.getColumnIndex("load_left")) / frm.kX;
        atRight = crsLoad.getFloat(crsLoad.getColumnIndex("load_right")) / frm.kX;
        // Unlike the positions, the magnitude is kept as read with no scaling; getK supplies the
        // factor for its type.
        loadValue = crsLoad.getFloat(crsLoad.getColumnIndex("load_value"));
    }

    public String getUnit() {
        String unit = "n/a";  // default no unit

        // Type codes outside 0–5 return "n/a".
        switch (loadType) {
            case KValue.kLoadTypePointVertical:
            case KValue.kLoadTypePointHorizontal:
                unit = curFrame.unitLoadPoint;
                break;
            case KValue.kLoadTypeUniform:
            case KValue.kLoadTypeTriangleLeft:
            case KValue.kLoadTypeTriangleRight:
                unit = curFrame.unitLoadDistributed;
                break;
            case KValue.kLoadTypeMoment:
                unit = curFrame.unitLoadMoment;
                break;
        }

        return unit;
    }

    public float getK() {
        // Type codes outside 0–5 return 0.
        float k = 0;  // default no unit

        switch (loadType) {
            case KValue.kLoadTypePointVertical:
            case KValue.kLoadTypePointHorizontal:
                k = curFrame.kLoadPoint;
                break;
            case KValue.kLoadTypeUniform:
            case KValue.kLoadTypeTriangleLeft:
            case KValue.kLoadTypeTriangleRight:
                k = curFrame.kLoadDistributed;
                break;
            case KValue.kLoadTypeMoment:
                k = curFrame.kLoadMoment;
                break;
        }

        return k;
    }

    public int getDec() {
        // Type codes outside 0–5 fall back to two decimals.
        int dec = 2;  // default decimals

        switch (loadType) {
            case KValue.kLoadTypePointVertical:
            case KValue.kLoadTypePointHorizontal:
                dec = curFrame.decLoadPoint;
                break;
            case KValue.kLoadTypeUniform:
            case KValue.kLoadTypeTriangleLeft:
            case KValue.kLoadTypeTriangleRight:
                dec = curFrame.decLoadDistributed;
                break;
            case KValue.kLoadTypeMoment:
                dec = curFrame.decLoadMoment;
                break;
        }

        return dec;
    }
}
