/*
 * Creates and upgrades the app's SQLite database from the column constants in the table classes,
 * plus a unit_list table whose names appear only as literals here. SQLiteOpenHelper calls onCreate
 * when the database file is first opened and has no version yet, and calls onUpgrade when the
 * stored version is below DATABASE_VERSION. The upgrade drops every table and rebuilds them all
 * through onCreate, so user data does not survive a version change. No foreign keys are declared:
 * the frame_id columns link rows to a frame by value alone.
 */
package com.evbedor.aframe.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SchemaHelper extends SQLiteOpenHelper {
    /**
     * File name of the database in the app's private database directory; changing it starts a new,
     * empty database rather than renaming the old one.
     */
    private static final String DATABASE_NAME = "aframe.db";
    /**
     * Raising this number makes the next open of an older database run onUpgrade, which wipes all
     * tables; lowering it makes SQLiteOpenHelper's default onDowngrade throw.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * A null cursor factory gives default cursors; the file is not opened or created until
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public SchemaHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
     * tables is kept and the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The declared types FLOAT and DATE are not native SQLite types; SQLite maps them to REAL
        // and NUMERIC affinity, so values are stored as numbers where they convert.
        db.execSQL("CREATE TABLE " + FrameTable.TABLE_NAME + " (" +
                FrameTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FrameTable.NAME + " TEXT," +
                FrameTable.DESCRIPTION + " TEXT," +
                FrameTable.SECTIONS + " TEXT," +
                FrameTable.CREATED_DATE + " DATE);");

        // Plain CREATE TABLE without IF NOT EXISTS fails if the table is already there, which is
        // why onUpgrade must drop every table created here before calling back into onCreate.
        db.execSQL("CREATE TABLE " + NodeTable.TABLE_NAME + " (" +
                NodeTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                NodeTable.FRAME_ID + " INTEGER," +
                NodeTable.DISP_X + " FLOAT," +
                NodeTable.DISP_Y + " FLOAT," +
                NodeTable.DISP_Z + " FLOAT," +
                NodeTable.NODE_ANGLE + " FLOAT," +
                NodeTable.NODE_DIRECTION + " INTEGER," +
                NodeTable.NODE_NO + " INTEGER," +
                NodeTable.NODE_SETTLEMENT + " FLOAT," +
                NodeTable.NODE_TYPE + " INTEGER," +
                NodeTable.NODE_X + " FLOAT," +
                NodeTable.NODE_Y + " FLOAT," +
                NodeTable.NODE_X_RES + " INTEGER," +
                NodeTable.NODE_Y_RES + " INTEGER," +
                NodeTable.NODE_Z_RES + " INTEGER," +
                NodeTable.R_X + " FLOAT," +
                NodeTable.R_Y + " FLOAT," +
                NodeTable.R_Z + " FLOAT" +
                ");");

        db.execSQL("CREATE TABLE " + ElementTable.TABLE_NAME + " (" +
                ElementTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ElementTable.FRAME_ID + " INTEGER," +
                ElementTable.ELEMENT_NO + " INTEGER," +
                ElementTable.AXIAL_FROM + " FLOAT," +
                ElementTable.AXIAL_TO + " FLOAT," +
                ElementTable.FROM_NODE + " INTEGER," +
                ElementTable.MATERIAL_NO + " INTEGER," +
                ElementTable.FROM_X + " FLOAT," +
                ElementTable.FROM_Y + " FLOAT," +
                ElementTable.FROM_Z + " FLOAT," +
                ElementTable.MOMENT_FROM + " FLOAT," +
                ElementTable.MOMENT_TO + " FLOAT," +
                ElementTable.SHEAR_FROM + " FLOAT," +
                ElementTable.SHEAR_TO + " FLOAT," +
                ElementTable.TO_NODE + " INTEGER," +
                ElementTable.TO_X + " FLOAT," +
                ElementTable.TO_Y + " FLOAT," +
                ElementTable.TO_Z + " FLOAT" +
                ");");

        db.execSQL("CREATE TABLE " + LoadTable.TABLE_NAME + " (" +
                LoadTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                LoadTable.FRAME_ID + " INTEGER," +
                LoadTable.LOAD_AT + " INTEGER," +
                LoadTable.LOAD_DIRECTION + " INTEGER," +
                LoadTable.LOAD_LEFT + " FLOAT," +
                LoadTable.LOAD_NO + " INTEGER," +
                LoadTable.LOAD_RIGHT + " FLOAT," +
                LoadTable.LOAD_TYPE + " INTEGER," +
                LoadTable.LOAD_VALUE + " FLOAT" +
                ");");

        db.execSQL("CREATE TABLE " + MaterialTable.TABLE_NAME + " (" +
                MaterialTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MaterialTable.FRAME_ID + " INTEGER," +
                MaterialTable.MAT_NO + " INTEGER," +
                MaterialTable.MAT_NAME + " TEXT," +
                MaterialTable.MAT_A + " FLOAT," +
                MaterialTable.MAT_E + " FLOAT," +
                MaterialTable.MAT_I + " FLOAT" +
                ");");

        db.execSQL("CREATE TABLE " + UnitTable.TABLE_NAME + " (" +
                UnitTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                UnitTable.FRAME_ID + " INTEGER," +
                UnitTable.UNIT_A + " TEXT," +
                UnitTable.UNIT_DEFLECTION + " TEXT," +
                UnitTable.UNIT_E + " TEXT," +
                UnitTable.UNIT_I + " TEXT," +
                UnitTable.UNIT_LOAD_DISTRIBUTED + " TEXT," +
                UnitTable.UNIT_LOAD_MOMENT + " TEXT," +
                UnitTable.UNIT_LOAD_POINT + " TEXT," +
                UnitTable.UNIT_MOMENT + " TEXT," +
                UnitTable.UNIT_REACTION + " TEXT," +
                UnitTable.UNIT_SHEAR + " TEXT," +
                UnitTable.UNIT_X + " TEXT" +
                ");");

        db.execSQL("CREATE TABLE " + DecimalTable.TABLE_NAME + " (" +
                DecimalTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                DecimalTable.FRAME_ID + " INTEGER," +
                DecimalTable.UNIT_A + " INTEGER," +
                DecimalTable.UNIT_DEFLECTION + " INTEGER," +
                DecimalTable.UNIT_E + " INTEGER," +
                DecimalTable.UNIT_I + " INTEGER," +
                DecimalTable.UNIT_LOAD_DISTRIBUTED + " INTEGER," +
                DecimalTable.UNIT_LOAD_MOMENT + " INTEGER," +
                DecimalTable.UNIT_LOAD_POINT + " INTEGER," +
                DecimalTable.UNIT_MOMENT + " INTEGER," +
                DecimalTable.UNIT_REACTION + " INTEGER," +
                DecimalTable.UNIT_SHEAR + " INTEGER," +
                DecimalTable.UNIT_X + " INTEGER" +
                ");");

        // Column names for unit_list are literals here and in the matching DROP in onUpgrade, so a
        // rename has to change both places.
        db.execSQL("CREATE TABLE unit_list (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "unit_group_name TEXT," +
                "unit_type TEXT," +
                "unit_k FLOAT," +
                "unit_name TEXT," +
                "unit_ref TEXT" +
                ");");

        // The template table alone has no frame_id column, and temp_default is its only INTEGER
        // column.
        db.execSQL("CREATE TABLE " + TemplateTable.TABLE_NAME + " (" +
                TemplateTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TemplateTable.TEMP_NAME + " TEXT," +
                TemplateTable.TEMP_X + " TEXT," +
                TemplateTable.TEMP_A + " TEXT," +
                TemplateTable.TEMP_DIST_LOAD + " TEXT," +
                TemplateTable.TEMP_FORCE + " TEXT," +
                TemplateTable.TEMP_I + " TEXT," +
                TemplateTable.TEMP_MOMENT + " TEXT," +
                TemplateTable.TEMP_DEFAULT + " INTEGER," +
                TemplateTable.TEMP_DESCRIPTION + " TEXT," +
                TemplateTable.TEMP_E+" TEXT" +
                ");");
    }

    /**
     * Any stored version below 4 leads here regardless of the gap, e.g. 1 to 4 and 3 to 4 both
     * drop and rebuild everything.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("LOG_TAG", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // IF EXISTS keeps the upgrade from failing on a table that an older schema never had; with
        // no foreign keys declared, the drop order does not matter.
        db.execSQL("DROP TABLE IF EXISTS " + FrameTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NodeTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ElementTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LoadTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + UnitTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DecimalTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS unit_list");
        db.execSQL("DROP TABLE IF EXISTS " + MaterialTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TemplateTable.TABLE_NAME);
        // Rebuilds the tables, empty, in the same upgrade transaction; a table created in onCreate
        // but not dropped above would make this call throw.
        onCreate(db);
    }
}
