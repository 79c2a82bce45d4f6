/*
 * Names the elements table and its columns for SchemaHelper and for code that reads or writes
 * element rows. In the schema the element, node and material numbers are INTEGER, while the end
 * coordinates and the axial, shear and moment values at both ends are FLOAT.
 */
package com.evbedor.aframelite.data;

/**
 * Element table
 */
public class ElementTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "elements";

    /**
     * Database column constants.
     */
    public static final String ID = "_id";
    public static final String FRAME_ID = "frame_id";
    public static final String ELEMENT_NO = "element_no";
    public static final String AXIAL_FROM = "axial_from";
    public static final String AXIAL_TO = "axial_to";
    /**
     * Stored as INTEGER, like TO_NODE; no constraint ties the value to a nodes row.
     */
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
    public static final String TO_Z = "to_z";
}
