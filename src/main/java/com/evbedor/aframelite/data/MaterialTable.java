package com.evbedor.aframelite.data;

public class MaterialTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "materials";

    /**
     * Database columns constants
     */
    public static final String ID = "_id";
    /**
     * MAT_NO is INTEGER, MAT_NAME is TEXT, and MAT_A, MAT_E and MAT_I are FLOAT.
     */
    public static final String FRAME_ID = "frame_id";
    public static final String MAT_NO = "mat_no";
    public static final String MAT_NAME = "mat_name";
    public static final String MAT_A = "mat_a";
    public static final String MAT_E = "mat_e";
    public static final String MAT_I = "mat_i";

}
