/*
 * Names the template table and its columns for SchemaHelper; unlike the other tables it has no
 * frame_id, so its rows are not tied to a frame, and apart from the INTEGER temp_default column
 * every field is TEXT.
 */
package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class TemplateTable {
    public static final String TABLE_NAME = "template";

    public static final String ID = BaseColumns._ID;

    public static final String TEMP_NAME = "template_name";
    public static final String TEMP_X = "temp_x";
    public static final String TEMP_A = "temp_a";
    public static final String TEMP_DIST_LOAD = "temp_dist_load";
    public static final String TEMP_FORCE = "temp_force";
    public static final String TEMP_I = "temp_i";
    public static final String TEMP_MOMENT = "temp_moment";
    public static final String TEMP_DEFAULT = "temp_default";
    public static final String TEMP_E = "temp_e";
    public static final String TEMP_DESCRIPTION = "temp_description";
}
