/*
 * Names the loads table for SchemaHelper: per frame, numbered loads with INTEGER position,
 * direction and type codes and FLOAT value, left and right columns.
 */
package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class LoadTable {
    public static final String TABLE_NAME = "loads";

    public static final String ID = BaseColumns._ID;

    public static final String FRAME_ID = "frame_id";
    public static final String LOAD_AT = "load_at";
    public static final String LOAD_DIRECTION = "load_direction";
    public static final String LOAD_LEFT = "load_left";
    public static final String LOAD_NO = "load_no";
    public static final String LOAD_RIGHT = "load_right";
    public static final String LOAD_TYPE = "load_type";
    public static final String LOAD_VALUE = "load_value";
}
