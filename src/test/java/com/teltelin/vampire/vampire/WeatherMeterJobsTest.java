package com.teltelin.vampire.vampire;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.location.LocationListener;
import com.suke.widget.SwitchButton;
import com.teltelin.vampire.vampire.device.StandInDevice;
import com.teltelin.vampire.vampire.fragment.ChartsMeasureUnitSettings;
import com.teltelin.vampire.vampire.fragment.ChartsParameterSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static com.teltelin.vampire.vampire.AppRunner.f;
import static com.teltelin.vampire.vampire.AppRunner.i;
import static com.teltelin.vampire.vampire.AppRunner.info;
import static com.teltelin.vampire.vampire.AppRunner.openTab;
import static com.teltelin.vampire.vampire.AppRunner.screen;
import static com.teltelin.vampire.vampire.AppRunner.tapRow;
import static com.teltelin.vampire.vampire.AppRunner.text;
import static com.teltelin.vampire.vampire.AppRunner.vampire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather-meter jobs as a user runs them, from the launcher, connected to the device
 * stand-in advertising a Windmaster Calypso (a plain Windmaster where they differ): the live
 * dashboard, the wind rose, a temperature measurement, the charts and the history behind them,
 * the units, LED, radio channel and measure timer, true north, device info and disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherMeterJobsTest {
    /**
     * Set by each test once the app is started; it stays null when a test stops before starting,
     * which tearDown checks.
     */
    private AppRunner.Session session;

    @After
    public void tearDown() throws InterruptedException {
        if (session != null) {
            // The history is recorded while the device is connected: the connection ends first.
            session.device.disconnect();
            // Waits up to 2 s for the app to see the disconnect; the result is not checked, so a
            // slow disconnect still lets the session close.
            AppRunner.runUntil(() -> !vampire().isConnected(), 2000);
            session.close();
        }
    }

    // --- helpers: what a user taps and sees ---

    private MainActivity activity() {
        return session.activity;
    }

    private StandInDevice device() {
        return session.device;
    }

    private boolean shows(int id, String expected) throws InterruptedException {
        return AppRunner.runUntil(() -> expected.equals(text(activity(), id)), 5000);
    }

    private void tap(View view) throws InterruptedException {
        view.performClick();
        // Gives the app 100 ms to act on the click before the next step reads the screen.
        AppRunner.run(100);
    }

    private void tap(int id) throws InterruptedException {
        tap(activity().findViewById(id));
    }

    /** The resource an arrow shows, 0 for none. */
    private static int arrow(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Compares the drawable by the resource id it was created from, read through its
        // Robolectric shadow, since the drawable objects themselves cannot be compared.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Taps the Settings tab and returns the screen it shows. */
    private Fragment openSettings() throws InterruptedException {
        // Tab index 1 is Settings; index 0, used in the units test, is the dashboard.
        openTab(activity(), 1, 100);
        return screen(activity());
    }

    private View row(int titleId) {
        // Looks the row up by its title text on the screen now shown; the tests expect null when
        // no row has that title.
        return AppRunner.row(screen(activity()), activity().getString(titleId));
    }

    /** A tap on the wheel, the given number of rows below (negative: above) its middle. */
    private void tapWheel(View wheel, int rows) throws InterruptedException {
        // Each wheel row is taken as 40 dp, scaled to pixels by the density: at density 2, rows =
        // -1 taps 80 px above the middle.
        float y = wheel.getHeight() / 2f + rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Down and up at the same x and y, 50 ms apart, make a tap without movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        AppRunner.run(100);
    }

    /** Waits until the device holds the bytes the app last wrote to it. */
    private boolean written(String code, byte[] bytes) throws InterruptedException {
        return AppRunner.runUntil(() -> {
            // getLastWritten is null until the app has written that characteristic; the wait
            // succeeds only once the latest write matches byte for byte.
            byte[] last = device().getLastWritten(code);
            return last != null && Arrays.equals(bytes, last);
        }, 5000);
    }

    // --- the live dashboard ---

    @Test
    public void dashboardShowsTheReadingsIconsAndTogglesDirectionUnits() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        MainActivity activity = activity();

        assertEquals("18.5", text(activity(), R.id.tvAtmosphereTemperature));
        assertEquals(activity.getString(R.string.meteostation_new_title_temperature) + ", "
                + vampire().getTemperatureLocalizationString(), text(activity(), R.id.titleTemperature));
        assertEquals("62", text(activity(), R.id.tvAtmosphereHumidity));
        assertEquals("4.2", text(activity(), R.id.tvCurrentWindSpeed));
        assertEquals("270", text(activity(), R.id.tvCurrentWindDirection));
        assertEquals("75%", text(activity(), R.id.batteryLevelTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ledIcon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rfIcon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fanIcon).getVisibility());
        RSSIView signal = activity.findViewById(R.id.rssiView);
        assertTrue(AppRunner.runUntil(() -> signal.rssiLevel == 3, 3000));

        // The one-minute extremes come from the recorded history.
        assertTrue(shows(R.id.tvCurrentWindSpeedMax, "4.2"));
        assertEquals("4.2", text(activity(), R.id.tvCurrentWindSpeedMin));

        // The device turns its fan on and the wind gets stronger.
        device().setRssi(-80);
        // A one-byte status of 0x02 is what the app reads as the fan running, as the fan icon
        // turning visible below confirms.
        device().setValue(VampireUuids.DOOR_FAN_STATUS_UUID, i(0x02, 1));
        device().setValue(VampireUuids.WIND_SPEED_UUID, f(6.3f));
        assertTrue(shows(R.id.tvCurrentWindSpeedMax, "6.3"));
        assertEquals("6.3", text(activity(), R.id.tvCurrentWindSpeed));
        // The maximum rises to 6.3 while the minimum keeps 4.2 from the earlier reading, and the
        // maximum's arrow points up.
        assertEquals("4.2", text(activity(), R.id.tvCurrentWindSpeedMin));
        assertEquals(R.drawable.up_arrow_gray, arrow(activity.findViewById(R.id.imgvCurrentWindSpeedMaxChange)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fanIcon).getVisibility());
        // An RSSI of -80 must lower the bars from 3 to 1.
        assertTrue(AppRunner.runUntil(() -> signal.rssiLevel == 1, 3000));

        // A tap on the direction tile shows clock hours, a second one degrees again.
        tap(R.id.layoutCurWindDirection);
        // In clock hours each hour is 30 degrees: 270 reads as 09 : 00 and the effective 30 as 01
        // : 00.
        assertEquals("09 : 00", text(activity(), R.id.tvCurrentWindDirection));
        assertEquals("01 : 00", text(activity(), R.id.tvEffectiveWindDirection));
        assertEquals(activity.getString(R.string.meteostation_new_title_current_wind_direction),
                text(activity(), R.id.titleCurrentWindDirection));
        // Tapping the other tile also switches back, so one format setting serves both direction
        // tiles.
        tap(R.id.layoutEffWindDirection);
        assertEquals("270", text(activity(), R.id.tvCurrentWindDirection));
    }

    // --- the wind rose ---

    @Test
    public void windRoseSwitchesTimeFrameLegendAndCompassMode() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        MainActivity activity = activity();
        // Target mode: the effective wind is taken against the device (relative azimuth 30).
        assertTrue(shows(R.id.tvEffectiveWindDirection, "30"));
        assertEquals("4.2", text(activity(), R.id.tvEffectiveWindSpeed));
        assertEquals(activity.getString(R.string.meteostation_new_target_mode_title), text(activity(), R.id.tvWindRoseMode));

        tap(R.id.layout5Minutes);
        // All samples so far are the same reading, so switching the time frame to 5 or 20 minutes
        // leaves the effective values unchanged.
        assertEquals("30", text(activity(), R.id.tvEffectiveWindDirection));
        tap(R.id.layout20Minutes);
        assertEquals("4.2", text(activity(), R.id.tvEffectiveWindSpeed));
        tap(R.id.imgvWindRoseLegend);

        // Compass mode: against north (absolute azimuth 270), turning with the phone.
        tap(R.id.tvWindRoseMode);
        assertEquals(activity.getString(R.string.meteostation_new_compass_mode_title), text(activity(), R.id.tvWindRoseMode));
        assertEquals("270", text(activity(), R.id.tvEffectiveWindDirection));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvWindRoseRotationAngle).getVisibility());
        assertEquals("0°", text(activity(), R.id.tvWindRoseRotationAngle));
        // The phone turns to the east: the rose turns the other way.
        AppRunner.run(500);
        SensorManager sensors = (SensorManager)
                activity.getSystemService(Context.SENSOR_SERVICE);
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{90f, 0f, 0f}).build();
        // Robolectric hands the orientation event straight to the registered listeners; a heading
        // of 90 turns the rose by 360 - 90 = 270 degrees.
        shadowOf(sensors).sendSensorEventToListeners(event);
        AppRunner.run(100);
        assertEquals("270°", text(activity(), R.id.tvWindRoseRotationAngle));

        AppRunner.run(500);
        // The mode button switches back like the mode label does, and target mode shows 30 again.
        tap(R.id.imgvWindRoseModeButton);
        assertEquals(activity.getString(R.string.meteostation_new_target_mode_title), text(activity(), R.id.tvWindRoseMode));
        assertEquals("30", text(activity(), R.id.tvEffectiveWindDirection));
    }

    // --- a temperature measurement ---

    @Test
    public void longPressOnTemperatureStartsAMeasurement() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        assertTrue(activity().findViewById(R.id.layoutTemperature).performLongClick());
        // The phone buzzes briefly, and the device is told to measure.
        assertEquals(100, shadowOf((Vibrator) activity().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // A single byte 1 on the start-measurement characteristic is the command the device must
        // receive.
        assertTrue(written(VampireUuids.START_MEASUREMENT_UUID, new byte[]{1}));
        // A plain tap still opens the chart.
        tap(R.id.layoutTemperature);
        // Long press and tap are separate handlers on the same tile: the long press measures, the
        // tap opens the chart.
        assertNotNull(activity().findViewById(R.id.chart));
    }

    @Test
    public void plainWindmasterHasNoMeasurementNorTimer() throws Exception {
        // A plain Windmaster measures no temperature of its own and has no door or fan.
        Properties values = AppRunner.values("weathermeter");
        for (String code : new String[]{VampireUuids.CURRENT_TEMPERATURE_UUID, VampireUuids.MEASUREMENT_STATUS_UUID,
                VampireUuids.MEASUREMENT_INTERVAL_UUID, VampireUuids.DOOR_FAN_STATUS_UUID}) {
            values.remove(code);
        }
        // Its compass is not calibrated: the user is told so, once.
        values.setProperty(VampireUuids.SYSTEM_COMPASS_CALIB_STATUS, "i1:0");
        session = AppRunner.start("Windmaster", "C0:FF:EE:00:00:03", values);
        // The alert must already be showing when start returns; getLatestAlertDialog gives the
        // latest dialog Robolectric recorded.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals(activity().getString(R.string.meteostation_new_compass_calibration_alert_title),
                shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertFalse(alert.isShowing());

        // performLongClick returns false when no handler consumes the press, so here the long
        // press does nothing.
        assertFalse(activity().findViewById(R.id.layoutTemperature).performLongClick());
        openSettings();
        assertNull(row(R.string.settings_meteostation_temperature_measure_timer));
        assertNotNull(row(R.string.settings_meteostation_compass));
        // Waiting 500 ms first lets a late measurement write show up before asserting that none
        // was made.
        AppRunner.run(500);
        assertNull(device().getLastWritten(VampireUuids.START_MEASUREMENT_UUID));
    }

    // --- the charts ---

    private LineChart chart() {
        return activity().findViewById(R.id.chart);
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment fragment : activity().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Throws instead of returning null, so a missing screen fails with the type's name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Whether the axis spans the given range (the recorded values, padded). */
    private static boolean spans(YAxis axis, float min, float max) {
        // Compares within 0.01 because the padded bounds are computed in float.
        return Math.abs(axis.getAxisMinimum() - min) < 0.01f && Math.abs(axis.getAxisMaximum() - max) < 0.01f;
    }

    @Test
    public void tapOnTemperatureOpensItsChartWithScalesAndASecondGraph() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        MainActivity activity = activity();
        tap(R.id.layoutTemperature);
        assertNotNull(chart());
        assertEquals(activity.getString(R.string.meteostation_charts_temperature_label) + ", "
                + vampire().getTemperatureLocalizationString(), text(activity(), R.id.btnFirstGraph));

        // The recorded temperature (18.5 ± 1 for a flat line) against the left axis, padded by
        // 8 % and 5 % of the range of °C (-40..80).
        assertTrue(AppRunner.runUntil(() -> spans(chart().getAxisLeft(), 17.5f - 9.6f, 19.5f + 6f), 5000));
        // The right axis stays off until a second graph is chosen.
        assertFalse(chart().getAxisRight().isEnabled());
        // The time labels are set later in the same pass than the axes.
        assertTrue(AppRunner.runUntil(() -> String.valueOf(chart().getXAxis().getValueFormatter()
                .getFormattedValue(0f, chart().getXAxis())).matches("\\d\\d:\\d\\d:\\d\\d"), 5000));

        // A scale of 24 hours: its button is the pressed one.
        tap(R.id.btn24h);
        // The scale buttons are told apart by their background resource; tapping 1m afterwards
        // restores the minute scale the later checks expect.
        assertEquals(R.drawable.windmaster_charts_button_pressed,
                shadowOf(activity.findViewById(R.id.btn24h).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.windmaster_charts_button_default,
                shadowOf(activity.findViewById(R.id.btn1m).getBackground()).getCreatedFromResId());
        tap(R.id.btn1m);

        // The unit of the graph: Fahrenheit.
        tap(R.id.imgBtnChangeMeasureUnit);
        // Index 1 of the temperature unit list is taken as Fahrenheit, so the test depends on that
        // order.
        String fahrenheit = vampire().temperatureLocalizationArray.get(1);
        tap(AppRunner.row(fragment(ChartsMeasureUnitSettings.class), fahrenheit));
        activity.onBackPressed();
        AppRunner.run(100);
        assertEquals(activity.getString(R.string.meteostation_charts_temperature_label) + ", " + fahrenheit,
                text(activity(), R.id.btnFirstGraph));
        // 65.3 °F, padded by the range of °F (-40..176).
        assertTrue(AppRunner.runUntil(() -> spans(chart().getAxisLeft(), 64.3f - 17.28f, 66.3f + 10.8f), 5000));

        // Humidity as the second graph, on the right axis.
        tap(R.id.imgBtnSecondGraph);
        tap(AppRunner.row(fragment(ChartsParameterSettings.class),
                activity.getString(R.string.chart_parameter_settings_humidity)));
        activity.onBackPressed();
        AppRunner.run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSecondGraph).getVisibility());
        // 62 %, padded by 5 % of 0..100 on both sides.
        assertTrue(AppRunner.runUntil(() -> chart().getAxisRight().isEnabled()
                && spans(chart().getAxisRight(), 61f - 5f, 63f + 5f), 5000));

        // Back closes the charts.
        activity.onBackPressed();
        AppRunner.run(100);
        // Once the charts are closed the chart view has left the hierarchy and findViewById
        // returns null.
        assertNull(activity.findViewById(R.id.chart));
    }

    // --- the units ---

    @Test
    public void unitsChangeTheDashboardWithoutWritingToTheDevice() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        openSettings();
        tapRow(activity(), R.string.settings_meteostation_localization);
        tapRow(activity(), R.string.meteostation_localization_menu_temperature);
        String fahrenheit = vampire().temperatureLocalizationArray.get(1);
        View row = AppRunner.row(screen(activity()), fahrenheit);
        assertNotNull(row);
        tap(row);
        // The tapped row's checkmark shows at once, while the list is still open.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgCheckmark).getVisibility());

        // and the wind in km/h, back in the menu.
        activity().onBackPressed();
        AppRunner.run(100);
        tapRow(activity(), R.string.meteostation_localization_menu_wind_speed);
        String kmh = activity().getString(R.string.localization_wind_speed_array_km_h);
        tap(AppRunner.row(screen(activity()), kmh));

        openTab(activity(), 0, 100);
        assertEquals(activity().getString(R.string.meteostation_new_title_current_wind_speed) + ", " + kmh,
                text(activity(), R.id.titleCurrentWindSpeed));
        // 4.2 m/s is 15.12 km/h, shown with one decimal as 15.1; the maximum and the effective
        // speed convert the same way.
        assertEquals("15.1", text(activity(), R.id.tvCurrentWindSpeed));
        assertEquals("15.1", text(activity(), R.id.tvCurrentWindSpeedMax));
        assertEquals("15.1", text(activity(), R.id.tvEffectiveWindSpeed));
        assertEquals(activity().getString(R.string.meteostation_new_title_temperature) + ", " + fahrenheit,
                text(activity(), R.id.titleTemperature));
        assertEquals("65.3", text(activity(), R.id.tvAtmosphereTemperature));
        assertTrue(AppRunner.runUntil(() -> "0.0".equals(text(activity(), R.id.tvTemperatureChange)), 3000));
        // Units are a phone-side setting: the device's localization characteristics must never be
        // written.
        assertNull(device().getLastWritten(VampireUuids.LOCALIZATION_TEMPERATURE));
        assertNull(device().getLastWritten(VampireUuids.LOCALIZATION_WIND_SPEED));
    }

    // --- LED, radio channel, measure timer ---

    @Test
    public void ledRadioChannelAndTimerAreWrittenToTheDevice() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        MainActivity activity = activity();
        openSettings();

        // LED off.
        SwitchButton led = row(R.string.settings_meteostation_led).findViewById(R.id.switchButton);
        tap(led);
        // Switching the LED off writes a single zero byte.
        assertTrue(written(VampireUuids.SYSTEM_LED_ENABLE, new byte[]{0}));

        // Radio off, then the frequency offset: Apply without a change writes nothing.
        tapRow(activity(), R.string.settings_meteostation_telemetry_radio_channel);
        SwitchButton radio = row(R.string.telemetry_radio_channel_settings_text).findViewById(R.id.switchButton);
        tap(radio);
        assertTrue(written(VampireUuids.SYSTEM_RF_ENABLE, new byte[]{0}));
        View offsetRow = row(R.string.telemetry_radio_channel_settings_frequency_offset);
        assertEquals("0 " + activity.getString(R.string.telemetry_radio_channel_settings_frequency_unit), info(offsetRow));
        tap(offsetRow);
        View apply = screen(activity()).getView().findViewById(R.id.tvApply);
        // Apply stays hidden until the wheel value changes; tapping it anyway must write nothing.
        assertNotEquals(View.VISIBLE, apply.getVisibility());
        tap(apply);
        AppRunner.run(300);
        // After 300 ms there is still no offset write, so an unchanged value is never sent.
        assertNull(device().getLastWritten(VampireUuids.SYSTEM_RF_FREQ_OFFSET));

        tap(row(R.string.telemetry_radio_channel_settings_frequency_offset));
        tapWheel(screen(activity()).getView().findViewById(R.id.wheelPicker), -1);
        tap(screen(activity()).getView().findViewById(R.id.tvApply));
        // One row up gives -1, written as two bytes 0xFF 0xFF, the 16-bit two's complement of -1.
        assertTrue(written(VampireUuids.SYSTEM_RF_FREQ_OFFSET, new byte[]{(byte) 0xFF, (byte) 0xFF}));
        assertEquals("-1 " + activity.getString(R.string.telemetry_radio_channel_settings_frequency_unit),
                info(row(R.string.telemetry_radio_channel_settings_frequency_offset)));

        // The measure timer, from 10 to 11 minutes.
        activity.onBackPressed();
        AppRunner.run(100);
        View timer = row(R.string.settings_meteostation_temperature_measure_timer);
        assertEquals("10 " + activity.getString(R.string.settings_meteostation_temperature_measure_timer_unit), info(timer));
        tap(timer);
        tapWheel(screen(activity()).getView().findViewById(R.id.wheelPicker), 1);
        tap(screen(activity()).getView().findViewById(R.id.tvApply));
        // One row down raises the timer from 10 to 11 minutes, written as the single byte 11.
        assertTrue(written(VampireUuids.MEASUREMENT_INTERVAL_UUID, new byte[]{11}));
        assertEquals("11 " + activity.getString(R.string.settings_meteostation_temperature_measure_timer_unit),
                info(row(R.string.settings_meteostation_temperature_measure_timer)));
    }

    // --- true north ---

    /** The phone's location as the fused location client hands it to the app. */
    private void phoneIsAt(double latitude, double longitude) throws Exception {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The listener field is private, so reflection hands it the location directly; renaming
        // the field breaks this helper.
        Field listener = MainActivity.class.getDeclaredField("mLocationListener");
        listener.setAccessible(true);
        ((LocationListener) listener.get(activity())).onLocationChanged(location);
    }

    private static int declination(double latitude, double longitude) {
        // Computes the declination with the platform's geomagnetic model at sea level and the
        // current time, rounded to whole degrees.
        return Math.round(new GeomagneticField((float) latitude, (float) longitude, 0,
                System.currentTimeMillis()).getDeclination());
    }

    @Test
    public void trueNorthShiftsTheWindByTheDeclinationOfThePhonesPlace() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        phoneIsAt(55.75, 37.625);
        int declination = declination(55.75, 37.625);
        // A declination of 0 would leave the shift invisible, so the chosen place must have one.
        assertTrue(declination != 0);
        openSettings();
        tapRow(activity(), R.string.settings_meteostation_compass);
        LinearLayout list = screen(activity()).getView().findViewById(R.id.listFrame);
        // The last line of the compass list names the declination and the place it was computed
        // for, with six decimals.
        TextView line = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tvText);
        assertTrue(line.getText().toString(), line.getText().toString().startsWith(
                activity().getString(R.string.compass_settings_magnetic_declination)));
        assertTrue(line.getText().toString().endsWith("55.750000, 37.625000"));

        tap(row(R.string.compass_settings_true_north_title).findViewById(R.id.switchButton));
        assertTrue(vampire().getTrueNorthEnabled());
        // Magnetic 270 becomes true 270 minus the declination.
        assertTrue(shows(R.id.tvCurrentWindDirection, String.valueOf(270 - declination)));
        // and it stays so as the device keeps sending its magnetic azimuth
        AppRunner.run(2000);
        // Two more seconds of device updates check that each new magnetic azimuth is shifted too,
        // not only the first one.
        assertEquals(String.valueOf(270 - declination), text(activity(), R.id.tvCurrentWindDirection));
    }

    // --- device information and disconnect ---

    @Test
    public void informationShowsTheDeviceAndDisconnectAsksFirst() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        openSettings();
        tapRow(activity(), R.string.settings_meteostation_information);
        assertEquals("1.4", info(row(R.string.meteostation_device_info_firmware_revision)));
        assertEquals("WINDMASTER CALYPSO", info(row(R.string.meteostation_device_info_model_number)));
        assertEquals("000456", info(row(R.string.meteostation_device_info_serial_number)));
        activity().onBackPressed();
        AppRunner.run(100);

        String question = activity().getString(R.string.settings_disconnect_from_device) + "?";
        tapRow(activity(), R.string.settings_meteostation_disconnect);
        // The yes/no dialog is found by its tag, and its buttons are tapped through its view.
        View ask = ((DialogFragment) activity().getSupportFragmentManager()
                .findFragmentByTag("dialog yes no")).getView();
        assertEquals(question, ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        tap(ask.findViewById(R.id.btn_no));
        // No keeps the connection.
        assertTrue(device().isConnected());

        tapRow(activity(), R.string.settings_meteostation_disconnect);
        ask = ((DialogFragment) activity().getSupportFragmentManager()
                .findFragmentByTag("dialog yes no")).getView();
        tap(ask.findViewById(R.id.btn_yes));
        assertTrue(AppRunner.runUntil(() -> !device().isConnected(), 5000));
        // Yes ends the connection and finishes the activity.
        assertTrue(activity().isFinishing());
    }

    // --- rules: history decimation and retention ---

    private static List<Long> timestamps(SQLiteDatabase db, String table, long since) {
        List<Long> result = new ArrayList<>();
        // Only rows at or after since come back, oldest first, so rows seeded before the session
        // are left out when since is later than them.
        try (Cursor cursor = db.rawQuery("SELECT timestamp FROM " + table + " WHERE timestamp >= ? ORDER BY timestamp",
                new String[]{String.valueOf(since)})) {
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
        }
        return result;
    }

    private static void seed(SQLiteDatabase db, String table, long timestamp, float value) {
        ContentValues row = new ContentValues();
        row.put("timestamp", timestamp);
        // Only timestamp and temperature_value are set on the seeded row.
        row.put("temperature_value", value);
        db.insert(table, null, row);
    }

    @Test
    public void historyKeepsEveryNthSecondPerWindowAndDropsWhatIsOlder() throws Exception {
        // Rows left from an earlier session: some older than their table's window.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        // The seeds straddle each window: 61 s against 1 minute, 301 s against 5 minutes, 3601 s
        // against 1 hour and 86401 s against 24 hours must go, while 20 s in the 1m table and
        // 86000 s in the 24h table must stay.
        seed(db, "table_temperature_1m", now - 61_000, 10f);
        seed(db, "table_temperature_1m", now - 20_000, 20f);
        seed(db, "table_temperature_5m", now - 301_000, 10f);
        seed(db, "table_temperature_1h", now - 3_601_000, 10f);
        seed(db, "table_temperature_24h", now - 86_401_000, 10f);
        seed(db, "table_temperature_24h", now - 86_000_000, 20f);

        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        // Starting one millisecond after now leaves out every seeded row, all of which are older.
        long since = now + 1;
        // Seven seconds of recording yield at least five one-second rows, even with the delay
        // before the first readings.
        AppRunner.run(7000);
        // The chart of the last minute: the row from before, a gap, then the new ones.
        List<ILineDataSet> sets = activity().databaseControllerRunnable.getParameterDataSetList("table_temperature_1m");
        device().disconnect();
        AppRunner.run(1500);

        List<Long> seconds = timestamps(db, "table_temperature_1m", since);
        assertTrue(seconds.toString(), seconds.size() >= 5);
        for (int k = 1; k < seconds.size(); k++) {
            long step = seconds.get(k) - seconds.get(k - 1);
            // Consecutive rows are one second apart, with up to 99 ms of slack.
            assertTrue("step " + step, step >= 1000 && step < 1100);
        }
        String[] tables = {"table_temperature_5m", "table_temperature_10m", "table_temperature_30m",
                "table_temperature_1h", "table_temperature_5h", "table_temperature_24h"};
        int[] every = {5, 10, 30, 60, 300, 1440};
        // Recording starts at connection, the readings come a little later: the first second
        // recorded is tick `first` of the recording (tick 0 goes into every table).
        int first = (5 - seconds.indexOf(timestamps(db, "table_temperature_5m", since).get(0))) % 5;
        for (int t = 0; t < tables.length; t++) {
            List<Long> expected = new ArrayList<>();
            for (int k = 0; k < seconds.size(); k++) {
                // A second goes into a table when its tick is a multiple of that table's step,
                // e.g. every 60th tick for the 1h table.
                if ((first + k) % every[t] == 0) {
                    expected.add(seconds.get(k));
                }
            }
            assertEquals(tables[t], expected, timestamps(db, tables[t], since));
        }
        // Retention: what was older than its window is gone, the rest is kept.
        assertEquals(Collections.singletonList(now - 20_000), timestamps(db, "table_temperature_1m", 0).subList(0, 1));
        assertTrue(timestamps(db, "table_temperature_5m", 0).get(0) >= since);
        // Within seven seconds the 1h table gets a new row only if tick 0 was recorded, so it may
        // be empty.
        assertTrue(timestamps(db, "table_temperature_1h", 0).isEmpty() || timestamps(db, "table_temperature_1h", 0).get(0) >= since);
        // The 86000 s row is inside 24 hours and stays; the 86401 s one is gone.
        assertEquals(Long.valueOf(now - 86_000_000), timestamps(db, "table_temperature_24h", 0).get(0));
        helper.close();

        // The chart splits the line at the gap; its x counts seconds.
        assertEquals(2, sets.size());
        List<Entry> before = ((LineDataSet) sets.get(0)).getEntries();
        List<Entry> after = ((LineDataSet) sets.get(1)).getEntries();
        assertEquals(1, before.size());
        assertEquals(0f, before.get(0).getX(), 0f);
        assertEquals(20f, before.get(0).getY(), 0f);
        assertEquals(18.5f, after.get(0).getY(), 0.001f);
        // x counts seconds from the oldest point, so the seeded row sits at 0 and the first new
        // row at the gap rounded to whole seconds.
        assertEquals(Math.round((seconds.get(0) - (now - 20_000)) / 1000f), after.get(0).getX(), 0f);
        // Consecutive new rows are one x apart.
        assertEquals(after.get(0).getX() + 1, after.get(1).getX(), 0f);
    }

    // --- rules: trend arrows ---

    @Test
    public void trendArrowsShowTheRoundedChangeSinceTheLastReading() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        MainActivity activity = activity();

        device().setValue(VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, f(19.0f));
        device().setValue(VampireUuids.ATMOSPHERE_PRESSURE_UUID, f(1008.2f));
        device().setValue(VampireUuids.ATMOSPHERE_HUMIDITY_UUID, i(65, 1));
        assertTrue(shows(R.id.tvAtmosphereTemperature, "19.0"));
        // 18.5 to 19.0 shows 0.5 up, the pressure 0.8 lower shows a down arrow, and humidity 62 to
        // 65 shows 3.0 up.
        assertEquals("0.5", text(activity(), R.id.tvTemperatureChange));
        assertEquals(R.drawable.up_arrow_gray, arrow(activity.findViewById(R.id.imgvTemperatureChange)));
        assertTrue(shows(R.id.tvAtmospherePressure, "1008.2"));
        assertEquals("0.8", text(activity(), R.id.tvPressureChange));
        assertEquals(R.drawable.down_arrow_gray, arrow(activity.findViewById(R.id.imgvPressureChange)));
        assertTrue(shows(R.id.tvAtmosphereHumidity, "65"));
        assertEquals("3.0", text(activity(), R.id.tvHumidityChange));
        assertEquals(R.drawable.up_arrow_gray, arrow(activity.findViewById(R.id.imgvHumidityChange)));

        // A change under 0.05 is no change: no arrow.
        device().setValue(VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, f(19.04f));
        // Waits on the stored value, not the text, since 19.04 is still shown as 19.0.
        assertTrue(AppRunner.runUntil(() -> vampire().getTemperature() > 19.01f, 5000));
        AppRunner.run(50);
        assertEquals("0.0", text(activity(), R.id.tvTemperatureChange));
        // A change of 0.04 rounds to 0.0 and leaves the arrow without a drawable.
        assertEquals(0, arrow(activity.findViewById(R.id.imgvTemperatureChange)));

        // The minimum of the last minute goes down with a calmer reading.
        assertTrue(shows(R.id.tvCurrentWindSpeedMin, "4.2"));
        device().setValue(VampireUuids.WIND_SPEED_UUID, f(2.5f));
        assertTrue(shows(R.id.tvCurrentWindSpeedMin, "2.5"));
        // The minimum drops to 2.5 with a down arrow, while the maximum stays 4.2 with no arrow.
        assertEquals(R.drawable.down_arrow_gray, arrow(activity.findViewById(R.id.imgvCurrentWindSpeedMinChange)));
        assertEquals("4.2", text(activity(), R.id.tvCurrentWindSpeedMax));
        assertEquals(0, arrow(activity.findViewById(R.id.imgvCurrentWindSpeedMaxChange)));
    }

    // --- rules: effective wind ---

    @Test
    public void effectiveWindIsTheMeanSpeedOfTheMostFrequentSector() throws Exception {
        // Calm until the samples below: calm readings fall into no sector.
        Properties values = AppRunner.values("weathermeter");
        // A speed of 0 keeps the starting readings out of every sector, so only the samples added
        // below count.
        values.setProperty(VampireUuids.WIND_SPEED_UUID, "f:0");
        values.setProperty(VampireUuids.WIND_AZIMUTH_UUID, "i2:180");
        values.setProperty(VampireUuids.WIND_AZIMUTH_REL_UUID, "i2:180");
        session = AppRunner.start("Windmaster Calypso", "C0:FF:EE:00:00:02", values);
        // "--" shows while no sector holds data.
        assertEquals("--", text(activity(), R.id.tvEffectiveWindDirection));
        // The rose control is private; reflection lets the test feed samples to it directly.
        Field field = MainActivity.class.getDeclaredField("mWindRoseControl");
        field.setAccessible(true);
        WindRoseControl windRose = (WindRoseControl) field.get(activity());

        // 355 and 5 share the sector around 0.
        windRose.addWindData(4.0f, 100, 355);
        // Sectors are 15 degrees wide: 355 and 5 both fall in the one centred on 0, with mean
        // speed (4 + 6) / 2 = 5.0.
        windRose.addWindData(6.0f, 100, 5);
        assertEquals("0", text(activity(), R.id.tvEffectiveWindDirection));
        assertEquals("5.0", text(activity(), R.id.tvEffectiveWindSpeed));
        // 8 and 22 are the sector around 15; a tie keeps the lower sector.
        windRose.addWindData(9.0f, 100, 22);
        windRose.addWindData(3.0f, 100, 8);
        // 8 and 22 fall in the sector centred on 15, so each of the two sectors holds two samples,
        // and the tie keeps 0.
        assertEquals("0", text(activity(), R.id.tvEffectiveWindDirection));
        assertEquals("5.0", text(activity(), R.id.tvEffectiveWindSpeed));
        windRose.addWindData(1.5f, 100, 15);
        // A third sample makes 15 the most frequent sector: (9 + 3 + 1.5) / 3 = 4.5.
        assertEquals("15", text(activity(), R.id.tvEffectiveWindDirection));
        assertEquals("4.5", text(activity(), R.id.tvEffectiveWindSpeed));

        // Compass mode takes the azimuth against north: all at 100, the sector around 105.
        tap(R.id.imgvWindRoseModeButton);
        // All five samples have absolute azimuth 100, inside the sector 97.5..112.5 around 105;
        // their mean is (4 + 6 + 9 + 3 + 1.5) / 5 = 4.7.
        assertEquals("105", text(activity(), R.id.tvEffectiveWindDirection));
        assertEquals("4.7", text(activity(), R.id.tvEffectiveWindSpeed));
    }

    // --- rules: the declination shift ---

    @Test
    public void trueNorthTurnsAzimuthsAcrossNorthAndBack() throws Exception {
        Properties values = AppRunner.values("weathermeter");
        // An azimuth of 3 lies just east of north, so the declination shift crosses 0.
        values.setProperty(VampireUuids.WIND_AZIMUTH_UUID, "i2:3");
        session = AppRunner.start("Windmaster Calypso", "C0:FF:EE:00:00:02", values);
        // East declination (about +12): 3 turns to the west of north.
        phoneIsAt(55.75, 37.625);
        int east = declination(55.75, 37.625);
        assertTrue(east > 5);
        openSettings();
        tapRow(activity(), R.string.settings_meteostation_compass);
        SwitchButton trueNorth = row(R.string.compass_settings_true_north_title).findViewById(R.id.switchButton);
        tap(trueNorth);
        // 3 minus an east declination goes negative, and 360 brings it back into range, e.g. 3 -
        // 12 + 360 = 351.
        assertTrue(shows(R.id.tvCurrentWindDirection, String.valueOf(3 - east + 360)));
        AppRunner.run(1500);
        assertEquals(String.valueOf(3 - east + 360), text(activity(), R.id.tvCurrentWindDirection));
        tap(trueNorth);
        // Switching true north off restores the raw magnetic 3.
        assertTrue(shows(R.id.tvCurrentWindDirection, "3"));

        // West declination (about -13): 355 turns to the east of north.
        phoneIsAt(40.75, -74.0);
        int west = declination(40.75, -74.0);
        assertTrue(west < -5);
        // i(355, 2) sets the azimuth as a two-byte int.
        device().setValue(VampireUuids.WIND_AZIMUTH_UUID, i(355, 2));
        assertTrue(shows(R.id.tvCurrentWindDirection, "355"));
        tap(trueNorth);
        // 355 minus a west (negative) declination exceeds 359, and subtracting 360 wraps it, e.g.
        // 355 + 13 - 360 = 8.
        assertTrue(shows(R.id.tvCurrentWindDirection, String.valueOf(355 - west - 360)));
        AppRunner.run(1500);
        assertEquals(String.valueOf(355 - west - 360), text(activity(), R.id.tvCurrentWindDirection));
    }
}
