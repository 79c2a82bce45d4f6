/*
 * Names the frames table and its columns; SchemaHelper creates name, description and sections as
 * TEXT and the created date with the DATE type, which SQLite gives NUMERIC affinity.
 */
package com.evbedor.aframelite.data;

public class FrameTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "frames";

    /**
     * Database columns constants.
     */
    public static final String ID = "_id";
    public static final String NAME = "frame_name";
    public static final String DESCRIPTION = "frame_description";
    public static final String SECTIONS = "frame_sections";
    public static final String CREATED_DATE = "frame_date";
}
