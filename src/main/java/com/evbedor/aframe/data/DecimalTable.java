/*
 * Names the decimals table and its columns for SchemaHelper, which stores one INTEGER per quantity
 * plus the owning frame id; the quantity column names are the same strings as in UnitTable, whose
 * table holds TEXT values for them.
 */
package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class DecimalTable {
    public static final String TABLE_NAME = "decimals";

    public static final String ID = BaseColumns._ID;

    public static final String FRAME_ID = "frame_id";

    public static final String UNIT_A = "unit_a";
    public static final String UNIT_DEFLECTION = "unit_deflection";
    public static final String UNIT_E = "unit_e";
    public static final String UNIT_I = "unit_i";
    public static final String UNIT_LOAD_DISTRIBUTED = "unit_load_distributed";
    public static final String UNIT_LOAD_MOMENT = "unit_load_moment";
    public static final String UNIT_LOAD_POINT = "unit_load_point";
    public static final String UNIT_MOMENT = "unit_moment";
    public static final String UNIT_REACTION = "unit_reaction";
    public static final String UNIT_SHEAR = "unit_shear";
    public static final String UNIT_X = "unit_x";
}
