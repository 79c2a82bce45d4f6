package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class MaterialTable {
    public static final String TABLE_NAME = "materials";

    public static final String ID = BaseColumns._ID;

    public static final String FRAME_ID = "frame_id";
    public static final String MAT_NO = "mat_no";
    public static final String MAT_NAME = "mat_name";
    public static final String MAT_A = "mat_a";
    public static final String MAT_E = "mat_e";
    public static final String MAT_I = "mat_i";
}
