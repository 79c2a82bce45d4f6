/*
 * Names the nodes table and its columns for SchemaHelper and node persistence. The node number,
 * type, direction and the three _res columns are INTEGER; coordinates, displacements, angle,
 * settlement and the r columns are FLOAT.
 */
package com.evbedor.aframelite.data;

public class NodeTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "nodes";

    /**
     * Database columns constants.
     */
    public static final String ID = "_id";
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
     * The strings for the three _res constants drop the node_ prefix that the other columns carry,
     * so queries should use these constants rather than building names by pattern.
     */
    public static final String NODE_X_RES = "x_res";
    public static final String NODE_Y_RES = "y_res";
    public static final String NODE_Z_RES = "z_res";
    public static final String R_X = "node_rx";
    public static final String R_Y = "node_ry";
    public static final String R_Z = "node_rz";

}
