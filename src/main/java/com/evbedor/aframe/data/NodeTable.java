/*
 * Names the nodes table for SchemaHelper: per frame, numbered nodes with FLOAT coordinates,
 * displacements, angle, settlement and R columns, and INTEGER type, direction and res codes.
 */
package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class NodeTable {
    public static final String TABLE_NAME = "nodes";

    public static final String ID = BaseColumns._ID;

    public static final String FRAME_ID = "frame_id";
    public static final String DISP_X = "disp_x";
    public static final String DISP_Y = "disp_y";
    public static final String DISP_Z = "disp_z";
    public static final String NODE_ANGLE = "node_angle";
    public static final String NODE_DIRECTION = "node_direction";
    public static final String NODE_NO = "node_no";
    public static final String NODE_SETTLEMENT = "node_settlement";
    public static final String NODE_TYPE = "node_type";
    public static final String NODE_X = "node_x";
    public static final String NODE_Y = "node_y";
    /**
     * The three res constants map to column names without the node_ prefix, so queries must use
     * these constants rather than build names from the constant names.
     */
    public static final String NODE_X_RES = "x_res";
    public static final String NODE_Y_RES = "y_res";
    public static final String NODE_Z_RES = "z_res";
    public static final String R_X = "node_rx";
    public static final String R_Y = "node_ry";
    public static final String R_Z = "node_rz";
}
