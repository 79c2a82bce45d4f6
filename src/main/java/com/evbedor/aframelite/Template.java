/*
 * Holds one template record, keeping an integer id and every other value as a string.
 */
package com.evbedor.aframelite;

import android.database.Cursor;

public class Template {
    public int tempID;
    public String tempName;
    public String tempX;
    public String tempForce;
    public String tempDistLoad;
    public String tempMoment;
    public String tempA;
    public String tempE;
    public String tempI;

    public Template() {
    }

    /**
     * Reads the cursor's current row by column name without moving it, so the caller positions the
     * cursor first; getColumnIndex returns -1 for a column the query did not return.
     */
    public Template(Cursor curTemp) {
        this.tempID = curTemp.getInt(curTemp.getColumnIndex("_id"));
        this.tempName = curTemp.getString(curTemp.getColumnIndex("template_name"));
        this.tempX = curTemp.getString(curTemp.getColumnIndex("temp_x"));
        this.tempForce = curTemp.getString(curTemp.getColumnIndex("temp_force"));
        this.tempDistLoad = curTemp.getString(curTemp.getColumnIndex("temp_dist_load"));
        this.tempMoment = curTemp.getString(curTemp.getColumnIndex("temp_moment"));
        this.tempA = curTemp.getString(curTemp.getColumnIndex("temp_a"));
        this.tempE = curTemp.getString(curTemp.getColumnIndex("temp_e"));
        this.tempI = curTemp.getString(curTemp.getColumnIndex("temp_i"));
    }
}
