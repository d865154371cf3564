/*
 * Holds the SQLite schema names as constants: six column names, 35 table names and seven interval
 * lengths. The tables come in groups of five, one per measurement (temperature, pressure,
 * humidity, wind speed and wind direction), and there is one group for each interval suffix from
 * 1m to 24h. Each TIME_INTERVAL constant matches its suffix when read as seconds.
 */
package com.teltelin.vampire.vampire;

import android.provider.BaseColumns;

public final class DatabaseContract {

    /**
     * The private constructor means the contract only holds constants and is never instantiated.
     */
    private DatabaseContract(){};

    /**
     * Implementing BaseColumns adds the standard _ID and _COUNT column names to the names defined
     * here.
     */
    public static class DatabaseEntry implements BaseColumns {

        /**
         * Column names are defined once, not per table, so every table that stores a timestamp or
         * a given measurement uses the same name for it.
         */
        public static final String COLUMN_NAME_TIMESTAMP             = "timestamp";
        public static final String COLUMN_NAME_TEMPERATURE_VALUE     = "temperature_value";
        public static final String COLUMN_NAME_PRESSURE_VALUE        = "pressure_value";
        public static final String COLUMN_NAME_HUMIDITY_VALUE        = "humidity_value";
        public static final String COLUMN_NAME_WIND_SPEED_VALUE      = "wind_speed_value";
        public static final String COLUMN_NAME_WIND_DIRECTION_VALUE  = "wind_direction_value";

        /**
         * One table per measurement for the 1-minute group; each later group repeats the same five
         * names with a different suffix.
         */
        public static final String TABLE_NAME_TEMPERATURE_1M = "table_temperature_1m";
        public static final String TABLE_NAME_PRESSURE_1M    = "table_pressure_1m";
        public static final String TABLE_NAME_HUMIDITY_1M    = "table_humidity_1m";
        public static final String TABLE_NAME_WIND_SPEED_1M  = "table_wind_speed_1m";
        public static final String TABLE_NAME_WIND_DIRECTION_1M = "table_wind_direction_1m";

        public static final String TABLE_NAME_TEMPERATURE_5M = "table_temperature_5m";
        public static final String TABLE_NAME_PRESSURE_5M    = "table_pressure_5m";
        public static final String TABLE_NAME_HUMIDITY_5M    = "table_humidity_5m";
        public static final String TABLE_NAME_WIND_SPEED_5M  = "table_wind_speed_5m";
        public static final String TABLE_NAME_WIND_DIRECTION_5M = "table_wind_direction_5m";

        public static final String TABLE_NAME_TEMPERATURE_10M = "table_temperature_10m";
        public static final String TABLE_NAME_PRESSURE_10M    = "table_pressure_10m";
        public static final String TABLE_NAME_HUMIDITY_10M    = "table_humidity_10m";
        public static final String TABLE_NAME_WIND_SPEED_10M  = "table_wind_speed_10m";
        public static final String TABLE_NAME_WIND_DIRECTION_10M = "table_wind_direction_10m";

        public static final String TABLE_NAME_TEMPERATURE_30M = "table_temperature_30m";
        public static final String TABLE_NAME_PRESSURE_30M    = "table_pressure_30m";
        public static final String TABLE_NAME_HUMIDITY_30M    = "table_humidity_30m";
        public static final String TABLE_NAME_WIND_SPEED_30M  = "table_wind_speed_30m";
        public static final String TABLE_NAME_WIND_DIRECTION_30M = "table_wind_direction_30m";

        public static final String TABLE_NAME_TEMPERATURE_1H = "table_temperature_1h";
        public static final String TABLE_NAME_PRESSURE_1H    = "table_pressure_1h";
        public static final String TABLE_NAME_HUMIDITY_1H    = "table_humidity_1h";
        public static final String TABLE_NAME_WIND_SPEED_1H  = "table_wind_speed_1h";
        public static final String TABLE_NAME_WIND_DIRECTION_1H = "table_wind_direction_1h";

        public static final String TABLE_NAME_TEMPERATURE_5H = "table_temperature_5h";
        public static final String TABLE_NAME_PRESSURE_5H    = "table_pressure_5h";
        public static final String TABLE_NAME_HUMIDITY_5H    = "table_humidity_5h";
        public static final String TABLE_NAME_WIND_SPEED_5H  = "table_wind_speed_5h";
        public static final String TABLE_NAME_WIND_DIRECTION_5H = "table_wind_direction_5h";

        public static final String TABLE_NAME_TEMPERATURE_24H = "table_temperature_24h";
        public static final String TABLE_NAME_PRESSURE_24H    = "table_pressure_24h";
        public static final String TABLE_NAME_HUMIDITY_24H    = "table_humidity_24h";
        public static final String TABLE_NAME_WIND_SPEED_24H  = "table_wind_speed_24h";
        public static final String TABLE_NAME_WIND_DIRECTION_24H = "table_wind_direction_24h";

        /**
         * Interval lengths whose values match their suffixes in seconds, for example 5M = 5 × 60 =
         * 300.
         */
        public static final int    TIME_INTERVAL_1M = 60;
        public static final int    TIME_INTERVAL_5M = 300;
        public static final int    TIME_INTERVAL_10M = 600;
        public static final int    TIME_INTERVAL_30M = 1800;
        public static final int    TIME_INTERVAL_1H = 3600;
        /**
         * 5 × 3600 = 18000, and 24H below is 24 × 3600 = 86400.
         */
        public static final int    TIME_INTERVAL_5H = 18000;
        public static final int    TIME_INTERVAL_24H = 86400;

    }

}
