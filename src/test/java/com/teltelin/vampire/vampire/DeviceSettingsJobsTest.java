/*
 * Runs the settings screens of MainActivity end to end under Robolectric. AppRunner starts a
 * session connected to a StandInDevice, and each test taps rows and dialog buttons as a user
 * would, then checks both the bytes written to the device's characteristics and what the screens
 * show. The helpers share one session field, which each test sets and tearDown closes. Every tap
 * is followed by a short looper run so fragment transactions and BLE callbacks finish before the
 * next assertion, and device notifications are injected with notify to check that screens follow
 * changes made on the device.
 */
package com.teltelin.vampire.vampire;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.teltelin.vampire.vampire.device.StandInDevice;
import com.teltelin.vampire.vampire.fragment.Parameters;
import com.teltelin.vampire.vampire.fragment.RangefinderProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static com.teltelin.vampire.vampire.AppRunner.assertWritten;
import static com.teltelin.vampire.vampire.AppRunner.info;
import static com.teltelin.vampire.vampire.AppRunner.openTab;
import static com.teltelin.vampire.vampire.AppRunner.row;
import static com.teltelin.vampire.vampire.AppRunner.screen;
import static com.teltelin.vampire.vampire.AppRunner.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device settings jobs as a user runs them, from the launcher, connected to the device
 * stand-in: connect and sync, disconnect, rangefinder and its profiles, display, units and
 * language, zeroing the turret encoder, device info, app version and privacy link.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {
    private AppRunner.Session session;

    @After
    public void tearDown() {
        // Runs after every test with the session that test stored, so no connection or activity
        // outlives it.
        AppRunner.close(session);
    }

    // --- helpers: what a user taps ---

    private MainActivity activity() {
        return session.activity;
    }

    private StandInDevice device() {
        return session.device;
    }

    /** Taps the Parameters tab (the last one) and returns the screen it shows. */
    private Fragment openParameters() throws InterruptedException {
        TabHost tabHost = activity().findViewById(android.R.id.tabhost);
        // The Parameters tab is found by index as the last tab, so a tab added after it would
        // change which screen this opens.
        openTab(activity(), tabHost.getTabWidget().getTabCount() - 1, 100);
        return screen(activity());
    }

    /** The dialog the screen opened under the tag, as the user sees it. */
    private View dialog(String tag) {
        // Dialogs are found by the tag the screen used to show them. The test fails here, with the
        // tag in the message, if none exists or it is not showing, rather than later on a null
        // view.
        DialogFragment dialog = (DialogFragment) activity().getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private void tap(View dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        // 100 ms of looper time lets the click's write and any dialog dismissal finish before the
        // caller asserts.
        AppRunner.run(100);
    }

    private void type(View dialog, String text) {
        EditText input = dialog.findViewById(R.id.et_input);
        input.setText(text);
    }

    /** Picks an option of a radio buttons dialog and applies it. */
    private void choose(View dialog, int option) throws InterruptedException {
        ViewGroup list = dialog.findViewById(R.id.ll_list);
        // The option is a child index in the dialog's list, so choose(..., 1) picks the second
        // entry; nothing is written until Apply is tapped.
        list.getChildAt(option).performClick();
        tap(dialog, R.id.btn_apply);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values above 127 are narrowed to their low byte, so bytes(0xD0) gives the same byte
            // the app writes for 208.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    // --- connect and sync, battery, disconnect ---

    @Test
    public void syncShowsProgressUntilReadThenBatteryAndDisconnectAsksFirst() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        // The progress dialog is up until the device has been read, its bar then full.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs when the app broadcasts that reading is complete. At that moment the
                // progress dialog must still be the latest one and showing, so its title and bar
                // value are recorded.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    ProgressBar bar = dialog.findViewById(R.id.progressBar);
                    seen.add(((TextView) dialog.findViewById(R.id.tvTitle)).getText() + ":" + bar.getProgress());
                }
            }
        }, new IntentFilter(BluetoothLeService.ACTION_START_READING_COMPLETED));
        // The receiver is registered before the session starts because the broadcast is already
        // recorded by the time startSight returns.
        session = AppRunner.startSight("Vampire ST");

        assertEquals(1, seen.size());
        // Exactly one record, with the update title and a bar at 100, means the bar was full when
        // reading completed; the dialog is closed just after.
        assertEquals(activity().getString(R.string.update_data) + ":100", seen.get(0));
        assertFalse("the progress dialog is still up", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("85%", ((TextView) activity().findViewById(R.id.textChargeLevel)).getText().toString());

        // After the sync, Back leaves a settings screen for the one before it.
        openParameters();
        tapRow(activity(), R.string.parameters_basic);
        activity().onBackPressed();
        AppRunner.run(100);
        assertTrue(String.valueOf(screen(activity())), screen(activity()) instanceof Parameters);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String disconnect = activity().getString(R.string.settings_disconnect_from_device);
        // The first time the question is answered No, so the activity keeps running and the device
        // stays connected. Only the second time, answered Yes, finishes the activity and drops the
        // connection within 5 seconds.
        tapRow(activity(), disconnect);
        tap(dialog("dialog yes no"), R.id.btn_no);
        assertFalse(activity().isFinishing());
        assertTrue(device().isConnected());

        tapRow(activity(), disconnect);
        View ask = dialog("dialog yes no");
        // The question repeats the row's label followed by a question mark.
        assertEquals(disconnect + "?", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        tap(ask, R.id.btn_yes);
        assertTrue(activity().isFinishing());
        assertTrue("still connected", AppRunner.runUntil(() -> !device().isConnected(), 5000));
    }

    // --- rangefinder and its profiles ---

    @Test
    public void rangefinderProfilesDistancesAndButton() throws Exception {
        // The sight values are loaded and one entry is set so that the profile list has a profile
        // named Forest to tap.
        Properties values = AppRunner.values("sight");
        values.setProperty("B1EE/02", "s:Forest");
        session = AppRunner.start("Vampire ST", "C0:FF:EE:00:00:01", values);
        openParameters();
        tapRow(activity(), R.string.parameters_rangefinder);

        // Another profile: selected, written, and named on the main screen.
        tapRow(activity(), "Forest");
        // Tapping a profile that is not current selects it: its number, 2, is written to the
        // current-profile characteristic, and the main screen shows its name.
        assertWritten(device(), VampireUuids.RANGEFINDER_CURRENT_NUM_PROFILE_UUID, bytes(2));
        assertEquals("Forest", ((TextView) activity().findViewById(R.id.tvRangefinderName)).getText().toString());

        // The current profile again: its settings.
        Fragment profile = tapRow(activity(), "Forest");
        // The second tap on the profile that is now current opens RangefinderProfile instead of
        // selecting it again.
        assertTrue(String.valueOf(profile), profile instanceof RangefinderProfile);
        tapRow(activity(), R.string.rangefinder_profile_number_of_pulses);
        // The count is not typed: the arrow steps it by 500 on the ST.
        View pulses = dialog("rangefinder");
        assertEquals("1500", ((EditText) pulses.findViewById(R.id.et_input)).getText().toString());
        tap(pulses, R.id.btn_right);
        tap(pulses, R.id.btn_apply);
        // 1500 plus one step of 500 gives 2000, which is 0x07D0. The write is profile number 2
        // followed by 0xD0 and 0x07, low byte first, and the row then shows 2000.
        assertWritten(device(), VampireUuids.RANGEFINDER_PROFILE_PULSE_COUNT_WRITE_UUID, bytes(2, 0xD0, 0x07));
        assertEquals("2000", info(row(screen(activity()), activity().getString(R.string.rangefinder_profile_number_of_pulses))));

        tapRow(activity(), R.string.rangefinder_profile_target_type);
        choose(dialog("rangefinder"), 1);
        // The second option writes index 1 after profile number 2, and the row shows the matching
        // second target-type label.
        assertWritten(device(), VampireUuids.RANGEFINDER_PROFILE_TARGET_DETERMINATION_WRITE_UUID, bytes(2, 1));
        assertEquals(activity().getString(R.string.rangefinder_profile_target_type_2),
                info(row(screen(activity()), activity().getString(R.string.rangefinder_profile_target_type))));

        screen(activity()).getView().findViewById(R.id.btnRename).performClick();
        AppRunner.run(100);
        View rename = dialog("dialogEditText");
        type(rename, "Rain");
        tap(rename, R.id.btn_apply);
        // The new name follows profile number 2 and ends with a zero byte. The profile title and
        // the main screen both change to it.
        assertWritten(device(), VampireUuids.RANGEFINDER_PROFILE_NAME_WRITE_UUID, bytes(2, 'R', 'a', 'i', 'n', 0));
        assertEquals("Rain", ((TextView) screen(activity()).getView().findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Rain", ((TextView) activity().findViewById(R.id.tvRangefinderName)).getText().toString());

        screen(activity()).getView().findViewById(R.id.button).performClick();
        AppRunner.run(100);
        tap(dialog("dialogAcceptClear"), R.id.btn_apply);
        // Once the confirmation is applied, the factory reset writes only the profile number.
        assertWritten(device(), VampireUuids.RANGEFINDER_PROFILE_FACTORY_RESET_UUID, bytes(2));

        // Back to the rangefinder: the renamed profile is listed under its new name.
        activity().onBackPressed();
        AppRunner.run(200);
        assertNotNull(row(screen(activity()), "Rain"));

        tapRow(activity(), R.string.bc_settings_reset_distance);
        View reset = dialog("bc");
        type(reset, "500");
        tap(reset, R.id.btn_apply);
        // 500 goes to the device as a float encoded by floatToByteArray, unchanged because this
        // session uses meters.
        assertWritten(device(), VampireUuids.RANGEFINDER_DISTANCE_RESET_UUID, VampireCharacteristics.floatToByteArray(500f));

        // A correction beyond the limit (±50 m) is taken as the limit.
        tapRow(activity(), R.string.rangefinder_correction_of_distance);
        View correction = dialog("distance correction");
        type(correction, "80");
        tap(correction, R.id.btn_apply);
        // 80 is past the limit, so 50 is written, and the row text starts with "50 " followed by
        // the unit.
        assertWritten(device(), VampireUuids.RANGEFINDER_CORRECTION_UUID, VampireCharacteristics.floatToByteArray(50f));
        assertTrue(info(row(screen(activity()), activity().getString(R.string.rangefinder_correction_of_distance))).startsWith("50 "));

        // The LRF button: its box, then its row.
        View lrf = row(screen(activity()), activity().getString(R.string.rangefinder_lrf_switch));
        CheckBox box = lrf.findViewById(R.id.checkBox);
        // Clicking the box and clicking its row both toggle the button setting: the first writes 1
        // and checks the box, the second writes 0 and clears it.
        box.performClick();
        AppRunner.run(100);
        assertWritten(device(), VampireUuids.RANGEFINDER_BUTTON_UUID, bytes(1));
        assertTrue(box.isChecked());
        lrf.performClick();
        AppRunner.run(100);
        assertWritten(device(), VampireUuids.RANGEFINDER_BUTTON_UUID, bytes(0));
        assertFalse(box.isChecked());

        // A profile chosen on the device: the list and the main screen follow.
        assertTrue(device().notify(VampireUuids.RANGEFINDER_CURRENT_NUM_PROFILE_UUID, bytes(3)));
        // After profile 3 is notified, its box in the list is checked and profile 2's is cleared.
        // The main screen switches to profile 3's name, "Profile".
        AppRunner.run(300);
        LinearLayout profiles = screen(activity()).getView().findViewById(R.id.listFrame);
        assertTrue(((CheckBox) profiles.getChildAt(3).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) profiles.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
        assertEquals("Profile", ((TextView) activity().findViewById(R.id.tvRangefinderName)).getText().toString());
    }

    // --- display ---

    @Test
    public void displayBrightnessRotationAndColourOnSolo() throws Exception {
        session = AppRunner.startSight("Vampire Solo");
        openParameters();
        tapRow(activity(), R.string.parameters_basic);
        tapRow(activity(), R.string.system_display);

        tapRow(activity(), R.string.display_brightness);
        View brightness = dialog("dialogSeekBar");
        // On this model the auto-brightness option is hidden, and the bar's 40 is written
        // unchanged as one byte.
        assertEquals(View.GONE, brightness.findViewById(R.id.cb_option_container).getVisibility());
        ((SeekBar) brightness.findViewById(R.id.seek_bar)).setProgress(40);
        tap(brightness, R.id.btn_apply);
        assertWritten(device(), VampireUuids.DISPLAY_BRIGHTNESS_UUID, bytes(40));

        tapRow(activity(), R.string.display_rotation);
        // Rotation option 3 writes 3 and shows the 180-degree label; the colour mode below picks
        // option 2 the same way.
        choose(dialog("display"), 3);
        assertWritten(device(), VampireUuids.DISPLAY_ROTATE_UUID, bytes(3));
        assertEquals(activity().getString(R.string.display_rotation_mode_180),
                info(row(screen(activity()), activity().getString(R.string.display_rotation))));

        tapRow(activity(), R.string.display_mode);
        choose(dialog("display"), 2);
        assertWritten(device(), VampireUuids.DISPLAY_COLOR_MODE_UUID, bytes(2));
        assertEquals(activity().getString(R.string.display_mode_white),
                info(row(screen(activity()), activity().getString(R.string.display_mode))));
    }

    // --- jobs 3 and 5 on the ST: auto brightness, no rotation; zeroing the turret encoder ---

    @Test
    public void stAutoBrightnessAndEncoderZero() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        openParameters();
        tapRow(activity(), R.string.parameters_basic);

        tapRow(activity(), R.string.system_zero_adjustment);
        // Tapping the zero-adjustment row writes 0x5A to the encoder at once, with no dialog in
        // between.
        assertWritten(device(), VampireUuids.ENCODER_SET_ZERO, bytes(0x5A));

        tapRow(activity(), R.string.system_display);
        // The ST display screen has no rotation row, so row() returns null for that label.
        assertNull(row(screen(activity()), activity().getString(R.string.display_rotation)));
        tapRow(activity(), R.string.display_brightness);
        View brightness = dialog("dialogSeekBar");
        CheckBox auto = brightness.findViewById(R.id.cb_option);
        assertEquals(activity().getString(R.string.system_dialog_display_option_text), auto.getText().toString());
        assertFalse(auto.isChecked());
        auto.performClick();
        tap(brightness, R.id.btn_apply);
        // Auto brightness goes as -128 in place of the level.
        assertWritten(device(), VampireUuids.DISPLAY_BRIGHTNESS_UUID, bytes(0x80));

        // The device reports a level set on it: auto is off and the bar shows the level.
        assertTrue(device().notify(VampireUuids.DISPLAY_BRIGHTNESS_UUID, bytes(50)));
        AppRunner.run(300);
        tapRow(activity(), R.string.display_brightness);
        brightness = dialog("dialogSeekBar");
        assertFalse(((CheckBox) brightness.findViewById(R.id.cb_option)).isChecked());
        SeekBar bar = brightness.findViewById(R.id.seek_bar);
        assertTrue(bar.isEnabled());
        assertEquals(50, bar.getProgress());
    }

    // --- the signal of a weather meter ---

    @Test
    public void weatherMeterShowsTheSignal() throws Exception {
        session = AppRunner.startWeatherMeter("Windmaster Calypso");
        // The bars follow what the phone reads of the signal: -70 dBm two bars, -40 dBm all five.
        RSSIView signal = activity().findViewById(R.id.rssiView);
        // runUntil keeps the looper running for up to 5 seconds until the view's level reaches the
        // expected bar count, since the change shows only after the app reads the signal again.
        device().setRssi(-70);
        assertTrue(AppRunner.runUntil(() -> signal.rssiLevel == 2, 5000));
        device().setRssi(-40);
        assertTrue(AppRunner.runUntil(() -> signal.rssiLevel == 5, 5000));
    }

    // --- units and language ---

    @Test
    public void distanceUnitIsWrittenAndTheMainScreenRedraws() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        // The device announces a setting it was given, as it announces its other changes.
        device().setAnswer(VampireUuids.LOCALIZATION_DISTANCE, written -> written);
        // With the echo answer set just above, the device sends back each unit it is given as a
        // notification, so the app sees the change as it sees changes made on the device.
        TextView targetDistance = activity().findViewById(R.id.tvTargetDistance);
        assertTrue(targetDistance.getText().toString(), targetDistance.getText().toString().endsWith(", m"));
        openParameters();
        tapRow(activity(), R.string.parameters_basic);
        tapRow(activity(), R.string.system_localization);

        tapRow(activity(), R.string.localization_distance);
        choose(dialog("localization"), 1);
        assertWritten(device(), VampireUuids.LOCALIZATION_DISTANCE, bytes(1));
        assertEquals(activity().getString(R.string.localization_distance_array_yards),
                info(row(screen(activity()), activity().getString(R.string.localization_distance))));
        // The label change is awaited for up to 5 seconds instead of being checked at once.
        assertTrue(AppRunner.runUntil(() -> targetDistance.getText().toString().endsWith(", yd"), 5000));
        // The ST has no alternate corrections row: the device announcing that unit leaves the screen as it is.
        assertTrue(device().notify(VampireUuids.LOCALIZATION_OFFSET_ALT, bytes(1)));
        AppRunner.run(200);
        assertNull(row(screen(activity()), activity().getString(R.string.localization_corrections_alt)));

        // The rangefinder distances are given in yards and written in meters.
        activity().onBackPressed();
        // Two Backs leave the localization and basic settings screens for Parameters, where the
        // rangefinder row is.
        AppRunner.run(100);
        activity().onBackPressed();
        AppRunner.run(100);
        tapRow(activity(), R.string.parameters_rangefinder);
        // 100 m divided by 0.9144 is about 109.4 yd, which the row shows as 109.
        String yd = " " + activity().getString(R.string.localization_distance_array_yards_short);
        // 100 m, the app's reset distance until the device reports one
        assertEquals("109" + yd, info(row(screen(activity()), activity().getString(R.string.bc_settings_reset_distance))));
        tapRow(activity(), R.string.bc_settings_reset_distance);
        View reset = dialog("bc");
        type(reset, "1000");
        tap(reset, R.id.btn_apply);
        // 1000 yd times 0.9144 gives 914.4 m, the float the device receives, while the row keeps
        // showing 1000 yd.
        byte[] meters = VampireCharacteristics.floatToByteArray(1000 * 0.9144f);
        assertWritten(device(), VampireUuids.RANGEFINDER_DISTANCE_RESET_UUID, meters);
        assertEquals("1000" + yd, info(row(screen(activity()), activity().getString(R.string.bc_settings_reset_distance))));
    }

    // --- device info ---

    @Test
    public void aboutShowsWhatTheDeviceReports() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        openParameters();
        tapRow(activity(), R.string.parameters_basic);
        Fragment about = tapRow(activity(), R.string.system_about_device);

        // Each About row shows the value the device supplied for the matching device-information
        // entry during the sync.
        assertEquals("Stand-in", info(row(about, activity().getString(R.string.about_manufacturer_name))));
        assertEquals("VAMPIRE ST_01", info(row(about, activity().getString(R.string.about_model_number))));
        assertEquals("000123", info(row(about, activity().getString(R.string.about_serial_number))));
        assertEquals("4.50", info(row(about, activity().getString(R.string.about_firmware_rev))));
        assertEquals("1.0", info(row(about, activity().getString(R.string.about_software_rev))));
    }

    // --- app version and privacy policy ---

    @Test
    public void versionAndPrivacyPolicyLink() throws Exception {
        session = AppRunner.startSight("Vampire ST");
        Fragment parameters = openParameters();

        TextView version = parameters.getView().findViewById(R.id.tvVersion);
        // The version text joins the flavour name with the app's version.
        assertEquals(activity().getString(R.string.app_flavor_name) + " v1.33", version.getText().toString());
        TextView link = parameters.getView().findViewById(R.id.tvLink);
        assertEquals(activity().getString(R.string.settings_privacy_policy_link), link.getText().toString());
        // The click starts a VIEW intent whose data is the privacy policy string resource, a
        // different resource from the link text shown.
        link.performClick();
        Intent browser = shadowOf(activity()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity().getString(R.string.settings_privacy_policy_iwt), browser.getDataString());
    }
}
