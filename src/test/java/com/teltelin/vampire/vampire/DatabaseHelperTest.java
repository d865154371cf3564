/*
 * Checks the two SQLite helpers under Robolectric by writing rows straight into their tables and
 * reading them back. Each test inserts two rows that share a key, expects only the second to
 * remain, then calls the helper's version-change hook directly on the open database and expects
 * the table to be empty. count is the one query both tests share.
 */
package com.teltelin.vampire.vampire;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two SQLite stores: the meteostation history and the map's target markers. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void historyTablesKeepOneValuePerTimestampAndUpgradeEmptiesThem() {
        // A fresh helper on the Robolectric application opens the database, and the
        // DatabaseContract constants name the table and columns the inserts must match.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.DatabaseEntry.COLUMN_NAME_TIMESTAMP, 1000L);
        values.put(DatabaseContract.DatabaseEntry.COLUMN_NAME_TEMPERATURE_VALUE, 21.5f);
        db.insert(DatabaseContract.DatabaseEntry.TABLE_NAME_TEMPERATURE_1M, null, values);
        // Only the value changes, so the second row has the same timestamp of 1000 as the first;
        // the single row left, holding 22.5, shows that the later insert wins.
        values.put(DatabaseContract.DatabaseEntry.COLUMN_NAME_TEMPERATURE_VALUE, 22.5f);
        db.insert(DatabaseContract.DatabaseEntry.TABLE_NAME_TEMPERATURE_1M, null, values);

        Cursor cursor = db.rawQuery("SELECT temperature_value FROM table_temperature_1m", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(22.5f, cursor.getFloat(0), 0f);
        cursor.close();

        // onUpgrade is called by hand on the database that is already open. After going from
        // version 1 to 2, both the temperature table just filled and an untouched wind table must
        // hold no rows.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 2);
        assertEquals(0, count(db, "table_temperature_1m"));
        assertEquals(0, count(db, DatabaseContract.DatabaseEntry.TABLE_NAME_WIND_DIRECTION_24H));
    }

    @Test
    public void targetMarkersAreStoredByHeaderAndDroppedOnVersionChange() {
        TargetMarkersDatabaseHelper helper = new TargetMarkersDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TargetMarkersDatabaseHelper.COLUMN_NAME_HEADER, "1");
        values.put(TargetMarkersDatabaseHelper.COLUMN_NAME_LATITUDE, 55.75);
        values.put(TargetMarkersDatabaseHelper.COLUMN_NAME_LONGITUDE, 37.61);
        db.insert(TargetMarkersDatabaseHelper.TABLE_NAME_TARGET_MARKERS, null, values);
        // The header stays "1" and only the latitude moves, so this insert collides with the
        // first; the query must then find one row whose latitude is the later 55.80.
        values.put(TargetMarkersDatabaseHelper.COLUMN_NAME_LATITUDE, 55.80);
        db.insert(TargetMarkersDatabaseHelper.TABLE_NAME_TARGET_MARKERS, null, values);

        Cursor cursor = db.query(TargetMarkersDatabaseHelper.TABLE_NAME_TARGET_MARKERS, null, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(55.80, cursor.getDouble(cursor.getColumnIndex(TargetMarkersDatabaseHelper.COLUMN_NAME_LATITUDE)), 1e-9);
        cursor.close();

        // A downgrade from 3 to 2 is passed straight to the helper and must leave the marker table
        // empty.
        helper.onDowngrade(db, 3, 2);
        assertEquals(0, count(db, TargetMarkersDatabaseHelper.TABLE_NAME_TARGET_MARKERS));
    }

    private static int count(SQLiteDatabase db, String table) {
        // Reads COUNT(*) from the named table and closes the cursor before returning, so repeated
        // calls leave no cursor open.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
