/*
 * Drives MainActivity through AppRunner sessions under Robolectric. It checks that bytes the
 * connected device notifies reach the Vampire model returned by vampire() and then the screen, and
 * that the app's writes land on the device's characteristics. Each test starts one session, sight
 * or weather meter, into the shared field, and tearDown closes it. Notifications go through send,
 * which fails at once if the app never subscribed. Waits use runUntil with a 5 s limit, and run
 * adds a short pause where the screen must catch up after the model.
 */
package com.teltelin.vampire.vampire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TabHost;

import com.teltelin.vampire.vampire.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import static com.teltelin.vampire.vampire.AppRunner.text;
import static com.teltelin.vampire.vampire.AppRunner.vampire;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * MainActivity as the launcher opens it, against the device stand-in: the two screens, values the
 * device sends (float, int, string, bit field), writes, and a lost connection.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test from its start call and closed after it, so no two tests share an activity
     * or a device.
     */
    private AppRunner.Session session;

    @After
    public void tearDown() {
        AppRunner.close(session);
    }

    /**
     * Returns the visibility constant (VISIBLE, INVISIBLE or GONE) of a view in the current
     * activity. The view must exist in the layout, or findViewById returns null and this throws a
     * NullPointerException.
     */
    private int visibility(int id) {
        return session.activity.findViewById(id).getVisibility();
    }

    /**
     * Counts the tabs of the activity's TabHost. The tests below use it to tell the sight layout
     * (4 tabs) from the weather meter layout (2 tabs).
     */
    private static int tabCount(MainActivity activity) {
        return ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount();
    }

    /** The device sends bytes for a characteristic; the app shows them within 5 s. */
    private void send(String code, byte[] bytes) {
        // notify returning false means the app has no subscription for that characteristic, so the
        // test fails here rather than timing out later in runUntil.
        assertTrue("the app did not subscribe to " + code, session.device.notify(code, bytes));
    }

    /**
     * Joins the arrays in order into one new array. For example, {0}, the 6 bytes of "Sniper" and
     * {0,'x','y'} give 10 bytes, with Sniper at offsets 1 to 6.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] all = new byte[length];
        // Write position: each part is copied at the sum of the lengths of the parts before it.
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    @Test
    public void sightOpensTheSightScreen() throws Exception {
        session = AppRunner.startSight("Vampire ST");

        // Only the sight layout has the view pager and the scan range and lacks the signal
        // strength view; the weather meter test checks the reverse.
        assertNotNull(session.activity.findViewById(R.id.viewpager1));
        assertNotNull(session.activity.findViewById(R.id.scanRange));
        assertNull(session.activity.findViewById(R.id.rssiView));
        assertEquals(4, tabCount(session.activity));
        assertEquals("Rifle 308", text(session.activity, R.id.tvWeaponName));
        assertEquals(Vampire.DeviceType.VAMPIRE_ST, vampire().getDeviceType());
        // Reading done: the progress counted every read to the end and its dialog is closed
        assertEquals(100, session.activity.updateDataSavedProgress);
        assertNull(session.activity.getFragmentManager().findFragmentByTag("updateFragment"));
    }

    @Test
    public void weatherMeterOpensTheMeteostationScreen() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");

        assertNotNull(session.activity.findViewById(R.id.rssiView));
        assertNotNull(session.activity.findViewById(R.id.doorIcon));
        assertNull(session.activity.findViewById(R.id.viewpager1));
        assertNull(session.activity.findViewById(R.id.scanRange));
        assertEquals(2, tabCount(session.activity));
        // The value the session starts with, shown before any notification arrives.
        assertEquals("18.5", text(session.activity, R.id.tvAtmosphereTemperature));
        assertEquals(Vampire.DeviceType.WINDMASTER_CALYPSO, vampire().getDeviceType());
        assertEquals(100, session.activity.updateDataSavedProgress);
        assertNull(session.activity.getFragmentManager().findFragmentByTag("updateFragment"));
    }

    /** Floats: 4 bytes little-endian, directly or through the data change characteristic. */
    @Test
    public void floatFromTheDeviceReachesModelAndScreen() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");

        // 21.5 = 0x41AC0000, least significant byte first
        send(VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, StandInDevice.hex("00 00 AC 41"));
        assertTrue(AppRunner.runUntil(() -> vampire().getTemperature() == 21.5f, 5000));
        // runUntil waits on the model only, so this pause gives the screen time to show the new
        // value before the label is read.
        AppRunner.run(100);
        assertEquals("21.5", text(session.activity, R.id.tvAtmosphereTemperature));

        // Through the data change characteristic: the code 7D47 (47 7D) before the value
        send(VampireUuids.NOTIFY_DATA_UUID, StandInDevice.hex("47 7D 00 00 C8 41"));
        // 25.0 is 0x41C80000, so after the code bytes 47 7D come 00 00 C8 41. The label shows one
        // decimal, hence "25.0" and not "25".
        assertTrue(AppRunner.runUntil(() -> vampire().getTemperature() == 25f, 5000));
        AppRunner.run(100);
        assertEquals("25.0", text(session.activity, R.id.tvAtmosphereTemperature));

        // An empty value is ignored
        send(VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, new byte[0]);
        // There is nothing to wait for here, so a fixed 1.5 s gives an ignored value time to do
        // harm. The model, the label and the device error list must all stay unchanged.
        AppRunner.run(1500);
        assertEquals(25f, vampire().getTemperature(), 0f);
        assertEquals("25.0", text(session.activity, R.id.tvAtmosphereTemperature));
        assertTrue(session.device.getErrors().toString(), session.device.getErrors().isEmpty());
    }

    /** Ints: one byte unsigned, two bytes little-endian and signed. */
    @Test
    public void intFromTheDeviceReachesModelAndScreen() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");

        // 200 fits in one unsigned byte; read as signed, (byte) 200 would be -56, so the expected
        // "200" proves the unsigned reading.
        send(VampireUuids.ATMOSPHERE_HUMIDITY_UUID, new byte[]{(byte) 200});
        assertTrue(AppRunner.runUntil(() -> "200".equals(text(session.activity, R.id.tvAtmosphereHumidity)), 5000));
        assertEquals(200, vampire().getHumidity());

        // 300 = 0x012C
        send(VampireUuids.WIND_AZIMUTH_UUID, StandInDevice.hex("2C 01"));
        // 2C 01 read little-endian is 0x012C, which is 300.
        assertTrue(AppRunner.runUntil(() -> "300".equals(text(session.activity, R.id.tvCurrentWindDirection)), 5000));
        assertEquals(300, vampire().getWindAzimuth());

        // Signed: the radio frequency offset -200 = 0xFF38
        send(VampireUuids.SYSTEM_RF_FREQ_OFFSET, StandInDevice.hex("38 FF"));
        // Read as unsigned, 38 FF would be 65336; only a signed two-byte reading gives -200.
        assertTrue(AppRunner.runUntil(() -> vampire().getRfFrequencyOffset() == -200, 5000));
    }

    /** Strings: null-terminated after the index byte of a REQ_RESP answer. */
    @Test
    public void stringFromTheDeviceReachesModelAndScreen() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        byte[] sniper = "Sniper".getBytes(StandardCharsets.UTF_8);

        // The name of gun 0, the current one, with bytes after the terminator
        send(VampireUuids.WEAPONS_GUN_NAME_REQ_RESP_UUID, concat(new byte[]{0}, sniper, new byte[]{0, 'x', 'y'}));
        assertTrue(AppRunner.runUntil(() -> "Sniper".equals(text(session.activity, R.id.tvWeaponName)), 5000));
        assertEquals("Sniper", vampire().getWeaponName(0));

        // The name of gun 2 is kept, the label still shows the current gun
        send(VampireUuids.WEAPONS_GUN_NAME_REQ_RESP_UUID,
                concat(new byte[]{2}, "Hunter".getBytes(StandardCharsets.UTF_8), new byte[]{0}));
        // Waiting on the model for gun 2 and then running briefly lets a wrong label update show
        // up before the label is checked.
        assertTrue(AppRunner.runUntil(() -> "Hunter".equals(vampire().getWeaponName(2)), 5000));
        AppRunner.run(100);
        assertEquals("Sniper", text(session.activity, R.id.tvWeaponName));
    }

    /** Door and fan status: bit 0 door open, bit 1 fan operating. */
    @Test
    public void doorAndFanBitsReachModelAndIcons() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        // The door icon starts visible and stays so while bit 0 is clear; it is gone while the
        // door is open.
        assertEquals(View.VISIBLE, visibility(R.id.doorIcon));

        // 0x02 sets the fan bit only, so the fan icon shows and the door flag stays false.
        send(VampireUuids.DOOR_FAN_STATUS_UUID, new byte[]{0x02});
        assertTrue(AppRunner.runUntil(() -> visibility(R.id.fanIcon) == View.VISIBLE, 5000));
        assertTrue(vampire().getFanOperating());
        assertFalse(vampire().getDoorFanOpened());
        assertEquals(View.VISIBLE, visibility(R.id.doorIcon));

        // 0x01 sets the door bit only, so the door icon hides and the fan icon goes away.
        send(VampireUuids.DOOR_FAN_STATUS_UUID, new byte[]{0x01});
        assertTrue(AppRunner.runUntil(() -> visibility(R.id.doorIcon) == View.GONE, 5000));
        assertTrue(vampire().getDoorFanOpened());
        assertFalse(vampire().getFanOperating());
        assertEquals(View.GONE, visibility(R.id.fanIcon));

        // 0x03 sets both bits, so the fan icon returns and the door icon stays hidden.
        send(VampireUuids.DOOR_FAN_STATUS_UUID, new byte[]{0x03});
        assertTrue(AppRunner.runUntil(() -> visibility(R.id.fanIcon) == View.VISIBLE, 5000));
        assertTrue(vampire().getDoorFanOpened());
        assertEquals(View.GONE, visibility(R.id.doorIcon));
    }

    /**
     * Atmosphere page: a tap on the temperature icon switches its auto mode on the device (one
     * flag per byte); the flags the device sends back show on the wheels.
     */
    @Test
    public void atmosphereAutoFlagsGoToTheDeviceAndBack() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        StandInDevice device = session.device;
        View temperatureWheel = session.activity.findViewById(R.id.temperaturePicker).findViewById(R.id.customScrollView);
        View pressureWheel = session.activity.findViewById(R.id.pressurePicker).findViewById(R.id.customScrollView);
        assertEquals(View.VISIBLE, temperatureWheel.getVisibility());

        // performClick returns true only when a click listener ran.
        assertTrue(session.activity.findViewById(R.id.temperatureImageView).performClick());
        assertTrue(AppRunner.runUntil(() -> device.getLastWritten(VampireUuids.ATMOSPHERE_AUTO_UUID) != null, 5000));
        // Temperature auto on is sent as the first byte 01, with the three other flags as 00.
        assertArrayEquals(StandInDevice.hex("01 00 00 00"), device.getLastWritten(VampireUuids.ATMOSPHERE_AUTO_UUID));
        assertEquals(View.INVISIBLE, temperatureWheel.getVisibility());

        // The device answers with temperature off and the second and third flags on, which turn
        // pressure and humidity auto on. The temperature wheel shows again and the pressure wheel
        // hides.
        send(VampireUuids.ATMOSPHERE_AUTO_UUID, StandInDevice.hex("00 01 01 00"));
        assertTrue(AppRunner.runUntil(() -> vampire().getPressureAuto(), 5000));
        AppRunner.run(100);
        assertFalse(vampire().getTemperatureAuto());
        assertTrue(vampire().getHumidityAuto());
        assertEquals(View.VISIBLE, temperatureWheel.getVisibility());
        assertEquals(View.INVISIBLE, pressureWheel.getVisibility());
    }

    /** Writes put the bytes they promise on their characteristic; a bad index writes nothing. */
    @Test
    public void writesPutTheirBytesOnTheDevice() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        StandInDevice device = session.device;
        MainActivity activity = session.activity;

        // 450.0 = 0x43E10000
        activity.writeTargetDistance(450f);
        // 300 goes out as 2C 01, the same two-byte little-endian form the azimuth notification
        // uses.
        activity.writeWindAzimuth(300);
        activity.writeWeaponName(2, "AB");
        // Index 8 is the bad index of the method's comment: it must put nothing on the gun name
        // characteristic.
        activity.writeWeaponName(8, "X");
        // Waiting for the first gun name write and then 200 ms more leaves time for the index 8
        // write, so the count of one below proves it was dropped.
        assertTrue(AppRunner.runUntil(() -> device.getLastWritten(VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID) != null, 5000));
        AppRunner.run(200);
        assertArrayEquals(StandInDevice.hex("00 00 E1 43"), device.getLastWritten(VampireUuids.RANGE_TARGET_DISTANCE_UUID));
        assertArrayEquals(StandInDevice.hex("2C 01"), device.getLastWritten(VampireUuids.WIND_AZIMUTH_UUID));
        assertEquals(1, device.getWritten(VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID).size());
        // Gun index 2, the bytes of "AB" (41 42) and a 00 terminator, the same string form the
        // device sends.
        assertArrayEquals(StandInDevice.hex("02 41 42 00"), device.getLastWritten(VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID));
    }

    /** A connection lost is shown; its OK closes MainActivity, back to the launcher. */
    @Test
    public void lostConnectionReturnsToTheLauncher() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");

        // The device drops the link; the app must notice and show an alert dialog.
        session.device.disconnect();
        assertTrue(AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        assertFalse(vampire().isConnected());
        // The dialog shows, but the activity stays open until the user confirms.
        assertFalse(session.activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button finishes the activity, which returns to the launcher.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.runUntil(() -> session.activity.isFinishing(), 5000));
    }
}
