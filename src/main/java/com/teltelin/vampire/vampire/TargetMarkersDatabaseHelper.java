/*
 * Defines the SQLite schema for saved target markers: one table keyed by header, with latitude and
 * longitude columns. SQLiteOpenHelper calls onCreate when the database file is new, and onUpgrade
 * or onDowngrade when the stored version differs from DATABASE_VERSION. Both version changes drop
 * the table and recreate it empty, so stored markers are discarded.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
        Here we create and manage our target markers table (it shows favourite points of user)
 */
public class TargetMarkersDatabaseHelper extends SQLiteOpenHelper {

    static final String TABLE_NAME_TARGET_MARKERS = "table_target_markers";
    static final String COLUMN_NAME_HEADER = "header";
    static final String COLUMN_NAME_LATITUDE = "latitude";
    static final String COLUMN_NAME_LONGITUDE = "longitude";

    private static final String DATABASE_NAME =  "TargetMarkers.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * ON CONFLICT REPLACE on the header key means that inserting a marker whose header already
     * exists overwrites that row instead of failing; WITHOUT ROWID stores the rows by the header
     * key itself.
     */
    private static final String SQL_CREATE_TABLE_TARGET_MARKERS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TARGET_MARKERS + " (" +
                    COLUMN_NAME_HEADER + " TEXT PRIMARY KEY ASC ON CONFLICT REPLACE, " +
                    COLUMN_NAME_LATITUDE + " REAL, " +
                    COLUMN_NAME_LONGITUDE + " REAL" + ") WITHOUT ROWID";
    private static final String SQL_DELETE_TABLE_TARGET_MARKERS = "DROP TABLE IF EXISTS " + TABLE_NAME_TARGET_MARKERS;

    TargetMarkersDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_TARGET_MARKERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TABLE_TARGET_MARKERS);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
