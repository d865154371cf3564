package com.teltelin.vampire.vampire;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.teltelin.vampire.vampire.fragment.MeteostationMenu;
import com.teltelin.vampire.vampire.fragment.PickerMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Properties;

import static com.teltelin.vampire.vampire.AppRunner.assertWritten;
import static com.teltelin.vampire.vampire.AppRunner.f;
import static com.teltelin.vampire.vampire.AppRunner.i;
import static com.teltelin.vampire.vampire.AppRunner.openTab;
import static com.teltelin.vampire.vampire.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sight's main screens and the corrections tab, run as a user runs them: from the launcher,
 * connected to the device stand-in (values of start/sight.properties), with touches on the real
 * views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SightJobsTest {

    private AppRunner.Session session;

    @After
    public void tearDown() {
        AppRunner.leave(session);
    }

    // ---- helpers: what a finger does ----

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses at (x0, y0), moves slowly to (x1, y1), holds still and lifts. */
    private static void drag(View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x0, y0, down, down);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down, down + 30 * i);
        }
        touch(view, MotionEvent.ACTION_MOVE, x1, y1, down, down + 600);
        touch(view, MotionEvent.ACTION_UP, x1, y1, down, down + 610);
        AppRunner.run(20);
    }

    private static void doubleTap(View view) throws InterruptedException {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down, down + 50);
        touch(view, MotionEvent.ACTION_DOWN, x, y, down + 120, down + 120);
        touch(view, MotionEvent.ACTION_UP, x, y, down + 120, down + 170);
    }

    /** Scrolls a wheel by whole rows (positive: to higher values) and lets it settle. */
    private static void scrollWheel(View wheel, int rows) throws InterruptedException {
        View scroll = wheel.findViewById(R.id.customScrollView);
        float row = 35 * scroll.getResources().getDisplayMetrics().density;
        float x = scroll.getWidth() / 2f;
        float y = scroll.getHeight() / 2f;
        drag(scroll, x, y + rows * row / 2, x, y - rows * row / 2);
        AppRunner.run(1500);
    }

    private void notifyDevice(String code, byte[] value) throws InterruptedException {
        assertTrue("the app does not listen to " + code, session.device.notify(code, value));
        session.device.awaitIdle();
        AppRunner.run(200);
    }

    /** Taps the settings row whose title is the given string. */
    private static void tapRow(View root, int title) throws InterruptedException {
        String name = root.getResources().getString(title);
        View row = findRow(root, name);
        assertTrue("no row " + name, row != null);
        row.performClick();
        AppRunner.run(300);
    }

    private static View findRow(View view, String name) {
        TextView title = view.findViewById(R.id.tvName);
        if (view.hasOnClickListeners() && title != null && name.equals(title.getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                View found = findRow(group.getChildAt(k), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the edit dialog shown under the tag and presses its apply button. */
    private void answerDialog(String tag, String value) throws InterruptedException {
        Fragment dialog = session.activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("no dialog " + tag, dialog != null && dialog.getView() != null);
        ((TextView) dialog.getView().findViewById(R.id.et_input)).setText(value);
        dialog.getView().findViewById(R.id.btn_apply).performClick();
        AppRunner.run(300);
    }

    private Fragment fragmentIn(int container) {
        return session.activity.getSupportFragmentManager().findFragmentById(container);
    }

    // ---- the jobs ----

    /** The firing solution in the chosen units, its arrows, and the remote meteostation. */
    @Test
    public void firingSolutionFollowsTheDeviceAndTheUnits() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        View page = session.activity.m1stFragment.getView();

        assertEquals("1.20", text(page, R.id.textTargetElevation));
        assertEquals("mil", text(page, R.id.textTargetElevationUnit));
        assertEquals("12", text(page, R.id.textCorrectionElevation));
        assertEquals("0.30", text(page, R.id.textTargetWindage));
        assertEquals("3", text(page, R.id.textCorrectionWindage));

        // The device switches to centimetres: 1.2 mil at 300 m is 36 cm, 0.3 mil is 9 cm.
        notifyDevice(VampireUuids.LOCALIZATION_OFFSET_MAIN, i(Vampire.OFFSET_DIMENSION_CM, 1));
        assertEquals("36.0", text(page, R.id.textTargetElevation));
        assertEquals("cm", text(page, R.id.textTargetElevationUnit));
        assertEquals("9.0", text(page, R.id.textTargetWindage));
        assertEquals("3", text(page, R.id.textCorrectionWindage));

        // A hold-under turns the elevation arrow round and shows the magnitude.
        notifyDevice(VampireUuids.RANGE_TARGET_ELEVATION_UUID, f(-0.5f));
        assertEquals("15.0", text(page, R.id.textTargetElevation));
        assertEquals(270f, page.findViewById(R.id.elevationImageView).getRotation(), 0f);

        // A linked meteostation shows its wind here; a double tap opens its panel.
        notifyDevice(VampireUuids.METEOSTATION_STATUS_UUID, i(1, 1));
        notifyDevice(VampireUuids.METEOSTATION_TEMPERATURE_UUID, f(21.4f));
        notifyDevice(VampireUuids.METEOSTATION_WIND_SPEED_UUID, f(4.5f));
        notifyDevice(VampireUuids.METEOSTATION_WIND_AZIMUTH_UUID, i(270, 2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.windParameters).getVisibility());
        assertEquals("270°", text(page, R.id.tvWindAzimuth));
        doubleTap(page.findViewById(R.id.meteostationPanel));
        AppRunner.run(300);
        Fragment panel = fragmentIn(R.id.firstTabNew);
        assertTrue(String.valueOf(panel), panel instanceof MeteostationMenu);
        View menu = panel.getView();
        assertEquals("21 °C", text(menu, R.id.tvTemperature));
        assertEquals("4.5 m/s", text(menu, R.id.tvWindSpeed));
        menu.findViewById(R.id.btnClose).performClick();
        AppRunner.run(300);
        assertFalse(fragmentIn(R.id.firstTabNew) instanceof MeteostationMenu);
    }

    /** The atmosphere wheels and auto toggles on the second upper page. */
    @Test
    public void atmosphereWheelWritesAndShowsTheValue() throws Exception {
        session = AppRunner.startSight("Vampire Solo");
        View page = secondUpperPage();

        scrollWheel(page.findViewById(R.id.temperaturePicker), 2);
        assertWritten(session.device, VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, f(17f));
        assertEquals("17 °C", ((TextView) session.activity.findViewById(R.id.tvAtmosphereTemperature)).getText().toString());

        page.findViewById(R.id.humidityImageView).performClick();
        assertWritten(session.device, VampireUuids.ATMOSPHERE_AUTO_UUID, new byte[]{0, 0, 1, 0});

        // Parameters › Atmosphere › Humidity: 150 % is more than there is, the dialog holds it to 100.
        openTab(session.activity, 3, 300);
        tapRow(fragmentIn(R.id.mFrame).getView(), R.string.parameters_atmosphere);
        View atmosphere = fragmentIn(R.id.mFrame).getView();
        tapRow(atmosphere, R.string.chart_parameter_settings_humidity);
        answerDialog("atmosphere", "150");
        assertWritten(session.device, VampireUuids.ATMOSPHERE_HUMIDITY_UUID, new byte[]{100});
        assertEquals("100%", text(findRow(atmosphere, atmosphere.getResources().getString(
                R.string.chart_parameter_settings_humidity)), R.id.textInfo));
    }

    /** Swipes the upper pager to its second page (the atmosphere wheels) and returns it. */
    private View secondUpperPage() throws InterruptedException {
        ViewPager pager = session.activity.findViewById(R.id.viewpager1);
        drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.1f, pager.getHeight() / 2f);
        AppRunner.run(500);
        assertEquals(1, pager.getCurrentItem());
        return session.activity.m2ndFragment.getView();
    }

    /** The atmosphere wheels in °F and hPa: the screen shows the wheel's value, the device gets °C and mmHg. */
    @Test
    public void atmosphereWheelsShowTheUsersUnits() throws Exception {
        Properties values = AppRunner.values("sight");
        values.setProperty(VampireUuids.LOCALIZATION_TEMPERATURE, "i1:" + Vampire.TEMPERATURE_DIMENSION_F);
        values.setProperty(VampireUuids.LOCALIZATION_ATMOSPHERE_PRESSURE, "i1:" + Vampire.PRESSURE_DIMENSION_HPA);
        // 1000 hPa.
        values.setProperty(VampireUuids.ATMOSPHERE_PRESSURE_UUID, "f:750.0638");
        session = AppRunner.start("Vampire Solo", "C0:FF:EE:00:00:01", values);
        View page = secondUpperPage();
        Vampire instance = AppRunner.vampire();

        scrollWheel(page.findViewById(R.id.pressurePicker), -6);
        assertWritten(session.device, VampireUuids.ATMOSPHERE_PRESSURE_UUID, f(instance.fromLocalizedPressure(994f)));
        assertEquals("994 hPa", text(session.activity, R.id.tvAtmospherePressure));

        // 15 °C is 59 °F.
        scrollWheel(page.findViewById(R.id.temperaturePicker), 2);
        assertWritten(session.device, VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, f(instance.fromLocalizedTemperature(61f)));
        assertEquals("61 °F", text(session.activity, R.id.tvAtmosphereTemperature));
    }

    /** The target distance wheel, and its keypad on a double tap (an out-of-range entry). */
    @Test
    public void targetDistanceFromTheWheelAndTheKeypad() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        View page = session.activity.m3rdFragment.getView();
        View wheel = page.findViewById(R.id.distancePicker);

        scrollWheel(wheel, 2);
        assertWritten(session.device, VampireUuids.RANGE_TARGET_DISTANCE_UUID, f(302f));
        assertEquals("302 m", ((TextView) session.activity.findViewById(R.id.textTargetDistance)).getText().toString());

        doubleTap(wheel.findViewById(R.id.customScrollView));
        AppRunner.run(300);
        Fragment keypad = fragmentIn(R.id.firstTabNew);
        assertTrue(String.valueOf(keypad), keypad instanceof PickerMenu);
        View keys = keypad.getView();
        // 9000 m is beyond the wheel's 2500 m: the keypad holds it to 2500.
        keys.findViewById(R.id.btn9).performClick();
        keys.findViewById(R.id.btnZero).performClick();
        keys.findViewById(R.id.btnZero).performClick();
        keys.findViewById(R.id.btnZero).performClick();
        assertEquals("9000", text(keys, R.id.tvValue));
        keys.findViewById(R.id.btnAccept).performClick();
        assertWritten(session.device, VampireUuids.RANGE_TARGET_DISTANCE_UUID, f(2500f));
        AppRunner.run(300);
        assertEquals("2500 m", ((TextView) session.activity.findViewById(R.id.textTargetDistance)).getText().toString());
        assertFalse(fragmentIn(R.id.firstTabNew) instanceof PickerMenu);
    }

    /** The wind speed wheel and the azimuth ring. */
    @Test
    public void windFromTheWheelAndTheRing() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        View page = session.activity.m3rdFragment.getView();

        scrollWheel(page.findViewById(R.id.windPicker), 3);
        assertWritten(session.device, VampireUuids.WIND_SPEED_UUID, f(3.3f));
        // A speed from the device moves the wheel: row 60 of 0.0, 0.1, ... 30.0.
        notifyDevice(VampireUuids.WIND_SPEED_UUID, f(6.0f));
        WheelPicker windWheel = page.findViewById(R.id.windPicker);
        View windScroll = windWheel.findViewById(R.id.customScrollView);
        AppRunner.runUntil(() -> windScroll.getScrollY() == 60 * windWheel.mItemHeight, 1000);
        assertEquals(60 * windWheel.mItemHeight, windScroll.getScrollY());

        // Drag along the ring from its top to its right-hand side: wind from 90° (heading 45).
        View ring = page.findViewById(R.id.skAzimuthControl);
        float cx = ring.getWidth() / 2f;
        float cy = ring.getHeight() / 2f;
        float radius = cx - Math.round(40f * ring.getResources().getDisplayMetrics().widthPixels / 1080f);
        drag(ring, cx, cy - radius, cx + radius, cy);
        assertWritten(session.device, VampireUuids.WIND_AZIMUTH_UUID, i(90 + 45, 2));
        assertEquals("03 : 00", text(page, R.id.tvAngleClock));

        // Parameters › Wind › Wind speed
        openTab(session.activity, 3, 300);
        tapRow(fragmentIn(R.id.mFrame).getView(), R.string.parameters_wind);
        View wind = fragmentIn(R.id.mFrame).getView();
        tapRow(wind, R.string.wind_speed);
        answerDialog("wind", "7.5");
        assertWritten(session.device, VampireUuids.WIND_SPEED_UUID, f(7.5f));
        assertEquals("7.5 m/s", text(findRow(wind, wind.getResources().getString(R.string.wind_speed)), R.id.textInfo));
    }

    /**
     * A rangefinder shot: the shot is written, the button blinks, the device's distance
     * shows and a marker drops on the map.
     */
    @Test
    public void rangefinderShotShowsTheDistanceAndDropsAMarker() throws Exception {
        // The phone's position comes through the location library's service, which Robolectric
        // does not bind by itself.
        AppRunner.bindFusedLocationService();
        Application app = RuntimeEnvironment.getApplication();
        session = AppRunner.startSight("Vampire ST");
        // The map gets ready on the user's first visit to the Navigation tab.
        openTab(session.activity, 2, 300);
        openTab(session.activity, 0, 300);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.0);
        here.setLongitude(11.0);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppRunner.run(1200);
        MapboxMap[] map = {null};
        ((MapView) session.activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        assertTrue(AppRunner.runUntil(() -> map[0] != null, 2000));
        int markers = map[0].getMarkers().size();
        View range = session.activity.findViewById(R.id.scanRange);

        range.performClick();
        assertWritten(session.device, VampireUuids.RANGEFINDER_SHOT_UUID, new byte[]{1});
        assertFalse(range.isEnabled());

        notifyDevice(VampireUuids.RANGEFINDER_DISTANCE_UUID, f(512f));
        assertEquals("512 m", ((TextView) session.activity.findViewById(R.id.textTargetDistance)).getText().toString());
        assertTrue(AppRunner.runUntil(range::isEnabled, 3000));
        assertEquals(markers + 1, map[0].getMarkers().size());
    }

    /** Heading, pitch and roll move their views; the ST turret scale. */
    @Test
    public void orientationMovesItsViews() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        View page = session.activity.m3rdFragment.getView();

        notifyDevice(VampireUuids.ORIENTATION_PITCH_UUID, i(-7, 2));
        assertEquals("-7°", text(page, R.id.tvPositionAngle));
        notifyDevice(VampireUuids.ORIENTATION_HEADING_UUID, i(120, 2));
        assertEquals("120°", ((TextView) session.activity.findViewById(R.id.textOrientationHeading)).getText().toString());
        notifyDevice(VampireUuids.ORIENTATION_ROLL_UUID, i(3, 2));
        TextView roll = session.activity.findViewById(R.id.textOrientationRoll);
        assertEquals("3°", roll.getText().toString());
        assertEquals(Color.YELLOW, roll.getCurrentTextColor());

        // The ST turret scale: counter-clockwise from its model number (ST_01), marks in the
        // click unit (0: not mil, 1: mil), the target clicks and the turret's position.
        TurretScaleView turret = session.activity.findViewById(R.id.turretScale);
        assertFalse(turret.cwFlag);
        assertFalse(turret.milFlag);
        assertEquals(12, turret.targetPos);
        notifyDevice(VampireUuids.CLICKS_CURRENT_UUID, i(-4, 2));
        assertEquals(-4, turret.currentPos);
        notifyDevice(VampireUuids.LOCALIZATION_CLICK_VALUE, i(1, 1));
        assertTrue(turret.milFlag);
    }

    /** An observed-impact correction: drag, Apply, old and new values, reset by the device. */
    @Test
    public void correctionIsAppliedAndShown() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        openTab(session.activity, 1, 300);
        MainActivity activity = session.activity;
        View pointer = activity.findViewById(R.id.targetPointer);
        View sight = activity.findViewById(R.id.sight);
        float tick = sight.getWidth() * 0.92f / 140;
        float x = pointer.getWidth() / 2f;
        float y = pointer.getHeight() / 2f;

        // The pointer is dragged 2.3 to the left and 1.5 up: corrections of -2.3 and -1.5.
        drag(pointer, x, y, x - 23 * tick, y - 15 * tick);
        activity.findViewById(R.id.apply).performClick();
        assertWritten(session.device, VampireUuids.RANGE_EXTERN_ELEVATION_UUID, f(-1.5f));
        assertWritten(session.device, VampireUuids.RANGE_EXTERN_WINDAGE_UUID, f(-2.3f));
        AppRunner.run(300);
        assertEquals("1.20", text(activity.getWindow().getDecorView(), R.id.tvCorrectionsElevationValueOld));
        assertEquals("0.30", text(activity.getWindow().getDecorView(), R.id.tvCorrectionsElevationValueNew));
        assertEquals("-3", text(activity.getWindow().getDecorView(), R.id.tvCorrectionsElevationClicksValueNew));
        assertEquals("2.00", text(activity.getWindow().getDecorView(), R.id.tvCorrectionsWindageValueNew));
        assertEquals("-20", text(activity.getWindow().getDecorView(), R.id.tvCorrectionsWindageClicksValueNew));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCorrectionsElevationValueNew).getVisibility());

        // A double tap on the pointer puts it back; Apply then clears the correction.
        doubleTap(pointer);
        activity.findViewById(R.id.apply).performClick();
        assertWritten(session.device, VampireUuids.RANGE_EXTERN_ELEVATION_UUID, f(0f));
        assertWritten(session.device, VampireUuids.RANGE_EXTERN_WINDAGE_UUID, f(0f));

        // The device confirms the zero correction: only the old values stay.
        notifyDevice(VampireUuids.RANGE_EXTERN_ELEVATION_UUID, f(0f));
        assertEquals(View.GONE, activity.findViewById(R.id.tvCorrectionsElevationValueNew).getVisibility());
    }

    /**
     * The windage clicks the app computes: the same 0.75 mil at 0.25 mil a click is 3 clicks in
     * every unit the firing solution can be shown in.
     */
    @Test
    public void windageClicksAreTheSameInEveryUnit() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        View page = session.activity.m1stFragment.getView();
        notifyDevice(VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID, f(0.25f));
        notifyDevice(VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID, f(0.25f));
        for (int unit = Vampire.OFFSET_DIMENSION_MIL; unit <= Vampire.OFFSET_DIMENSION_CLICK; unit++) {
            notifyDevice(VampireUuids.LOCALIZATION_OFFSET_MAIN, i(unit, 1));
            notifyDevice(VampireUuids.RANGE_TARGET_WINDAGE_UUID, f(0.75f));
            assertEquals("unit " + unit, "3", text(page, R.id.textCorrectionWindage));
            notifyDevice(VampireUuids.RANGE_TARGET_WINDAGE_UUID, f(-1.25f));
            assertEquals("unit " + unit, "-5", text(page, R.id.textCorrectionWindage));
        }
    }
}
