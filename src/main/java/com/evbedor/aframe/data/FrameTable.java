/*
 * Names the frames table, whose rows carry a name, a description, sections text and a DATE-typed
 * creation column; other tables refer back through frame_id.
 */
package com.evbedor.aframe.data;

import android.provider.BaseColumns;

public class FrameTable {
    public static final String TABLE_NAME = "frames";

    public static final String ID = BaseColumns._ID;

    public static final String NAME = "frame_name";
    public static final String DESCRIPTION = "frame_description";
    public static final String SECTIONS = "frame_sections";
    public static final String CREATED_DATE = "frame_date";
}
