/*
 * Shared integer and string constants: a zero tolerance, a font size, a template key, and numeric
 * codes for load types, load directions, joint types and support sides. Load switches on the load
 * type codes.
 */
package com.evbedor.aframelite;

public class KValue {
    // an epsilon to check for 0 value
    public static final float arEpsilon = 0.0001f;

    public static final float font_size_FrameView = 14;

    // static string
    public static final String DEFAULT_TEMPLATE = "defaultTemplate";

    // load type  /*** DO NOT CHANGE CONSTANTS ***/
    public static final int kLoadTypePointVertical = 0;
    /**
     * Load.getUnit, getK and getDec treat 0 and 1 as point loads, 2 to 4 as distributed and 5 as a
     * moment. Renumbering would change the unit and scale a stored load receives.
     */
    public static final int kLoadTypePointHorizontal = 1;
    public static final int kLoadTypeUniform = 2;
    public static final int kLoadTypeTriangleRight = 3;
    public static final int kLoadTypeTriangleLeft = 4;
    public static final int kLoadTypeMoment = 5;

    // direction
    public static final int kLoadDirectionPerpendicular = 0;
    public static final int kLoadDirectionVertical = 1;
    public static final int kLoadDirectionHorizontal = 2;

    // joint type
    public static final int NODE_FREE = 0, NODE_ROLLER = 1, NODE_HINGE = 2, NODE_FIXED = 3;

    // support resist
    public static final int NODE_TOP = 0, NODE_BOTTOM = 1, NODE_LEFT = 2, NODE_RIGHT = 3;
}
