/*
 * Names the unit_list table and its columns as constants, for building queries and reading cursor
 * columns.
 */
package com.evbedor.aframelite;

public class UnitList {
    public static final String TABLE_NAME = "unit_list";
    public static final String ID = "_id";
    public static final String UNIT_GROUP_NAME = "unit_group_name";
    public static final String UNIT_NAME = "unit_name";
    public static final String UNIT_TYPE = "unit_type";
    public static final String UNIT_REF = "unit_ref";
    public static final String UNIT_K = "unit_k";
}
