/*
 * Names the elements table and its columns for SchemaHelper, which stores each frame member as one
 * row keyed by frame id and element number. Columns come in from/to pairs: node numbers and
 * material number are INTEGER, while coordinates and axial, shear and moment values are FLOAT.
 */
package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class ElementTable {
    public static final String TABLE_NAME = "elements";

    public static final String ID = BaseColumns._ID;

    public static final String FRAME_ID = "frame_id";
    public static final String ELEMENT_NO = "element_no";
    public static final String AXIAL_FROM = "axial_from";
    public static final String AXIAL_TO = "axial_to";
    public static final String FROM_NODE = "from_node";
    public static final String MATERIAL_NO = "material_no";
    public static final String FROM_X = "from_x";
    public static final String FROM_Y = "from_y";
    public static final String FROM_Z = "from_z";
    public static final String MOMENT_FROM = "moment_from";
    public static final String MOMENT_TO = "moment_to";
    public static final String SHEAR_FROM = "shear_from";
    public static final String SHEAR_TO = "shear_to";
    public static final String TO_NODE = "to_node";
    public static final String TO_X = "to_x";
    public static final String TO_Y = "to_y";
    public static final String TO_Z= "to_z";
}
