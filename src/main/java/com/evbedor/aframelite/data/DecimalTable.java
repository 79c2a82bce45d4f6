/*
 * Names the decimals table and its columns as constants, which SchemaHelper joins into its CREATE
 * TABLE and DROP TABLE statements. Every unit_ column is created as INTEGER, and the strings match
 * UnitTable's one for one.
 */
package com.evbedor.aframelite.data;

/**
 * Holds decimal digits settings for the frame.
 */
public class DecimalTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "decimals";

    /**
     * Database column constants.
     */
    public static final String ID = "_id";
    /**
     * Created as a plain INTEGER with no foreign-key constraint, so the tie to a frames row rests
     * on the code that writes it.
     */
    public static final String FRAME_ID = "frame_id";
    public static final String UNIT_X = "unit_x";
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

}
