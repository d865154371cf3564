/*
 * Sets up the SQLite file that holds chart values: five measured quantities, each stored at seven
 * time resolutions, for 35 tables in all. Every table has the same two-column shape. An integer
 * timestamp is the primary key, and a second insert for the same timestamp replaces the earlier
 * row, so each table keeps at most one value per instant. The Android framework calls onCreate
 * when the file does not exist yet. When the stored schema version differs from DATABASE_VERSION,
 * it calls onUpgrade or onDowngrade, and both of these drop all 35 tables and rebuild them through
 * onCreate, which throws away every stored value.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The framework compares the version stored in the database file with DATABASE_VERSION when the
 * file is first opened through getReadableDatabase or getWritableDatabase, and that comparison
 * picks which callback below runs. A new install gets onCreate only. For that reason, adding a
 * table means adding its create and drop strings, running both in the callbacks, and raising
 * DATABASE_VERSION; without the version bump, existing installs never run onCreate again and never
 * get the new table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {


    // Database version
    public static final int DATABASE_VERSION = 2;
    // Database name
    public static final String DATABASE_NAME = "ChartsValues.db";

    // tables with different time intervals for each sensor parameters

    // Temperature table creation queries
    private static final String SQL_CREATE_TABLE_TEMPERATURE_1M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_1m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * Every create string follows this pattern. The timestamp is the primary key, so rows are
     * unique per timestamp. ON CONFLICT REPLACE makes a plain INSERT with an existing timestamp
     * delete the old row and store the new one rather than fail. For example, inserting (1000,
     * 20.5) and then (1000, 21.0) leaves a single row holding 21.0.
     */
    private static final String SQL_CREATE_TABLE_TEMPERATURE_5M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_5m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * The tables for one quantity differ only in their name suffix, so code that reads or writes a
     * resolution must choose the table by name. The shared column names are what let one query
     * shape serve all seven tables.
     */
    private static final String SQL_CREATE_TABLE_TEMPERATURE_10M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_10m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * ASC only states the key's sort direction. Because the table is WITHOUT ROWID, rows are
     * stored in a B-tree keyed directly on timestamp, so a range query on timestamp can walk the
     * rows in key order.
     */
    private static final String SQL_CREATE_TABLE_TEMPERATURE_30M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_30m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * In a WITHOUT ROWID table, INTEGER PRIMARY KEY is not an alias for a rowid, and NOT NULL is
     * enforced on primary key columns. An insert with a null timestamp therefore fails instead of
     * being given an automatic key.
     */
    private static final String SQL_CREATE_TABLE_TEMPERATURE_1H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_1h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * temperature_value has REAL affinity, so an integer insert such as 21 is stored as the real
     * value 21.0. Readers get a floating-point value whichever numeric type was written.
     */
    private static final String SQL_CREATE_TABLE_TEMPERATURE_5H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_5h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * IF NOT EXISTS lets onCreate run against a file that already holds this table without raising
     * an error. An existing table keeps its current columns and rows untouched.
     */
    private static final String SQL_CREATE_TABLE_TEMPERATURE_24H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_temperature_24h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "temperature_value" + " REAL"+
                    ") WITHOUT ROWID";

    // Temperature table deletion queries
    private static final String SQL_DELETE_TABLE_TEMPERATURE_1M =
            "DROP TABLE IF EXISTS " + "table_temperature_1m";
    /**
     * IF EXISTS makes the drop a no-op when the table is absent, so onUpgrade does not fail on a
     * file that lacks some of these tables.
     */
    private static final String SQL_DELETE_TABLE_TEMPERATURE_5M =
            "DROP TABLE IF EXISTS " + "table_temperature_5m";
    private static final String SQL_DELETE_TABLE_TEMPERATURE_10M =
            "DROP TABLE IF EXISTS " + "table_temperature_10m";
    private static final String SQL_DELETE_TABLE_TEMPERATURE_30M =
            "DROP TABLE IF EXISTS " + "table_temperature_30m";
    private static final String SQL_DELETE_TABLE_TEMPERATURE_1H =
            "DROP TABLE IF EXISTS " + "table_temperature_1h";
    private static final String SQL_DELETE_TABLE_TEMPERATURE_5H =
            "DROP TABLE IF EXISTS " + "table_temperature_5h";
    private static final String SQL_DELETE_TABLE_TEMPERATURE_24H =
            "DROP TABLE IF EXISTS " + "table_temperature_24h";

    // Pressure table creation queries
    private static final String SQL_CREATE_TABLE_PRESSURE_1M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_1m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * Pressure tables repeat the temperature shape, and only the value column name changes.
     * Queries against these tables must use pressure_value, which is also REAL.
     */
    private static final String SQL_CREATE_TABLE_PRESSURE_5M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_5m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_PRESSURE_10M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_10m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_PRESSURE_30M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_30m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_PRESSURE_1H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_1h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_PRESSURE_5H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_5h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_PRESSURE_24H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_pressure_24h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "pressure_value" + " REAL"+
                    ") WITHOUT ROWID";

    // Pressure table deletion queries
    private static final String SQL_DELETE_TABLE_PRESSURE_1M =
            "DROP TABLE IF EXISTS " + "table_pressure_1m";
    /**
     * Each drop string must name exactly the table that its matching create string builds. A
     * mismatch would leave the old table in place, and onCreate's IF NOT EXISTS would then keep
     * that table's old schema after an upgrade.
     */
    private static final String SQL_DELETE_TABLE_PRESSURE_5M =
            "DROP TABLE IF EXISTS " + "table_pressure_5m";
    private static final String SQL_DELETE_TABLE_PRESSURE_10M =
            "DROP TABLE IF EXISTS " + "table_pressure_10m";
    private static final String SQL_DELETE_TABLE_PRESSURE_30M =
            "DROP TABLE IF EXISTS " + "table_pressure_30m";
    private static final String SQL_DELETE_TABLE_PRESSURE_1H =
            "DROP TABLE IF EXISTS " + "table_pressure_1h";
    private static final String SQL_DELETE_TABLE_PRESSURE_5H =
            "DROP TABLE IF EXISTS " + "table_pressure_5h";
    private static final String SQL_DELETE_TABLE_PRESSURE_24H =
            "DROP TABLE IF EXISTS " + "table_pressure_24h";

    // Humidity table creation queries
    private static final String SQL_CREATE_TABLE_HUMIDITY_1M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_1m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    /**
     * humidity_value has INTEGER affinity. A real value that converts without loss is stored as an
     * integer, so 55.0 becomes 55, while 55.5 cannot convert losslessly and is kept as a real
     * value.
     */
    private static final String SQL_CREATE_TABLE_HUMIDITY_5M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_5m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_HUMIDITY_10M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_10m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_HUMIDITY_30M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_30m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_HUMIDITY_1H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_1h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_HUMIDITY_5H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_5h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_HUMIDITY_24H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_humidity_24h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "humidity_value" + " INTEGER"+
                    ") WITHOUT ROWID";

    // Humidity table deletion queries
    private static final String SQL_DELETE_TABLE_HUMIDITY_1M =
            "DROP TABLE IF EXISTS " + "table_humidity_1m";
    /**
     * Humidity drops mirror the humidity creates one for one, so all seven resolutions are rebuilt
     * together on any version change.
     */
    private static final String SQL_DELETE_TABLE_HUMIDITY_5M =
            "DROP TABLE IF EXISTS " + "table_humidity_5m";
    private static final String SQL_DELETE_TABLE_HUMIDITY_10M =
            "DROP TABLE IF EXISTS " + "table_humidity_10m";
    private static final String SQL_DELETE_TABLE_HUMIDITY_30M =
            "DROP TABLE IF EXISTS " + "table_humidity_30m";
    private static final String SQL_DELETE_TABLE_HUMIDITY_1H =
            "DROP TABLE IF EXISTS " + "table_humidity_1h";
    private static final String SQL_DELETE_TABLE_HUMIDITY_5H =
            "DROP TABLE IF EXISTS " + "table_humidity_5h";
    private static final String SQL_DELETE_TABLE_HUMIDITY_24H =
            "DROP TABLE IF EXISTS " + "table_humidity_24h";

    // Wind Speed table creation queries
    private static final String SQL_CREATE_TABLE_WIND_SPEED_1M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_1m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";
    /**
     * wind_speed_value is REAL, like temperature and pressure, so integer inputs such as 3 are
     * stored and read back as 3.0.
     */
    private static final String SQL_CREATE_TABLE_WIND_SPEED_5M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_5m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_SPEED_10M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_10m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_SPEED_30M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_30m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_SPEED_1H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_1h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_SPEED_5H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_5h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_SPEED_24H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_speed_24h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_speed_value" + " REAL"+
                    ") WITHOUT ROWID";

    // Wind Speed table deletion queries
    private static final String SQL_DELETE_TABLE_WIND_SPEED_1M =
            "DROP TABLE IF EXISTS " + "table_wind_speed_1m";
    /**
     * Wind speed drops follow the same create-drop pairing rule as the other quantities. A table
     * added here without its create string would be removed on upgrade and never rebuilt.
     */
    private static final String SQL_DELETE_TABLE_WIND_SPEED_5M =
            "DROP TABLE IF EXISTS " + "table_wind_speed_5m";
    private static final String SQL_DELETE_TABLE_WIND_SPEED_10M =
            "DROP TABLE IF EXISTS " + "table_wind_speed_10m";
    private static final String SQL_DELETE_TABLE_WIND_SPEED_30M =
            "DROP TABLE IF EXISTS " + "table_wind_speed_30m";
    private static final String SQL_DELETE_TABLE_WIND_SPEED_1H =
            "DROP TABLE IF EXISTS " + "table_wind_speed_1h";
    private static final String SQL_DELETE_TABLE_WIND_SPEED_5H =
            "DROP TABLE IF EXISTS " + "table_wind_speed_5h";
    private static final String SQL_DELETE_TABLE_WIND_SPEED_24H =
            "DROP TABLE IF EXISTS " + "table_wind_speed_24h";

    // Wind Direction table creation queries
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_1M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_1m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    /**
     * wind_direction_value has INTEGER affinity, like humidity. A whole-number real such as 270.0
     * is stored as 270, while a fractional value stays real.
     */
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_5M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_5m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_10M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_10m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_30M =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_30m"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_1H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_1h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_5H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_5h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";
    private static final String SQL_CREATE_TABLE_WIND_DIRECTION_24H =
            "CREATE TABLE IF NOT EXISTS "
                    + "table_wind_direction_24h"
                    + " (" +
                    "timestamp" + " INTEGER PRIMARY KEY ASC ON CONFLICT REPLACE,"+
                    "wind_direction_value" + " INTEGER"+
                    ") WITHOUT ROWID";

    // Wind Direction table deletion queries
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_1M =
            "DROP TABLE IF EXISTS " + "table_wind_direction_1m";
    /**
     * Wind direction drops close the list of 35 drop strings, one for each create string above.
     */
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_5M =
            "DROP TABLE IF EXISTS " + "table_wind_direction_5m";
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_10M =
            "DROP TABLE IF EXISTS " + "table_wind_direction_10m";
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_30M =
            "DROP TABLE IF EXISTS " + "table_wind_direction_30m";
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_1H =
            "DROP TABLE IF EXISTS " + "table_wind_direction_1h";
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_5H =
            "DROP TABLE IF EXISTS " + "table_wind_direction_5h";
    private static final String SQL_DELETE_TABLE_WIND_DIRECTION_24H =
            "DROP TABLE IF EXISTS " + "table_wind_direction_24h";

    // Constructor
    public DatabaseHelper(Context context)
    {
        // A null factory makes queries use the default cursor. Passing DATABASE_VERSION here is
        // what makes a file stored at version 1 trigger onUpgrade with oldVersion 1 and newVersion
        // 2 on its next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file has no schema version yet. The framework wraps this
     * callback in a transaction, so if any one statement throws, none of the tables are kept and
     * the version is not recorded, and the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Creating Tables
        // Temperature Tables
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_1M);
        // The tables do not reference each other, so the order of these create statements carries
        // no dependency. It only groups each quantity's seven resolutions together.
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_5M);
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_10M);
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_30M);
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_1H);
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_5H);
        db.execSQL(SQL_CREATE_TABLE_TEMPERATURE_24H);

        // Pressure Tables
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_1M);
        // Pressure tables are created next, with the same seven suffixes as temperature.
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_5M);
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_10M);
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_30M);
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_1H);
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_5H);
        db.execSQL(SQL_CREATE_TABLE_PRESSURE_24H);

        // Humidity Tables
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_1M);
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_5M);
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_10M);
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_30M);
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_1H);
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_5H);
        db.execSQL(SQL_CREATE_TABLE_HUMIDITY_24H);

        // Wind Speed Tables
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_1M);
        // Wind speed tables follow the same seven-resolution pattern.
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_5M);
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_10M);
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_30M);
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_1H);
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_5H);
        db.execSQL(SQL_CREATE_TABLE_WIND_SPEED_24H);

        // Wind Direction Tables
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_1M);
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_5M);
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_10M);
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_30M);
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_1H);
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_5H);
        db.execSQL(SQL_CREATE_TABLE_WIND_DIRECTION_24H);
    }

    /**
     * Ignores oldVersion and newVersion and handles every version change the same way: it drops
     * every table, then recreates the empty schema. For example, moving from version 1 to 2 or
     * from 2 to 5 both end with 35 empty tables, and all chart history is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Delete Tables
        // Temperature Tables
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_1M);
        // Drops run in the same grouping as the creates. Order does not matter between them
        // because no table depends on another.
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_5M);
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_10M);
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_30M);
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_1H);
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_5H);
        db.execSQL(SQL_DELETE_TABLE_TEMPERATURE_24H);

        // Pressure Tables
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_1M);
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_5M);
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_10M);
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_30M);
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_1H);
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_5H);
        db.execSQL(SQL_DELETE_TABLE_PRESSURE_24H);

        // Humidity Tables
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_1M);
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_5M);
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_10M);
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_30M);
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_1H);
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_5H);
        db.execSQL(SQL_DELETE_TABLE_HUMIDITY_24H);

        // Wind Speed Tables
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_1M);
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_5M);
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_10M);
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_30M);
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_1H);
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_5H);
        db.execSQL(SQL_DELETE_TABLE_WIND_SPEED_24H);

        // Wind Direction Tables
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_1M);
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_5M);
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_10M);
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_30M);
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_1H);
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_5H);
        // Every table must be dropped before onCreate runs, because CREATE TABLE IF NOT EXISTS
        // would otherwise leave a surviving table with its old columns instead of building the
        // current schema.
        db.execSQL(SQL_DELETE_TABLE_WIND_DIRECTION_24H);

        // Database upgrading
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, which would make opening a file with a newer
     * stored version fail. Overriding it lets the open succeed by rebuilding the schema instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Reuses the drop-and-recreate path. For example, a file stored at version 3 opened by
        // this helper at version 2 loses its tables, gets a fresh set of 35, and is then marked as
        // version 2.
        onUpgrade(db, oldVersion, newVersion);
    }
}
