/*
 * Names the loads table and its columns for SchemaHelper. load_at, direction, number and type are
 * INTEGER columns; left, right and value are FLOAT, and frame_id is a plain INTEGER with no
 * foreign-key constraint.
 */
package com.evbedor.aframelite.data;

public class LoadTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "loads";

    /**
     * Database column constants.
     */
    public static final String ID = "_id";
    public static final String FRAME_ID = "frame_id";
    public static final String LOAD_AT = "load_at";
    public static final String LOAD_DIRECTION = "load_direction";
    public static final String LOAD_LEFT = "load_left";
    public static final String LOAD_NO = "load_no";
    public static final String LOAD_RIGHT = "load_right";
    public static final String LOAD_TYPE = "load_type";
    public static final String LOAD_VALUE = "load_value";
}
