/*
 * Holds one template record, with an empty constructor and one that copies the current row of a
 * Cursor.
 */
package com.evbedor.aframe;

import android.database.Cursor;

public class Template {

    public Template() {}

    /**
     * Reads the row the cursor is currently on, finding each column by name; the id is read as an
     * int and every other column as a string.
     */
    public Template(Cursor curTemp) {
        tempID = curTemp.getInt(curTemp.getColumnIndex("_id"));

        tempName = curTemp.getString(curTemp.getColumnIndex("template_name"));
        tempX = curTemp.getString(curTemp.getColumnIndex("temp_x"));
        tempForce = curTemp.getString(curTemp.getColumnIndex("temp_force"));
        tempDistLoad = curTemp.getString(curTemp.getColumnIndex("temp_dist_load"));
        tempMoment = curTemp.getString(curTemp.getColumnIndex("temp_moment"));
        tempA = curTemp.getString(curTemp.getColumnIndex("temp_a"));
        tempE = curTemp.getString(curTemp.getColumnIndex("temp_e"));
        tempI = curTemp.getString(curTemp.getColumnIndex("temp_i"));
        tempDescription = curTemp.getString(curTemp.getColumnIndex("temp_description"));

    }


    public int tempID;
    public String tempName, tempX, tempForce, tempDistLoad, tempMoment, tempA, tempE, tempI;
    public String tempDescription;
}
