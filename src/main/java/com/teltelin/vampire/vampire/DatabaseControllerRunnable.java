/*
 * Records weather readings from a connected Vampire into tiers of SQLite tables and reads them
 * back for charts. run() waits until the instance reports connected, then loops about once per
 * second. Each reading whose ready flag is set goes into its 1m table every tick, and into its 5m,
 * 10m, 30m, 1h, 5h and 24h tables every 5, 10, 30, 60, 300 and 1440 ticks, while rows older than
 * each tier's window are deleted on a slower cadence. getParameterValues and
 * getParameterDataSetList query a table's window and convert units through the instance; the
 * latter also rebuilds mTimeValues, the X-index-to-time map that getTimestampStrings hands out.
 * Both readers depend on run() having opened the database: until then they return an empty list or
 * null.
 */
package com.teltelin.vampire.vampire;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DatabaseControllerRunnable implements Runnable {
    private DatabaseHelper mDbHelper;
    /**
     * Both handles are opened at the start of run() and stay null until then, which is what the
     * readers check before querying.
     */
    private SQLiteDatabase mDbWritable;
    private SQLiteDatabase mDbReadable;

    private Vampire instance;

    /**
     * Maps a chart X index to an "HH:mm:ss" label; rebuilt by each getParameterDataSetList call.
     */
    private SparseArray<String> mTimeValues;

    /**
     * The Vampire instance supplies the connection state, the readings with their ready flags, and
     * the unit conversions used by the readers.
     */
    DatabaseControllerRunnable(Context context, Vampire vampire) {
        mDbHelper = new DatabaseHelper(context);

        instance = vampire;
    }

    @Override
    public void run() {
        // Opened before the connection wait, so the readers can already query stored data while
        // the device is still disconnected.
        mDbWritable = mDbHelper.getWritableDatabase();
        mDbReadable = mDbHelper.getReadableDatabase();

        // Polls the connection every 500 ms; an interrupt is printed and the wait simply
        // continues.
        while (!instance.isConnected()) {
            try {
                Thread.sleep(TimeUnit.MILLISECONDS.toMillis(500));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Tick counter from 0. Because 0 % n is 0 for every n, the first tick writes to every tier
        // and runs every prune; after that, tick k writes to a tier only when k is a multiple of
        // that tier's modulus.
        int i = 0;

        // run() returns at the first check that finds the instance disconnected.
        while (instance.isConnected()) {
            // One timestamp per tick is shared by every tier's row and every prune cutoff, and the
            // end-of-loop wait measures the one-second period from it.
            long currTimeMillis = System.currentTimeMillis();

            Float temperature = null;
            Float pressure = null;
            Integer humidity = null;
            Float windSpeed = null;
            Integer windDirection = null;

            // A reading is fetched only when its ready flag is set; otherwise it stays null and
            // nothing is written for it this tick.
            if(instance.windmasterTemperatureValuesForChartReady) {
                temperature = instance.getTemperature();
            }
            if(instance.windmasterPressureValuesForChartReady) {
                pressure = instance.getPressure();
            }
            if(instance.windmasterHumidityValuesForChartReady) {
                humidity = instance.getHumidity();

            }
            if(instance.windmasterWindSpeedValuesForChartReady) {
                windSpeed = instance.getWindSpeed();
            }
            if(instance.windmasterWindDirectionValuesForChartReady) {
                windDirection = instance.getWindAzimuth();
            }

            // An empty ContentValues marks a missing reading, and the size() > 0 checks below skip
            // it. The same objects are reused for every tier, so a tier's row carries the same
            // timestamp and value as that tick's 1m row.
            ContentValues cvTemperature = new ContentValues();
            ContentValues cvPressure = new ContentValues();
            ContentValues cvHumidity = new ContentValues();
            ContentValues cvWindSpeed = new ContentValues();
            ContentValues cvWindDirection = new ContentValues();

            if (temperature != null) {
                cvTemperature.put("timestamp", currTimeMillis);
                cvTemperature.put("temperature_value", temperature);
            }
            if(pressure != null) {
                cvPressure.put("timestamp", currTimeMillis);
                cvPressure.put("pressure_value", pressure);
            }
            if(humidity != null) {
                cvHumidity.put("timestamp", currTimeMillis);
                cvHumidity.put("humidity_value", humidity);
            }
            if(windSpeed != null) {
                cvWindSpeed.put("timestamp", currTimeMillis);
                cvWindSpeed.put("wind_speed_value", windSpeed);
            }
            if(windDirection != null) {
                cvWindDirection.put("timestamp", currTimeMillis);
                cvWindDirection.put("wind_direction_value", windDirection);
            }

            if(cvTemperature.size() > 0) {
                mDbWritable.insert("table_temperature_1m", null, cvTemperature);
            }
            if(cvPressure.size() > 0) {
                mDbWritable.insert("table_pressure_1m", null, cvPressure);
            }
            if(cvHumidity.size() > 0) {
                mDbWritable.insert("table_humidity_1m", null, cvHumidity);
            }
            if(cvWindSpeed.size() > 0) {
                mDbWritable.insert("table_wind_speed_1m", null, cvWindSpeed);
            }
            if(cvWindDirection.size() > 0) {
                mDbWritable.insert("table_wind_direction_1m", null, cvWindDirection);
            }

            // With one-second ticks, a tier's row spacing in seconds equals its modulus. For
            // example, 600 is a multiple of 5, 10, 30, 60 and 300 but not of 1440, so tick 600
            // writes to every tier except 24h.
            if (i%5 == 0) {
                if (cvTemperature.size() > 0) {
                    mDbWritable.insert("table_temperature_5m", null, cvTemperature);
                }
                if (cvPressure.size() > 0) {
                    mDbWritable.insert("table_pressure_5m", null, cvPressure);
                }
                if (cvHumidity.size() > 0) {
                    mDbWritable.insert("table_humidity_5m", null, cvHumidity);
                }
                if (cvWindSpeed.size() > 0) {
                    mDbWritable.insert("table_wind_speed_5m", null, cvWindSpeed);
                }
                if (cvWindDirection.size() > 0) {
                    mDbWritable.insert("table_wind_direction_5m", null, cvWindDirection);
                }
            }

            if(i%10 == 0) {
                if(cvTemperature.size() > 0) {
                    mDbWritable.insert("table_temperature_10m", null, cvTemperature);
                }
                if(cvPressure.size() > 0) {
                    mDbWritable.insert("table_pressure_10m", null, cvPressure);
                }
                if(cvHumidity.size() > 0) {
                    mDbWritable.insert("table_humidity_10m", null, cvHumidity);
                }
                if(cvWindSpeed.size() > 0) {
                    mDbWritable.insert("table_wind_speed_10m", null, cvWindSpeed);
                }
                if(cvWindDirection.size() > 0) {
                    mDbWritable.insert("table_wind_direction_10m", null, cvWindDirection);
                }
            }

            if(i%30 == 0) {
                if(cvTemperature.size() > 0) {
                    mDbWritable.insert("table_temperature_30m", null, cvTemperature);
                }
                if(cvPressure.size() > 0) {
                    mDbWritable.insert("table_pressure_30m", null, cvPressure);
                }
                if(cvHumidity.size() > 0) {
                    mDbWritable.insert("table_humidity_30m", null, cvHumidity);
                }
                if(cvWindSpeed.size() > 0) {
                    mDbWritable.insert("table_wind_speed_30m", null, cvWindSpeed);
                }
                if(cvWindDirection.size() > 0) {
                    mDbWritable.insert("table_wind_direction_30m", null, cvWindDirection);
                }
            }

            if(i%60 == 0) {
                if(cvTemperature.size() > 0) {
                    mDbWritable.insert("table_temperature_1h", null, cvTemperature);
                }
                if(cvPressure.size() > 0) {
                    mDbWritable.insert("table_pressure_1h", null, cvPressure);
                }
                if(cvHumidity.size() > 0) {
                    mDbWritable.insert("table_humidity_1h", null, cvHumidity);
                }
                if(cvWindSpeed.size() > 0) {
                    mDbWritable.insert("table_wind_speed_1h", null, cvWindSpeed);
                }
                if(cvWindDirection.size() > 0) {
                    mDbWritable.insert("table_wind_direction_1h", null, cvWindDirection);
                }
            }

            if(i%300 == 0) {
                if(cvTemperature.size() > 0) {
                    mDbWritable.insert("table_temperature_5h", null, cvTemperature);
                }
                if(cvPressure.size() > 0) {
                    mDbWritable.insert("table_pressure_5h", null, cvPressure);
                }
                if(cvHumidity.size() > 0) {
                    mDbWritable.insert("table_humidity_5h", null, cvHumidity);
                }
                if(cvWindSpeed.size() > 0) {
                    mDbWritable.insert("table_wind_speed_5h", null, cvWindSpeed);
                }
                if(cvWindDirection.size() > 0) {
                    mDbWritable.insert("table_wind_direction_5h", null, cvWindDirection);
                }
            }

            if(i%1440 == 0) {
                if(cvTemperature.size() > 0) {
                    mDbWritable.insert("table_temperature_24h", null, cvTemperature);
                }
                if(cvPressure.size() > 0) {
                    mDbWritable.insert("table_pressure_24h", null, cvPressure);
                }
                if(cvHumidity.size() > 0) {
                    mDbWritable.insert("table_humidity_24h", null, cvHumidity);
                }
                if(cvWindSpeed.size() > 0) {
                    mDbWritable.insert("table_wind_speed_24h", null, cvWindSpeed);
                }
                if(cvWindDirection.size() > 0) {
                    mDbWritable.insert("table_wind_direction_24h", null, cvWindDirection);
                }
            }

            // Delete from tables all recordings, older than corresponding periods
            if (i%60 == 0) {
                // Each tier is pruned once per window length in ticks and drops rows older than
                // one window: at tick 60 the 1m tables keep only rows newer than now - 60,000 ms.
                // Between prunes a table can hold up to about two windows of rows, but the readers
                // filter by timestamp, so charts see only the current window.
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 60 * 1000);
                mDbWritable.delete("table_temperature_1m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 60 * 1000);
                mDbWritable.delete("table_pressure_1m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 60 * 1000);
                mDbWritable.delete("table_humidity_1m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 60 * 1000);
                mDbWritable.delete("table_wind_speed_1m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 60 * 1000);
                mDbWritable.delete("table_wind_direction_1m", whereClause, null);
            }
            if (i%300 == 0) {
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 300 * 1000);
                mDbWritable.delete("table_temperature_5m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 300 * 1000);
                mDbWritable.delete("table_pressure_5m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 300 * 1000);
                mDbWritable.delete("table_humidity_5m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 300 * 1000);
                mDbWritable.delete("table_wind_speed_5m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 300 * 1000);
                mDbWritable.delete("table_wind_direction_5m", whereClause, null);
            }
            if (i%600 == 0) {
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 600 * 1000);
                mDbWritable.delete("table_temperature_10m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 600 * 1000);
                mDbWritable.delete("table_pressure_10m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 600 * 1000);
                mDbWritable.delete("table_humidity_10m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 600 * 1000);
                mDbWritable.delete("table_wind_speed_10m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 600 * 1000);
                mDbWritable.delete("table_wind_direction_10m", whereClause, null);
            }
            if (i%1800 == 0) {
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 1800 * 1000);
                mDbWritable.delete("table_temperature_30m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 1800 * 1000);
                mDbWritable.delete("table_pressure_30m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 1800 * 1000);
                mDbWritable.delete("table_humidity_30m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 1800 * 1000);
                mDbWritable.delete("table_wind_speed_30m", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 1800 * 1000);
                mDbWritable.delete("table_wind_direction_30m", whereClause, null);
            }
            if (i%3600 == 0) {
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 3600 * 1000);
                mDbWritable.delete("table_temperature_1h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 3600 * 1000);
                mDbWritable.delete("table_pressure_1h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 3600 * 1000);
                mDbWritable.delete("table_humidity_1h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 3600 * 1000);
                mDbWritable.delete("table_wind_speed_1h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 3600 * 1000);
                mDbWritable.delete("table_wind_direction_1h", whereClause, null);
            }
            if (i%18000 == 0) {
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 18000 * 1000);
                mDbWritable.delete("table_temperature_5h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 18000 * 1000);
                mDbWritable.delete("table_pressure_5h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 18000 * 1000);
                mDbWritable.delete("table_humidity_5h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 18000 * 1000);
                mDbWritable.delete("table_wind_speed_5h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 18000 * 1000);
                mDbWritable.delete("table_wind_direction_5h", whereClause, null);
            }
            if (i%86400 == 0) {
                // 86400 * 1000 is evaluated as an int before the long subtraction. Its result,
                // 86,400,000, is inside the int range, as are all the shorter cutoffs.
                String whereClause = "timestamp < " + String.valueOf(currTimeMillis - 86400 * 1000);
                mDbWritable.delete("table_temperature_24h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 86400 * 1000);
                mDbWritable.delete("table_pressure_24h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 86400 * 1000);
                mDbWritable.delete("table_humidity_24h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 86400 * 1000);
                mDbWritable.delete("table_wind_speed_24h", whereClause, null);

                whereClause = "timestamp < " + String.valueOf(currTimeMillis - 86400 * 1000);
                mDbWritable.delete("table_wind_direction_24h", whereClause, null);
            }

            // Sleeps in 1 ms steps until 1000 ms have passed since this tick's timestamp, so the
            // database work counts toward the second. If that work took 1000 ms or more, the next
            // tick starts at once. An interrupt ends the wait early and the loop goes on.
            try {
                long currTimeMillisAttemp = System.currentTimeMillis();
                while ((currTimeMillisAttemp - currTimeMillis) < ((long) 1000)) {
                    Thread.sleep(1);
                    currTimeMillisAttemp = System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // All tier and prune decisions come from this count, not from elapsed time.
            i++;
        }
    }

    /**
     * Returns the table's values newer than now minus its window, converted to display units for
     * temperature, pressure and wind speed; humidity and wind direction pass through as stored.
     * The list is empty before run() has opened the database or when no row falls in the window.
     */
    public ArrayList<Float> getParameterValues(String table) {
        ArrayList<Float> returnValues = new ArrayList<>();

        if (mDbReadable == null) {
            return returnValues;
        }

        long currTimeMillis = System.currentTimeMillis();

        String parameterName = getParameterColumnName(table);
        // The table is expected to be one of the names listed in getParameterColumnName. Any other
        // name is still used in FROM, while the column and window fall back to temperature_value
        // and the 1m interval.
        String query = "SELECT " + parameterName + " FROM " + table + " WHERE timestamp > " + String.valueOf(currTimeMillis - (long) getSecondsInterval(table) * (long) 1000);
        Cursor cursor = mDbReadable.rawQuery(query, null);
        float tempValue;
        while (cursor.moveToNext()) {
            tempValue = cursor.getFloat(0);
            switch (parameterName) {
                case "temperature_value":
                    tempValue = instance.toLocalizedTemperature(tempValue);
                    break;
                case "pressure_value":
                    tempValue = instance.toLocalizedPressure(tempValue);
                    break;
                case "wind_speed_value":
                    tempValue = instance.toLocalizedWindSpeed(tempValue);
                    break;
            }
            returnValues.add(tempValue);
        }
        cursor.close();

        return returnValues;
    }

    /**
     * Builds chart line sets from the table's window. X is a step index, rows more than 5 % past
     * one step apart start a new set, and mTimeValues is rebuilt to label each X. Returns null
     * before run() has opened the database, and an empty list when no row falls in the window.
     */
    public List<ILineDataSet> getParameterDataSetList(String table) {
        if (mDbReadable == null) {
            return null;
        }

        // The map is replaced, not cleared, on every call, so a map obtained earlier through
        // getTimestampStrings keeps the previous labels; 130 is only the initial capacity.
        mTimeValues = new SparseArray<>(130);
        List<ILineDataSet> returnValues = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();

        long currTimeMillis = System.currentTimeMillis();

        String parameterName = getParameterColumnName(table);
        int timeStampSecondsInterval = getSecondsInterval(table);
        // One step in milliseconds is minutes * 1000, which is the window divided by 60. If a
        // tier's interval is 300 s, the step is 5 * 1000 = 5000 ms, matching the five-tick write
        // cadence of the 5m tables, so a full window holds about 60 steps.
        int timeStampMinutesInterval = timeStampSecondsInterval / 60;
        // The step arithmetic below expects rows in ascending timestamp order; the query adds no
        // ORDER BY. Column 0 is read as the timestamp and column 1 as the value, so the table
        // layout must put them first.
        String query = "SELECT * FROM " + table + " WHERE timestamp > " + String.valueOf(currTimeMillis - timeStampSecondsInterval * (long) 1000);
        Cursor cursor = mDbReadable.rawQuery(query, null);
        Entry tempEntry;
        float tempParameterValue;
        long timestamp;
        float xIndex = -1;
        if (cursor.getCount() > 0) {
            // Peeks at the first row to seed timestampPrev one step earlier, then moves back
            // before the first row so the loop below still visits it.
            cursor.moveToNext();
            long timestampPrev = cursor.getLong(0) - (long) timeStampMinutesInterval * (long) 1000;
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                timestamp = cursor.getLong(0);
                tempParameterValue = cursor.getFloat(1);
                // X is a step index, not time: each row advances by the number of whole steps
                // since the previous row. With xIndex starting at -1 and the seed one step
                // back, the first row lands at X = 0; a 3-step gap jumps X by 3.
                xIndex += Math.round((timestamp - timestampPrev) / (float) (timeStampMinutesInterval * 1000));
                // The 5 % tolerance absorbs tick jitter: with a 1000 ms step, rows 1040 ms apart
                // stay in one set, while rows 1100 ms apart split it. X has already jumped by the
                // gap's step count, so the new set starts at the right index.
                if (timestamp - timestampPrev > (float) (timeStampMinutesInterval * 1000) * 1.05f) { // Check for gap in data (more than "timeStampMinutesInterval * 1000" milliseconds in gap with 5 % tolerance)
                    // If gap found: create new LineDataSet first for data before gap, and continue filling new LineDataSet with data after gap
                    if (entries.size() > 0) {
                        // MPAndroidChart line data sets expect entries sorted by X, and
                        // EntryXComparator provides that order.
                        Collections.sort(entries, new EntryXComparator());
                        returnValues.add(new LineDataSet(entries, "Label"));
                        entries = new ArrayList<>();
                    }
                }

                // Humidity and wind direction fall to the default case and are charted as stored.
                switch (parameterName) {
                    case "temperature_value":
                        tempEntry = new Entry(xIndex, instance.toLocalizedTemperature(tempParameterValue));
                        break;
                    case "pressure_value":
                        tempEntry = new Entry(xIndex, instance.toLocalizedPressure(tempParameterValue));
                        break;
                    case "wind_speed_value":
                        tempEntry = new Entry(xIndex, instance.toLocalizedWindSpeed(tempParameterValue));
                        break;
                    default:
                        tempEntry = new Entry(xIndex, tempParameterValue);
                }
                // Put formatted timestamp string to SparseArray table
                mTimeValues.put((int) xIndex, getTimestampString(timestamp));

                // Two rows less than half a step apart round to the same X: 400 ms apart with a
                // 1000 ms step adds 0. In that case the first row's value is kept.
                if (!hasSuchElement(tempEntry, entries)) {  // To prevent adding duplicated entries into "entries" list
                    entries.add(tempEntry);
                }
                // Advancing timestampPrev on every row makes each step count and gap check
                // relative to the preceding row, not to the first.
                timestampPrev = timestamp;
            }

            if (entries.size() > 0) {
                Collections.sort(entries, new EntryXComparator());
                returnValues.add(new LineDataSet(entries, "Label")); // add remaining part
            }
        }

        // Fill missing time values for the chart's X axis
        if (mTimeValues.size() > 1) {
            // Each missing key gets the previous label plus one step. Every put grows size() by
            // one, so the loop still reaches the largest key: keys {0, 1, 4} give size 3, filling
            // 2 and 3 raises it to 5, and the loop ends after 4. Key 0 is present because the
            // first row lands at X = 0.
            String timeStringPrev = mTimeValues.get(0);
            for (int i = 0; i < mTimeValues.size(); i++) {
                if (mTimeValues.get(i) == null) {
                    // This round-trips through getTimestampLong: "12:00:00" plus a 1000 ms step
                    // becomes "12:00:01".
                    mTimeValues.put(i, getTimestampString(getTimestampLong(timeStringPrev) + (long) timeStampMinutesInterval * (long) 1000));
                }
                timeStringPrev = mTimeValues.get(i);
            }
        }

        cursor.close();

        return returnValues;
    }

    /**
     * Maps a table name to its value column; any unlisted name falls back to temperature_value.
     */
    private String getParameterColumnName(String table) {
        String columnName;
        switch (table) {
            case "table_temperature_1m":
            case "table_temperature_5m":
            case "table_temperature_10m":
            case "table_temperature_30m":
            case "table_temperature_1h":
            case "table_temperature_5h":
            case "table_temperature_24h":
                columnName = "temperature_value";
                break;
            case "table_pressure_1m":
            case "table_pressure_5m":
            case "table_pressure_10m":
            case "table_pressure_30m":
            case "table_pressure_1h":
            case "table_pressure_5h":
            case "table_pressure_24h":
                columnName = "pressure_value";
                break;
            case "table_humidity_1m":
            case "table_humidity_5m":
            case "table_humidity_10m":
            case "table_humidity_30m":
            case "table_humidity_1h":
            case "table_humidity_5h":
            case "table_humidity_24h":
                columnName = "humidity_value";
                break;
            case "table_wind_speed_1m":
            case "table_wind_speed_5m":
            case "table_wind_speed_10m":
            case "table_wind_speed_30m":
            case "table_wind_speed_1h":
            case "table_wind_speed_5h":
            case "table_wind_speed_24h":
                columnName = "wind_speed_value";
                break;
            case "table_wind_direction_1m":
            case "table_wind_direction_5m":
            case "table_wind_direction_10m":
            case "table_wind_direction_30m":
            case "table_wind_direction_1h":
            case "table_wind_direction_5h":
            case "table_wind_direction_24h":
                columnName = "wind_direction_value";
                break;
            default:
                columnName = "temperature_value";
                break;
        }
        return columnName;
    }

    /**
     * Returns the tier's window in seconds from DatabaseContract, falling back to the 1m interval
     * for an unlisted name. The window bounds the reader queries, and divided by 60 it gives the
     * chart step.
     */
    private int getSecondsInterval(String table) {
        int secondsInterval;
        switch (table) {
            case "table_temperature_1m":
            case "table_pressure_1m":
            case "table_humidity_1m":
            case "table_wind_speed_1m":
            case "table_wind_direction_1m":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_1M;
                break;
            case "table_temperature_5m":
            case "table_pressure_5m":
            case "table_humidity_5m":
            case "table_wind_speed_5m":
            case "table_wind_direction_5m":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_5M;
                break;
            case "table_temperature_10m":
            case "table_pressure_10m":
            case "table_humidity_10m":
            case "table_wind_speed_10m":
            case "table_wind_direction_10m":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_10M;
                break;
            case "table_temperature_30m":
            case "table_pressure_30m":
            case "table_humidity_30m":
            case "table_wind_speed_30m":
            case "table_wind_direction_30m":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_30M;
                break;
            case "table_temperature_1h":
            case "table_pressure_1h":
            case "table_humidity_1h":
            case "table_wind_speed_1h":
            case "table_wind_direction_1h":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_1H;
                break;
            case "table_temperature_5h":
            case "table_pressure_5h":
            case "table_humidity_5h":
            case "table_wind_speed_5h":
            case "table_wind_direction_5h":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_5H;
                break;
            case "table_temperature_24h":
            case "table_pressure_24h":
            case "table_humidity_24h":
            case "table_wind_speed_24h":
            case "table_wind_direction_24h":
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_24H;
                break;
            default:
                secondsInterval = DatabaseContract.DatabaseEntry.TIME_INTERVAL_1M;
                break;
        }
        return secondsInterval;
    }

    /**
     * A linear scan comparing X exactly. It runs once per row, so building the sets is quadratic
     * in the row count.
     */
    private boolean hasSuchElement(Entry element, List<Entry> list) {
        for (Entry next : list) {
            if (next.getX() == element.getX()) {
                return true;
            }
        }
        return false;
    }

    // Method to retrieve Timestamp String SparseArray
    public SparseArray<String> getTimestampStrings() {
        return mTimeValues;
    }

    // Method which converts long timestamp value to it's String time representation (example: "20:57:53")
    public String getTimestampString(long timestampLong) {
        // Adds the zone offset in effect at that instant, daylight saving included, then keeps the
        // time of day modulo 24 h; e.g. 3,723,000 ms with offset 0 gives "01:02:03".
        Calendar mCalendar = Calendar.getInstance();
        timestampLong = timestampLong + (long) mCalendar.getTimeZone().getOffset(timestampLong);
        long second = (timestampLong / 1000) % 60;
        long minute = (timestampLong / (1000 * 60)) % 60;
        long hour = (timestampLong / (1000 * 60 * 60)) % 24;

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    // Method which converts timestamp String (example: "20:57:53") to it's long value timestamp representation
    public long getTimestampLong(String timestampString) {
        // Parses in the default time zone on the epoch date, so the result is milliseconds since 1
        // Jan 1970 UTC for that local time of day. getTimestampString adds that zone's offset at
        // the same instant back, which lets the two round-trip; input must match HH:mm:ss.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(timestampString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }
}
