/*
 * Drives the launcher activity under Robolectric against a StandInDevice that advertises one name
 * and address and answers a model-number read. Each test starts the activity and runs the main
 * looper so the scan result reaches the list, then taps a row and checks what follows. With no PIN
 * saved for the address, MainActivity starts at once; with one saved in PIN_PREFERENCES, the PIN
 * pad fragment comes first. The device is created and advertised before every test and shut down
 * after it, so no scan result carries over between tests.
 */
package com.teltelin.vampire.vampire;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltelin.vampire.vampire.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher against the device stand-in: the list, the tap, the PIN. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private static final String NAME = "Vampire ST";
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    private Application application;
    private StandInDevice device;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Location permission is granted on the application before the launcher starts, so the
        // activity finds it already held.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Map<UUID, byte[]> values = new HashMap<>();
        // The model number is the only characteristic value given to the device, and the connect
        // test waits until the application reports exactly this string.
        values.put(StandInDevice.uuid(VampireUuids.DEVINFO_MODEL_NUMBER_UUID), "ST_01".getBytes());
        device = new StandInDevice(NAME, ADDRESS, values);
        device.advertise();
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    private DeviceListActivity startLauncher() throws InterruptedException {
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Setup alone does not fill the list; 50 ms of looper time lets the posted work add the
        // advertised device.
        AppRunner.run(50);
        return activity;
    }

    private static void tapDevice(DeviceListActivity activity, int position) throws InterruptedException {
        ListView list = activity.findViewById(R.id.deviceList);
        // performItemClick returns false when there is no row at the position, so this assertion
        // also proves the list was filled.
        assertTrue(shadowOf(list).performItemClick(position));
        AppRunner.run(50);
    }

    private static Fragment pinPad(DeviceListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.pinContainer);
    }

    private static void enterPin(Fragment pinPad, String pin) {
        // The digit buttons are ordered so that c - '0' indexes them, which means the PIN string
        // may hold only the characters 0 to 9.
        int[] digits = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
                R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : pin.toCharArray()) {
            pinPad.getView().findViewById(digits[c - '0']).performClick();
        }
    }

    @Test
    public void listsTheAdvertisedDevice() throws InterruptedException {
        DeviceListActivity activity = startLauncher();

        ListView list = activity.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(NAME, ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.deviceAddress)).getText().toString());
    }

    @Test
    public void tapStartsMainActivityConnectedToTheDevice() throws InterruptedException {
        DeviceListActivity activity = startLauncher();
        tapDevice(activity, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra("DEVICE_ADDRESS"));
        // The default passed is true, so this passes only when the intent carries NO_DEVICE set
        // explicitly to false.
        assertFalse(started.getBooleanExtra("NO_DEVICE", true));
        assertEquals(Vampire.DeviceType.VAMPIRE_ST, ((Vampire) application).getDeviceType());

        // The service is bound before MainActivity is built from the captured intent, so the
        // activity can connect through it. The device must then report a connection, and the
        // application must hold the model number it read, each within 5 seconds.
        BluetoothLeService service = AppRunner.bindBluetoothLeService();
        Robolectric.buildActivity(MainActivity.class, started).setup();
        assertTrue("MainActivity did not connect to the device",
                AppRunner.runUntil(device::isConnected, 5000));
        assertTrue("MainActivity did not read the device",
                AppRunner.runUntil(() -> "ST_01".equals(((Vampire) application).getModelNumber()), 5000));
        assertTrue(device.getErrors().toString(), device.getErrors().isEmpty());
        service.close();
    }

    @Test
    public void wrongPinKeepsTheDeviceClosed() throws InterruptedException {
        // The PIN is stored under the device's address, the key the launcher looks up when the row
        // is tapped. commit writes it synchronously, before the launcher starts.
        application.getSharedPreferences(DeviceListActivity.PIN_PREFERENCES, 0).edit()
                .putString(ADDRESS, "1234").commit();
        DeviceListActivity activity = startLauncher();
        tapDevice(activity, 0);

        Fragment pinPad = pinPad(activity);
        assertNotNull(pinPad);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pinContainer).getVisibility());
        enterPin(pinPad, "4321");
        // A wrong PIN must start nothing and must leave the pad in place, even after a full second
        // of looper time.
        AppRunner.run(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(pinPad(activity));

        // Its back button returns to the list, still without opening the device.
        pinPad.getView().findViewById(R.id.home).performClick();
        AppRunner.run(50);
        assertNull(pinPad(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.pinContainer).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightPinOpensTheDevice() throws InterruptedException {
        application.getSharedPreferences(DeviceListActivity.PIN_PREFERENCES, 0).edit()
                .putString(ADDRESS, "1234").commit();
        DeviceListActivity activity = startLauncher();
        tapDevice(activity, 0);
        // With a PIN saved, the tap alone starts nothing. MainActivity follows only the correct
        // digits, and after that the pad fragment is gone.
        assertNull(shadowOf(activity).getNextStartedActivity());

        enterPin(pinPad(activity), "1234");
        AppRunner.run(1000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra("DEVICE_ADDRESS"));
        assertFalse(started.getBooleanExtra("NO_DEVICE", true));
        assertNull(pinPad(activity));
    }

    @Test
    public void deviceTypeFromTheAdvertisedName() {
        assertEquals(Vampire.DeviceType.VAMPIRE_ST, DeviceListActivity.deviceTypeOf("Vampire ST"));
        assertEquals(Vampire.DeviceType.VAMPIRE_ST_SSD1357, DeviceListActivity.deviceTypeOf("Vampire_ST_SSD1357"));
        assertEquals(Vampire.DeviceType.VAMPIRE_SOLO, DeviceListActivity.deviceTypeOf("Vampire Solo"));
        assertEquals(Vampire.DeviceType.VAMPIRE_SOLO_OLED240, DeviceListActivity.deviceTypeOf("Vampire Solo OLED240"));
        assertEquals(Vampire.DeviceType.VAMPIRE_SOLO_SSD1357, DeviceListActivity.deviceTypeOf("Solo SSD1357"));
        assertEquals(Vampire.DeviceType.WINDMASTER, DeviceListActivity.deviceTypeOf("Windmaster"));
        assertEquals(Vampire.DeviceType.WINDMASTER_CALYPSO, DeviceListActivity.deviceTypeOf("Windmaster Calypso"));
        assertEquals(Vampire.DeviceType.WINDMASTER_FT205, DeviceListActivity.deviceTypeOf("FT205"));
        // An empty name falls back to VAMPIRE_SOLO, and the cases above show names matched with
        // spaces or underscores and without the leading word.
        assertEquals(Vampire.DeviceType.VAMPIRE_SOLO, DeviceListActivity.deviceTypeOf(""));
    }
}
