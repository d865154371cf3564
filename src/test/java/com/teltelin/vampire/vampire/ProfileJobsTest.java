/*
 * Drives the app's Parameters screens through Robolectric the way a user would, and checks what
 * reaches the device by comparing the bytes written to each characteristic. Each test calls start
 * first, which sets the shared session, activity and device fields that every helper reads, so no
 * helper works before it. Rows are found by their visible text or by their position in the list,
 * then clicked. After each click the helpers wait for a new resumed screen. Values go in through
 * the screen's dialog, and expected bytes come from AppRunner.f, the Vampire conversion methods
 * and local builders such as name and concat.
 */
package com.teltelin.vampire.vampire;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.teltelin.vampire.vampire.device.StandInDevice;
import com.teltelin.vampire.vampire.fragment.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static com.teltelin.vampire.vampire.AppRunner.assertWritten;
import static com.teltelin.vampire.vampire.AppRunner.f;
import static com.teltelin.vampire.vampire.AppRunner.openTab;
import static com.teltelin.vampire.vampire.AppRunner.screen;
import static com.teltelin.vampire.vampire.AppRunner.text;
import static com.teltelin.vampire.vampire.AppRunner.vampire;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The profile jobs (weapons, bullets, sights, bullet settings and velocity, spin drift, Coriolis,
 * clicks) from the Parameters tab, as a user runs them against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Set together by start and closed by tearDown after each test; every helper reads them.
     */
    private AppRunner.Session session;
    private MainActivity activity;
    private StandInDevice device;

    @After
    public void tearDown() {
        AppRunner.close(session);
    }

    /**
     * Uses the default "sight" values unchanged; tests that need other device values build a
     * Properties object and call the two-argument form.
     */
    private void start(String name) throws Exception {
        start(name, AppRunner.values("sight"));
    }

    /** Starts the app on a sight with these values, and opens the Parameters tab. */
    private void start(String name, Properties values) throws Exception {
        // The address is a fixed string handed to AppRunner.start along with the model name and
        // the device values.
        session = AppRunner.start(name, "C0:FF:EE:00:00:01", values);
        activity = session.activity;
        device = session.device;
        // Tab index 3 is the Parameters tab, so every test begins on its list.
        openTab(activity, 3, 200);
    }

    /** Taps the row (a clickable view) that shows the text. */
    private void tap(String text) throws InterruptedException {
        View row = row(text);
        // The failure message names the current screen's class, so a wrong screen shows up at
        // once.
        assertNotNull("no row " + text + " on " + screen(activity).getClass().getSimpleName(), row);
        Fragment before = screen(activity);
        assertTrue(row.performClick());
        // The result of the wait is ignored on purpose: a row that opens a dialog or only toggles
        // a value leaves the screen unchanged, and the tap carries on once the limit runs out.
        AppRunner.runUntil(() -> screen(activity) != before && screen(activity).isResumed(), 300);
        // A short extra run lets the new screen finish its layout before the next lookup.
        AppRunner.run(100);
    }

    /**
     * Returns the first match found by find, or null when no clickable view shows the text; tests
     * use the null to check that a row is gone.
     */
    private View row(String text) {
        List<View> found = new ArrayList<>();
        find(screen(activity).getView(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Walks the whole tree depth first and visits children before their parent, so it keeps going
     * after a match but adds nothing more.
     */
    private static void find(View view, String text, List<View> found) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, found);
            }
        }
        // Because children come first, the innermost clickable view that shows the text wins over
        // an outer clickable container that holds it.
        if (found.isEmpty() && view.hasOnClickListeners() && shows(view, text)) {
            found.add(view);
        }
    }

    private static boolean shows(View view, String text) {
        // Matches only the whole text, so a row titled "Point 10" is not found by "Point 1".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The info text of the row that shows the title. */
    private String info(String title) {
        View row = row(title);
        assertNotNull("no row " + title, row);
        // The row must hold a TextView with id textInfo; the value shown under the title, such as
        // "300 m", is read from it.
        return ((TextView) row.findViewById(R.id.textInfo)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** The open dialog. */
    private View dialog() {
        // Uses the first DialogFragment that is still added, since fragments that were already
        // dismissed may stay listed until the manager finishes removing them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                // The decor view is the root of the dialog window, so findViewById on it reaches
                // the input field and the buttons.
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog open");
    }

    /** Types into the open dialog's field and taps Apply. */
    private void enter(String text) throws InterruptedException {
        View dialog = dialog();
        EditText input = dialog.findViewById(R.id.et_input);
        // A disabled field means the dialog is in a mode that takes no typed value, so failing
        // here beats typing into it silently.
        assertTrue("the field takes no input", input.isEnabled());
        input.setText(text);
        assertTrue(dialog.findViewById(R.id.btn_apply).performClick());
        // Gives the app time to close the dialog and write the value before assertWritten is
        // called.
        AppRunner.run(200);
    }

    private void apply() throws InterruptedException {
        assertTrue(dialog().findViewById(R.id.btn_apply).performClick());
        AppRunner.run(200);
    }

    /**
     * Builds the name message: the index byte, the name's bytes, then one trailing zero byte,
     * because the array is two longer than the text. For example, name(1, "Mosin") is 1, 'M', 'o',
     * 's', 'i', 'n', 0, which is seven bytes.
     */
    private static byte[] name(int index, String name) {
        byte[] text = name.getBytes();
        byte[] bytes = new byte[text.length + 2];
        bytes[0] = (byte) index;
        System.arraycopy(text, 0, bytes, 1, text.length);
        return bytes;
    }

    /** Taps the row at this position of the screen's list. */
    private void tapRow(int position) throws InterruptedException {
        // The position is a child index of listFrame, so it counts the rows in the order they are
        // laid out.
        ViewGroup list = screen(activity).getView().findViewById(R.id.listFrame);
        Fragment before = screen(activity);
        assertTrue(list.getChildAt(position).performClick());
        // On the select screens the first tap on a row that is not current only makes it current
        // and leaves the screen as it is. The wait then runs out, and a second tapRow on the same
        // row opens that row's settings.
        AppRunner.runUntil(() -> screen(activity) != before && screen(activity).isResumed(), 300);
        AppRunner.run(100);
    }

    /** The title bar's back button. */
    private void back() throws InterruptedException {
        Fragment before = screen(activity);
        assertTrue(before.getView().findViewById(R.id.btnHome).performClick());
        // The limit here is ten times the tap limit, so the previous screen has more time to come
        // back and resume.
        AppRunner.runUntil(() -> screen(activity) != before && screen(activity).isResumed(), 3000);
        AppRunner.run(100);
    }

    private void rename(String name) throws InterruptedException {
        assertTrue(screen(activity).getView().findViewById(R.id.btnRename).performClick());
        // The rename dialog must be open before enter looks it up, because dialog throws when none
        // is added.
        AppRunner.run(200);
        enter(name);
    }

    /** Picks an option of the open radio button dialog and applies it. */
    private void choose(int option) throws InterruptedException {
        ViewGroup options = dialog().findViewById(R.id.ll_list);
        // The option index is the child position in ll_list, and it can differ from the value
        // sent: option 1 of the drag function dialog is G7 and sends 7.
        assertTrue(options.getChildAt(option).performClick());
        apply();
    }

    /** The name on the title bar's back button. */
    private String backName() throws ReflectiveOperationException {
        // Reads the private parentTitle field that BaseFragment declares, by reflection; Field.get
        // fails if the current screen is not a BaseFragment.
        Field parentTitle = BaseFragment.class.getDeclaredField("parentTitle");
        parentTitle.setAccessible(true);
        return (String) parentTitle.get(screen(activity));
    }

    private String title() {
        return ((TextView) screen(activity).getView().findViewById(R.id.textTitle)).getText().toString();
    }

    /** The shot count row below the eight weapons. */
    private String total() {
        ViewGroup list = screen(activity).getView().findViewById(R.id.listFrame);
        // Children 0 to 7 are the eight weapons, so child 8 is the total row.
        return ((TextView) list.getChildAt(8).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void weaponPickRenameAndResetStatistics() throws Exception {
        // Every bullet of every weapon has fired 5 shots.
        Properties values = AppRunner.values("sight");
        values.setProperty(VampireUuids.WEAPONS_BULLET_STAT_REQ_RESP_UUID + "/*", "i2:5");
        start("Vampire Solo", values);
        tap(string(R.string.parameters_weapon_settings));
        String shots = string(R.string.weapon_shot_count);
        // 24 bullets (8 weapons times 3) with 5 shots each give 120.
        assertEquals(shots + "120", total());
        assertScreen("SelectWeapon");
        tapRow(1);
        // The single byte sent is the picked weapon's index.
        assertWritten(device, VampireUuids.WEAPONS_CURRENT_GUN_UUID, new byte[]{1});
        assertEquals("Weapon", text(activity, R.id.tvWeaponName));

        // The current weapon opens its settings; its bullet and sight lists go back to it, not
        // to the first weapon.
        tapRow(1);
        assertScreen("WeaponSettings");
        tap(string(R.string.weapon_settings_bullet));
        assertScreen("SelectBullet");
        // The back button of the bullet list carries the name of the weapon whose settings opened
        // it.
        assertEquals("Weapon", backName());
        back();
        tap(string(R.string.weapon_settings_sight));
        assertEquals("Weapon", backName());
        back();
        // Rename it there.
        rename("Mosin");
        assertEquals("Mosin", title());
        assertEquals("Mosin", text(activity, R.id.tvWeaponName));
        // The index byte 1 is the renamed weapon's position.
        assertWritten(device, VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID, name(1, "Mosin"));

        // Back in the list, reset the shot count of every bullet of every weapon.
        back();
        ViewGroup list = screen(activity).getView().findViewById(R.id.listFrame);
        assertEquals("Mosin", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        tap(string(R.string.weapon_button_clear));
        apply();
        assertEquals(shots + "0", total());
        // Writes arrive one per bullet, so the test waits until all 24 are in before reading the
        // list.
        AppRunner.runUntil(() -> device.getWritten(VampireUuids.WEAPONS_BULLET_STAT_WRITE_UUID).size() == 24, 5000);
        List<byte[]> resets = device.getWritten(VampireUuids.WEAPONS_BULLET_STAT_WRITE_UUID);
        assertEquals(24, resets.size());
        for (int i = 0; i < 24; i++) {
            // Each reset holds the bullet's overall index followed by two zero bytes, and they
            // come in index order 0 to 23.
            assertArrayEquals(new byte[]{(byte) i, 0, 0}, resets.get(i));
        }
    }

    @Test
    public void bulletPickSettingsAndResets() throws Exception {
        start("Vampire ST");
        tap(string(R.string.parameters_weapon_settings));
        // On the ST the current weapon opens its bullets directly; rename the weapon there.
        tap("Rifle 308");
        assertScreen("SelectBullet");
        rename("Tikka");
        // Weapon 0 is the one renamed here, so the name message starts with 0.
        assertWritten(device, VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID, name(0, "Tikka"));
        assertEquals("Tikka", title());

        tapRow(1);
        // The two bytes are the weapon index and the picked bullet index.
        assertWritten(device, VampireUuids.WEAPONS_CURRENT_BULLET_GUN_WRITE_UUID, new byte[]{0, 1});
        tapRow(1);
        assertScreen("BulletSettings");

        // A zeroing distance beyond the range is taken as its maximum.
        tap(string(R.string.bc_settings_zeroing_distance));
        enter("500");
        assertEquals("300 " + vampire().getDistanceLocalizationString(), info(string(R.string.bc_settings_zeroing_distance)));
        // The capped value is what gets written, so the device never gets the 500 that was typed.
        assertWritten(device, VampireUuids.BCOPTIONS_ZERORANGE_UUID, f(300f));

        tap(string(R.string.bc_settings_zeroing_inclination));
        enter("-5");
        assertEquals("-5°", info(string(R.string.bc_settings_zeroing_inclination)));
        // The inclination goes out as one signed byte, so -5 is sent as is.
        assertWritten(device, VampireUuids.BCOPTIONS_ZEROING_INCLINATION_UUID, new byte[]{-5});

        tap(string(R.string.bc_settings_zeroing_temperature));
        enter("20");
        assertWritten(device, VampireUuids.BCOPTIONS_ZEROING_TEMPERATURE_UUID, f(20f));

        tap(string(R.string.bc_settings_zeroing_atmospheric_pressure));
        enter("750");
        // The typed value is in the user's pressure unit, so the expected bytes go through the
        // same conversion the app uses.
        assertWritten(device, VampireUuids.BCOPTIONS_ZEROING_ATM_PRESSURE_UUID, f(vampire().fromLocalizedPressure(750f)));

        // An empty humidity is taken as 0.
        tap(string(R.string.bc_settings_zeroing_humidity));
        enter("");
        assertEquals("0%", info(string(R.string.bc_settings_zeroing_humidity)));
        assertWritten(device, VampireUuids.BCOPTIONS_ZEROING_HUMIDITY_UUID, new byte[]{0});

        tap(string(R.string.bc_settings_height_above_sight));
        enter("55");
        assertWritten(device, VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID, f(55f));

        tap(string(R.string.bc_settings_ballistic_factor));
        enter("0.475");
        assertEquals("0.475", info(string(R.string.bc_settings_ballistic_factor)));
        // The ballistic coefficient is written unconverted, as a plain float.
        assertWritten(device, VampireUuids.BCOPTIONS_BALLISTIC_COEFFICIENT_UUID, f(0.475f));

        tap(string(R.string.bc_settings_drag_function));
        choose(1);
        assertEquals("G7", info(string(R.string.bc_settings_drag_function)));
        // The device gets the drag model number 7, while the dialog only knows option index 1.
        assertWritten(device, VampireUuids.BCOPTIONS_DRAG_FUNCTION_UUID, new byte[]{7});

        rename("175 SMK");
        assertEquals("175 SMK", title());
        assertEquals("175 SMK", text(activity, R.id.tvBulletName));
        // Weapon 0, bullet 1 has the overall index 0 * 3 + 1 = 1.
        assertWritten(device, VampireUuids.WEAPONS_BULLET_NAME_WRITE_UUID, name(1, "175 SMK"));

        // Reset this bullet's shots, then (back in the list) every bullet of this weapon.
        tap(string(R.string.weapon_button_clear));
        apply();
        // The single-bullet reset is the first stat write: bullet 1, then the two zero bytes.
        assertWritten(device, VampireUuids.WEAPONS_BULLET_STAT_WRITE_UUID, new byte[]{1, 0, 0});
        back();
        assertScreen("SelectBullet");
        tap(string(R.string.weapon_button_clear));
        apply();
        // One write from the single reset plus three from resetting the weapon's whole list gives
        // 4.
        AppRunner.runUntil(() -> device.getWritten(VampireUuids.WEAPONS_BULLET_STAT_WRITE_UUID).size() == 4, 5000);
        List<byte[]> resets = device.getWritten(VampireUuids.WEAPONS_BULLET_STAT_WRITE_UUID);
        assertEquals(4, resets.size());
        for (int i = 0; i < 3; i++) {
            // Index 0 holds the earlier single reset, so the list reset starts at index 1 and
            // covers bullets 0, 1 and 2 of weapon 0.
            assertArrayEquals(new byte[]{(byte) i, 0, 0}, resets.get(1 + i));
        }
    }

    /** Picking another bullet reads that bullet's settings from the device and shows them. */
    @Test
    public void pickingAnotherBulletReadsItsSettings() throws Exception {
        start("Vampire ST");
        tap(string(R.string.parameters_weapon_settings));
        tap("Rifle 308");
        // The device holds the settings of the bullet that it is told to make current.
        device.setValue(VampireUuids.BCOPTIONS_BALLISTIC_COEFFICIENT_UUID, f(0.505f));
        tapRow(1);
        assertTrue("the new bullet's settings were not read",
                AppRunner.runUntil(() -> vampire().getBallisticCoefficient() == 0.505f, 5000));
        tapRow(1);
        assertScreen("BulletSettings");
        assertEquals("0.505", info(string(R.string.bc_settings_ballistic_factor)));
    }

    /** Parameters › Weapon settings › the current weapon (0) › its current bullet (0), on the ST. */
    private void openBulletSettings() throws InterruptedException {
        // Works only on the ST, where the current weapon, row 0, opens its bullets directly; the
        // second tap opens the current bullet 0.
        tap(string(R.string.parameters_weapon_settings));
        tapRow(0);
        tapRow(0);
        assertScreen("BulletSettings");
    }

    private void assertScreen(String name) {
        // Compares simple class names, so screens are checked without importing their fragment
        // classes.
        assertEquals(name, screen(activity).getClass().getSimpleName());
    }

    @Test
    public void bulletVelocityByRelation() throws Exception {
        Properties values = AppRunner.values("sight");
        // The velocity the device reports for the current temperature is set through its values,
        // so it shows in the relation row's info.
        values.setProperty(VampireUuids.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_UUID, "f:815.0");
        start("Vampire ST", values);
        openBulletSettings();
        tap(string(R.string.bc_settings_bullet_velocity));
        assertScreen("BulletVelocity");
        String speed = " " + vampire().getSpeedLocalizationString();
        String temperature = " " + vampire().getTemperatureLocalizationString();
        // The velocity the device reports for the current temperature.
        assertEquals("815" + speed + ", 15" + temperature, info(string(R.string.bc_settings_bullet_velocity_relation)));
        // Ticking the other mode's box chooses that mode, as its row does, and opens nothing.
        android.widget.CheckBox byPoints = row(string(R.string.bc_settings_bullet_velocity_by_point)).findViewById(R.id.checkBox);
        assertTrue(byPoints.performClick());
        // 0x10 is bit 4 (velocity by points), and the box writes it without opening the mode's
        // screen.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{0x10});
        assertScreen("BulletVelocity");
        assertTrue(byPoints.isChecked());
        assertTrue(row(string(R.string.bc_settings_bullet_velocity_relation)).findViewById(R.id.checkBox).performClick());
        // Writing 0 shows that no other bit of the use-params byte is set in these device values.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{0});
        assertScreen("BulletVelocity");

        tap(string(R.string.bc_settings_bullet_velocity_relation));
        assertScreen("BulletVelocityByRelation");
        tap(string(R.string.bc_settings_start_speed));
        enter("820");
        assertEquals("820" + speed, info(string(R.string.bc_settings_start_speed)));
        // The typed speed is in the user's unit and gets converted before it is written.
        assertWritten(device, VampireUuids.BCOPTIONS_MUZZLE_VELOCITY_UUID, f(vampire().fromLocalizedSpeed(820f)));

        // Below the range: the least allowed temperature.
        tap(string(R.string.bc_settings_v0_temperature));
        enter("-100");
        // -100 is below the range, so the least value, -40, is both shown and written.
        assertEquals("-40" + temperature, info(string(R.string.bc_settings_v0_temperature)));
        assertWritten(device, VampireUuids.BCOPTIONS_V0_TEMPERATURE_UUID, f(vampire().fromLocalizedTemperature(-40f)));

        tap(string(R.string.bc_settings_temperature_function));
        enter("1.5");
        assertEquals("1.5 " + string(R.string.bc_settings_meters_celsius), info(string(R.string.bc_settings_temperature_function)));
        assertWritten(device, VampireUuids.BCOPTIONS_TEMPERATURE_FUNCTION_UUID, f(1.5f));
    }

    @Test
    public void bulletVelocityByPoints() throws Exception {
        start("Vampire ST");
        // The device answers a point request with the point's velocity or temperature, and
        // confirms a deletion by notifying it.
        device.setAnswer(VampireUuids.BULLET_VELOCITY_BY_POINT_V0_REQ_RESP_UUID,
                request -> concat(request[0], f(800f)));
        device.setAnswer(VampireUuids.BULLET_VELOCITY_BY_POINT_TV0_REQ_RESP_UUID,
                request -> concat(request[0], f(10f)));
        // Echoing the deletion request back is the confirmation the app waits for before it drops
        // the row.
        device.setAnswer(VampireUuids.BULLET_VELOCITY_BY_POINT_DEL_UUID, request -> request);
        openBulletSettings();
        tap(string(R.string.bc_settings_bullet_velocity));

        // Choosing the mode sets bit 4; tapping the chosen mode opens it.
        tap(string(R.string.bc_settings_bullet_velocity_by_point));
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{0x10});
        tap(string(R.string.bc_settings_bullet_velocity_by_point));
        assertScreen("BulletVelocityByPoints");

        tap(string(R.string.bc_settings_bullet_velocity_add_point));
        assertWritten(device, VampireUuids.BULLET_VELOCITY_BY_POINT_ADD_UUID, new byte[]{90});
        String speed = " " + vampire().getSpeedLocalizationString();
        String temperature = " " + vampire().getTemperatureLocalizationString();
        String point = string(R.string.bc_settings_velocity_point_title) + " 1";
        // The row appears only after both answers arrive, so the test waits for the row and its
        // full text together.
        AppRunner.runUntil(() -> row(point) != null && ("800" + speed + " | 10" + temperature).equals(info(point)), 3000);
        assertEquals("800" + speed + " | 10" + temperature, info(point));

        tap(point);
        assertScreen("AddBulletVelocityPoint");
        assertEquals(point, title());
        tap(string(R.string.bc_settings_start_speed));
        enter("830");
        assertEquals("830" + speed, info(string(R.string.bc_settings_start_speed)));
        // Point titles count from 1, but the device index for "point 1" is 0, which is the first
        // byte of the message.
        assertWritten(device, VampireUuids.BULLET_VELOCITY_BY_POINT_V0_WRITE_UUID, concat((byte) 0, f(vampire().fromLocalizedSpeed(830f))));
        tap(string(R.string.bc_settings_v0_temperature));
        enter("5");
        assertWritten(device, VampireUuids.BULLET_VELOCITY_BY_POINT_TV0_WRITE_UUID, concat((byte) 0, f(vampire().fromLocalizedTemperature(5f))));

        tap(string(R.string.bc_settings_velocity_point_delete));
        assertWritten(device, VampireUuids.BULLET_VELOCITY_BY_POINT_DEL_UUID, new byte[]{0});
        // The row goes away only once the device confirms, and the model's point count then drops
        // to 0.
        AppRunner.runUntil(() -> row(point) == null, 3000);
        assertScreen("BulletVelocityByPoints");
        assertEquals(null, row(point));
        assertEquals(0, vampire().getBulletVelocityCount());
    }

    /**
     * Puts one byte before a value. For example, concat((byte) 0, f(830f)) is the point index 0
     * followed by the bytes of f, one longer in all.
     */
    private static byte[] concat(byte first, byte[] rest) {
        byte[] bytes = new byte[rest.length + 1];
        bytes[0] = first;
        System.arraycopy(rest, 0, bytes, 1, rest.length);
        return bytes;
    }

    @Test
    public void powderTemperatureSpinDriftAndCoriolis() throws Exception {
        Properties values = AppRunner.values("sight");
        // The stability factor the device reports when the spin drift screen opens.
        values.setProperty(VampireUuids.SPIN_DRIFT_FGS_UUID, "f:1.75");
        start("Vampire ST", values);
        openBulletSettings();

        tap(string(R.string.bc_settings_powder_temperature));
        assertScreen("PowderTemperature");
        tap(string(R.string.bc_settings_powder_temperature));
        enter("20");
        assertEquals("20 " + vampire().getTemperatureLocalizationString(), info(string(R.string.bc_settings_powder_temperature)));
        assertWritten(device, VampireUuids.BCOPTIONS_POWDER_TEMPERATURE_UUID, f(vampire().fromLocalizedTemperature(20f)));
        back();

        tap(string(R.string.derivation_params_title));
        assertScreen("DerivationParams");
        // The stability factor as the device reports it.
        assertEquals(string(R.string.derivation_params_fgs) + " " + vampire().twistFormatter.format(1.75f), fgs());
        // A notification alone must update the shown factor, with no tap.
        device.notify(VampireUuids.SPIN_DRIFT_FGS_UUID, f(1.5f));
        AppRunner.runUntil(() -> fgs().endsWith(vampire().twistFormatter.format(1.5f)), 3000);
        assertEquals(string(R.string.derivation_params_fgs) + " " + vampire().twistFormatter.format(1.5f), fgs());
        tap(string(R.string.derivation_params_twist_value));
        enter("254");
        assertWritten(device, VampireUuids.SPIN_DRIFT_TWIST_VAL_UUID, f(vampire().fromLocalizedTwistValue(254f)));
        tap(string(R.string.derivation_params_twist_direction));
        // Option 0 is left, and its value 0 is written.
        choose(0);
        assertEquals(string(R.string.derivation_params_twist_direction_left), info(string(R.string.derivation_params_twist_direction)));
        assertWritten(device, VampireUuids.SPIN_DRIFT_TWIST_DIR_UUID, new byte[]{0});
        tap(string(R.string.derivation_params_caliber));
        enter("0.308");
        assertWritten(device, VampireUuids.SPIN_DRIFT_CALIBER_UUID, f(vampire().fromLocalizedBulletSize(0.308f)));
        tap(string(R.string.derivation_params_bullet_weight));
        enter("175");
        assertWritten(device, VampireUuids.SPIN_DRIFT_BULL_WEIGHT_UUID, f(vampire().fromLocalizedBulletWeight(175f)));
        // A thousand or more, stepped by the arrow: shown without grouping, so Apply takes it.
        tap(string(R.string.derivation_params_bullet_weight));
        ((EditText) dialog().findViewById(R.id.et_input)).setText("1200");
        assertTrue(dialog().findViewById(R.id.btn_right).performClick());
        apply();
        // The arrow steps the typed 1200 up to 1200.1, so Apply only works if that value is shown
        // in a form the field can parse back.
        assertWritten(device, VampireUuids.SPIN_DRIFT_BULL_WEIGHT_UUID, f(vampire().fromLocalizedBulletWeight(1200.1f)));
        // Longer than allowed: the longest allowed length.
        tap(string(R.string.derivation_params_bullet_length));
        enter("9");
        // 9 is beyond the allowed length, so 3.5 is written.
        assertWritten(device, VampireUuids.SPIN_DRIFT_BULL_LEN_UUID, f(vampire().fromLocalizedBulletSize(3.5f)));
        back();

        tap(string(R.string.coriolis_params_title));
        assertScreen("CoriolisParams");
        tap(string(R.string.coriolis_params_latitude));
        enter("55");
        assertEquals("55°", info(string(R.string.coriolis_params_latitude)));
        assertWritten(device, VampireUuids.CORIOLIS_LATITUDE_UUID, new byte[]{55});
        // Typing a latitude also writes 0 to the Coriolis auto byte.
        assertWritten(device, VampireUuids.CORIOLIS_AUTO_UUID, new byte[]{0});
        // Digits beyond int range: the greatest allowed latitude.
        tap(string(R.string.coriolis_params_latitude));
        enter("99999999999");
        assertEquals("90°", info(string(R.string.coriolis_params_latitude)));
        // A number too large for an int still gives the greatest latitude and does not fail.
        assertWritten(device, VampireUuids.CORIOLIS_LATITUDE_UUID, new byte[]{90});
        // The azimuth is automatic (its auto bit clear): switch that off to type one.
        tap(string(R.string.coriolis_params_azimuth));
        android.widget.CheckBox auto = dialog().findViewById(R.id.cb_option);
        assertTrue(auto.isShown() && auto.isChecked());
        auto.performClick();
        enter("300");
        assertEquals("300°", info(string(R.string.coriolis_params_azimuth)));
        // The azimuth goes out as two bytes, low byte first: 44 + 1 * 256 = 300.
        assertWritten(device, VampireUuids.CORIOLIS_AZIMUTH_UUID, new byte[]{44, 1});
        // After the azimuth is typed, the auto byte goes from 0 to 2, which has only bit 1 set.
        assertWritten(device, VampireUuids.CORIOLIS_AUTO_UUID, new byte[]{2});
    }

    /** The last row of the spin drift screen: the stability factor. */
    private String fgs() {
        ViewGroup list = screen(activity).getView().findViewById(R.id.listFrame);
        // Child 6 is the seventh row, the last one on this screen.
        return ((TextView) list.getChildAt(6).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void clickValuesOnTheStFromGeneralSettings() throws Exception {
        start("Vampire ST");
        tap(string(R.string.parameters_basic));
        tap(string(R.string.click_settings_title));
        assertScreen("ClickSettings");
        // An empty value is taken as 0, below the range: the least click, 0.085 MOA.
        tap(string(R.string.click_vertical));
        enter("");
        String unit = " " + vampire().getClickLocalizationString();
        // An empty entry becomes 0, which is below the range, so the least click is shown instead.
        assertEquals(vampire().ballisticFormatter.format(0.085f) + unit, info(string(R.string.click_vertical)));
        // The click values here are in the ST's click unit and go through the app's conversion
        // before they are written.
        assertWritten(device, VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID, f(vampire().fromLocalizedClickValue(0.085f)));
        tap(string(R.string.click_horizontal));
        enter("0.25");
        assertWritten(device, VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID, f(vampire().fromLocalizedClickValue(0.25f)));
    }

    @Test
    public void sightPickSettingsAndClickValues() throws Exception {
        start("Vampire Solo");
        tap(string(R.string.parameters_weapon_settings));
        tapRow(0);
        assertScreen("WeaponSettings");
        tap(string(R.string.weapon_settings_sight));
        assertScreen("SelectSight");
        tapRow(2);
        // The two bytes are weapon 0 and sight 2.
        assertWritten(device, VampireUuids.WEAPONS_CURRENT_SIGHT_GUN_WRITE_UUID, new byte[]{0, 2});
        tapRow(2);
        assertScreen("SightSettings");

        tap(string(R.string.bc_settings_height_above_sight));
        enter("45");
        assertEquals("45 " + vampire().getHeightAboveSightLocalizationString(), info(string(R.string.bc_settings_height_above_sight)));
        // The height above sight is written as typed, with no unit conversion.
        assertWritten(device, VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID, f(45f));

        tap(string(R.string.localization_clicks));
        choose(1);
        assertEquals(string(R.string.localization_clicks_mil), info(string(R.string.localization_clicks)));
        // Option 1 is mil, and it writes 1, the value the turret test reads as the mil flag.
        assertWritten(device, VampireUuids.LOCALIZATION_CLICK_VALUE, new byte[]{1});

        rename("Scope 3");
        assertEquals("Scope 3", title());
        // Weapon 0, sight 2 has the overall index 0 * 8 + 2 = 2.
        assertWritten(device, VampireUuids.WEAPONS_SIGHT_NAME_WRITE_UUID, name(2, "Scope 3"));

        tap(string(R.string.click_settings_title));
        assertScreen("ClickSettings");
        String unit = " " + vampire().getClickLocalizationString();
        tap(string(R.string.click_vertical));
        enter("0.1");
        assertEquals(vampire().ballisticFormatter.format(0.1f) + unit, info(string(R.string.click_vertical)));
        // Unlike the ST test, the value is written as typed, because the sight's clicks are now in
        // mil.
        assertWritten(device, VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID, f(0.1f));
        // More than a mil: one mil.
        tap(string(R.string.click_horizontal));
        enter("5");
        assertEquals(vampire().ballisticFormatter.format(1f) + unit, info(string(R.string.click_horizontal)));
        // Any value above one mil is capped at one mil.
        assertWritten(device, VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID, f(1f));
    }

    /**
     * Each screen flips only its own bit of bcoptionsUseParams (0 spin drift, 1 Coriolis, 2
     * powder temperature, 3 cant, 4 velocity by points) and keeps the others, bit 7 too.
     */
    @Test
    public void useParamsBitsEachScreenFlipsItsOwnBit() throws Exception {
        Properties values = AppRunner.values("sight");
        // The writes below only fit a starting byte of 0x85, meaning bits 0, 2 and 7 are set: spin
        // drift on, powder temperature on, Coriolis off, velocity by relation.
        values.setProperty(VampireUuids.BCOPTIONS_USE_PARAMS_UUID, "85");
        start("Vampire ST", values);
        openBulletSettings();
        String on = string(R.string.bc_settings_parameter_on);
        String off = string(R.string.bc_settings_parameter_off);
        assertEquals(on, info(string(R.string.derivation_params_title)));
        assertEquals(off, info(string(R.string.coriolis_params_title)));
        assertEquals(on, info(string(R.string.bc_settings_powder_temperature)));
        assertEquals(string(R.string.bc_settings_bullet_velocity_relation), info(string(R.string.bc_settings_bullet_velocity)));

        tap(string(R.string.bc_settings_cant_error));
        // The cant row flips bit 3 right on the list: 0x85 | 0x08 = 0x8D.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{(byte) 0x8D});

        tap(string(R.string.coriolis_params_title));
        tap(string(R.string.bc_settings_coriolis_usage));
        // Setting bit 1 gives 0x8D | 0x02 = 0x8F, so bit 3 from the cant write is kept.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{(byte) 0x8F});
        back();
        tap(string(R.string.bc_settings_powder_temperature));
        tap(string(R.string.bc_settings_powder_temperature_usage));
        // Clearing bit 2 gives 0x8F & ~0x04 = 0x8B.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{(byte) 0x8B});
        back();
        tap(string(R.string.derivation_params_title));
        tap(string(R.string.derivation_params_usage));
        // Clearing bit 0 gives 0x8B & ~0x01 = 0x8A, and bit 7 is still set.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{(byte) 0x8A});
        back();
        tap(string(R.string.bc_settings_bullet_velocity));
        tap(string(R.string.bc_settings_bullet_velocity_by_point));
        // Setting bit 4 gives 0x8A | 0x10 = 0x9A.
        assertWritten(device, VampireUuids.BCOPTIONS_USE_PARAMS_UUID, new byte[]{(byte) 0x9A});
        back();

        assertScreen("BulletSettings");
        // The list's info values must now show the byte after every write, not the starting one.
        assertEquals(off, info(string(R.string.derivation_params_title)));
        assertEquals(on, info(string(R.string.coriolis_params_title)));
        assertEquals(off, info(string(R.string.bc_settings_powder_temperature)));
        assertEquals(string(R.string.bc_settings_bullet_velocity_by_point), info(string(R.string.bc_settings_bullet_velocity)));
        assertTrue(((android.widget.CheckBox) row(string(R.string.bc_settings_cant_error)).findViewById(R.id.checkBox)).isChecked());
    }

    /**
     * The names of the last weapon's last bullet and last sight reach the device: indices 7,
     * 7 * 3 + 2 = 23 and 7 * 8 + 7 = 63.
     */
    @Test
    public void namesOfTheLastWeaponBulletAndSightReachTheDevice() throws Exception {
        start("Vampire Solo");
        tap(string(R.string.parameters_weapon_settings));
        // The first tap makes weapon 7 current and the second opens its settings.
        tapRow(7);
        assertWritten(device, VampireUuids.WEAPONS_CURRENT_GUN_UUID, new byte[]{7});
        tapRow(7);
        rename("W8");
        assertWritten(device, VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID, name(7, "W8"));

        tap(string(R.string.weapon_settings_bullet));
        tapRow(2);
        // Weapon 7, bullet 2.
        assertWritten(device, VampireUuids.WEAPONS_CURRENT_BULLET_GUN_WRITE_UUID, new byte[]{7, 2});
        tapRow(2);
        rename("B24");
        assertWritten(device, VampireUuids.WEAPONS_BULLET_NAME_WRITE_UUID, name(23, "B24"));
        back();
        // Two backs are needed: from the bullet's settings to the bullet list, then to weapon 7's
        // settings.
        back();

        tap(string(R.string.weapon_settings_sight));
        tapRow(7);
        // Weapon 7, sight 7.
        assertWritten(device, VampireUuids.WEAPONS_CURRENT_SIGHT_GUN_WRITE_UUID, new byte[]{7, 7});
        tapRow(7);
        rename("S64");
        assertEquals("S64", title());
        assertWritten(device, VampireUuids.WEAPONS_SIGHT_NAME_WRITE_UUID, name(63, "S64"));
    }
}
