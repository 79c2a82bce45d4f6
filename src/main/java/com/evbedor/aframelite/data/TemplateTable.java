/*
 * Names the template table and its columns. In the schema every column is TEXT except
 * temp_default, which is INTEGER, and there is no frame_id, so rows are not tied to any frame.
 */
package com.evbedor.aframelite.data;

public class TemplateTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "template";

    /**
     * Database column constants.
     */
    public static final String ID = "_id";
    public static final String TEMP_NAME = "template_name";
    public static final String TEMP_X = "temp_x";
    public static final String TEMP_A = "temp_a";
    public static final String TEMP_DIST_LOAD = "temp_dist_load";
    public static final String TEMP_FORCE = "temp_force";
    public static final String TEMP_I = "temp_i";
    public static final String TEMP_MOMENT = "temp_moment";
    public static final String TEMP_DEFAULT = "temp_default";
    public static final String TEMP_E = "temp_e";

}
