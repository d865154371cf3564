/*
 * Drives the whole app in Robolectric tests. start fills a StandInDevice from Properties, lets the
 * launcher list and open it, and runs MainActivity until it has connected and read the device,
 * returning a Session that tests end with close or leave. Because the device answers on another
 * thread, waiting is done by runUntil and run, which step the main looper and also sleep in real
 * time. The remaining helpers find screens, rows and texts in the settings UI, and compare written
 * bytes with values built the way the device stores them.
 */
package com.teltelin.vampire.vampire;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mapzen.android.lost.internal.FusedLocationProviderService;
import com.teltelin.vampire.vampire.device.StandInDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helps tests and the start command run the app under Robolectric: binds the real
 * BluetoothLeService, and runs the main looper while the device stand-in answers on its own
 * thread.
 */
final class AppRunner {
    private AppRunner() {
    }

    /**
     * Robolectric does not create a bound service by itself: this creates the real
     * BluetoothLeService and hands its binder to whoever binds it (MainActivity).
     */
    static BluetoothLeService bindBluetoothLeService() {
        Application application = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        IBinder binder = service.onBind(new Intent(application, BluetoothLeService.class));
        // Registering the binder under the service's component name is what lets MainActivity's
        // bindService receive it, so this must happen before MainActivity is built.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeService.class), binder);
        return service;
    }

    /**
     * Runs the main looper (its clock and the real one, 10 ms at a time) until the condition
     * holds or the time is up.
     *
     * @return whether the condition holds
     */
    static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The timeout is measured in real time while the looper clock advances 10 ms per step. The
        // condition is checked before the time, so a condition that turns true on the last step
        // still counts.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives the device's thread real time to answer before the next step.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for the given time. */
    static void run(long millis) throws InterruptedException {
        // The condition is never true, so this always runs for the full time, and the result is
        // dropped.
        runUntil(() -> false, millis);
    }

    /** The app as a user starts it, connected to the device stand-in. */
    static final class Session {
        final StandInDevice device;
        final BluetoothLeService service;
        final MainActivity activity;

        Session(StandInDevice device, BluetoothLeService service, MainActivity activity) {
            this.device = device;
            this.service = service;
            this.activity = activity;
        }

        void close() {
            service.close();
            device.shutdown();
        }
    }

    /**
     * Starts the device stand-in advertising {@code name} with the given values (see
     * {@link #give}), starts the launcher, taps the device, and runs MainActivity until it has
     * connected and read the device (ACTION_START_READING_COMPLETED).
     */
    static Session start(String name, String address, Properties values) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // The device starts with no values; give fills them before advertise, so the device
        // already holds them when it is first found.
        StandInDevice device = new StandInDevice(name, address, new LinkedHashMap<>());
        give(device, values);
        device.advertise();
        // Location permissions are granted before any activity is built, so neither activity finds
        // them missing.
        shadowOf(application).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothLeService service = bindBluetoothLeService();
        // A one-element array is used because the anonymous receiver can only capture an
        // effectively final local. The receiver is registered before MainActivity is built, so the
        // completion broadcast cannot be missed.
        boolean[] read = {false};
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                read[0] = true;
            }
        }, new IntentFilter("com.example.bluetooth.le.ACTION_START_READING_COMPLETED"));

        DeviceListActivity launcher = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The looper runs so the launcher can list the advertised device. The first row is then
        // tapped, which is the device just advertised when no other device is listed.
        run(100);
        ListView list = launcher.findViewById(R.id.deviceList);
        assertTrue("the launcher lists no device", list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        run(100);
        // Robolectric only records the started activity, so MainActivity is built by hand with the
        // launcher's intent.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opened nothing", intent);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Connecting gets 10 s and the full read 60 s; either timeout fails the test.
        assertTrue("MainActivity did not connect", runUntil(device::isConnected, 10000));
        assertTrue("MainActivity did not read the device", runUntil(() -> read[0], 60000));
        // A further 200 ms of looper time runs the tasks still queued after the broadcast.
        run(200);
        return new Session(device, service, activity);
    }

    /** Starts the app from the launcher with the start command's values for a sight. */
    static Session startSight(String name) throws InterruptedException, IOException {
        return start(name, "C0:FF:EE:00:00:01", values("sight"));
    }

    /** Starts the app from the launcher with the start command's values for a weather meter. */
    static Session startWeatherMeter(String name) throws InterruptedException, IOException {
        return start(name, "C0:FF:EE:00:00:02", values("weathermeter"));
    }

    /**
     * The device values for a kind of device ("sight" or "weathermeter"): the file that
     * {@code -Ddevice.values} names, or {@code start/KIND.properties} on the test class path.
     */
    static Properties values(String kind) throws IOException {
        Properties properties = new Properties();
        // When -Ddevice.values is set, that file replaces the bundled one for every kind of
        // device.
        String file = System.getProperty("device.values");
        try (InputStream in = file != null ? new FileInputStream(file)
                : AppRunner.class.getResourceAsStream("/start/" + kind + ".properties")) {
            // getResourceAsStream gives null for a missing resource, which this turns into a clear
            // failure; a missing -Ddevice.values file throws FileNotFoundException instead.
            assertNotNull("no values for device " + kind, in);
            // Values are read through a UTF-8 reader, so s: values may hold non-Latin text.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    /** CODE=VALUE: bytes the device holds; CODE/REQUEST=VALUE: an answer to a request. */
    static void give(StandInDevice device, Properties properties) {
        Map<String, Map<String, byte[]>> answers = new LinkedHashMap<>();
        // Keys and values are trimmed, and a key splits at its first slash only, into a
        // characteristic code and a request.
        for (String key : properties.stringPropertyNames()) {
            byte[] value = bytes(properties.getProperty(key).trim());
            String[] parts = key.trim().split("/", 2);
            if (parts.length == 1) {
                device.setValue(parts[0], value);
            } else {
                // Requests are stored as byteArrayToHex of their parsed bytes, the same form the
                // answer function builds from an incoming request, so lookups match however the
                // key was spelled. "*" is kept as the catch-all.
                answers.computeIfAbsent(parts[0], code -> new HashMap<>()).put(
                        parts[1].equals("*") ? "*" : VampireCharacteristics.byteArrayToHex(StandInDevice.hex(parts[1])),
                        value);
            }
        }
        // The answer to a request is the request's bytes followed by the value given for it.
        for (Map.Entry<String, Map<String, byte[]>> entry : answers.entrySet()) {
            Map<String, byte[]> byRequest = entry.getValue();
            // Each code with at least one request key gets one answer function. An exact request
            // wins over "*", and with neither the function returns null. For example, request 01
            // 02 with value 0A answers 01 02 0A.
            device.setAnswer(entry.getKey(), request -> {
                byte[] value = byRequest.get(VampireCharacteristics.byteArrayToHex(request));
                if (value == null) {
                    value = byRequest.get("*");
                }
                if (value == null) {
                    return null;
                }
                byte[] answer = Arrays.copyOf(request, request.length + value.length);
                System.arraycopy(value, 0, answer, request.length, value.length);
                return answer;
            });
        }
    }

    /**
     * Decodes one value by its prefix: f: is a float; i1:, i2: and i4: are an int whose size in
     * bytes is the digit after i (i2:300 is 300 in 2 bytes); s: is UTF-8 text; anything else is
     * hex through StandInDevice.hex. Other prefixes such as i3: fall through to hex, and bad
     * numbers throw NumberFormatException.
     */
    static byte[] bytes(String value) {
        if (value.startsWith("f:")) {
            return VampireCharacteristics.floatToByteArray(Float.parseFloat(value.substring(2)));
        } else if (value.startsWith("i1:") || value.startsWith("i2:") || value.startsWith("i4:")) {
            return VampireCharacteristics.intToByteArray(Integer.parseInt(value.substring(3)), value.charAt(1) - '0');
        } else if (value.startsWith("s:")) {
            return value.substring(2).getBytes(StandardCharsets.UTF_8);
        }
        return StandInDevice.hex(value);
    }

    /** Closes the session a test started, if it started one. */
    static void close(Session session) {
        // Null is allowed so teardown still works when start failed before returning.
        if (session != null) {
            session.close();
        }
    }

    /** Leaves the app (its location engine stops with it), then closes the session, if a test started one. */
    static void leave(Session session) {
        if (session != null) {
            // Pause, stop and destroy run in lifecycle order before the session is closed.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(session.activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(session.activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(session.activity);
            session.close();
        }
    }

    /** Robolectric binds no service by itself: hands the location library's service to whoever binds it. */
    static void bindFusedLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created once, and its binder is handed to any bind whose intent names
        // FusedLocationProviderService.
        FusedLocationProviderService fused = Robolectric.buildService(FusedLocationProviderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, FusedLocationProviderService.class),
                new ComponentName(app, FusedLocationProviderService.class), fused.onBind(new Intent()));
    }

    /** The app, the Vampire model. */
    static Vampire vampire() {
        // The cast fails with ClassCastException unless the test application is a Vampire.
        return (Vampire) RuntimeEnvironment.getApplication();
    }

    /** Taps the tab at this index of the activity's TabHost, then runs the main looper for the given time. */
    static void openTab(Activity activity, int index, long millis) throws InterruptedException {
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // An index past the last tab gives no tab view and fails with NullPointerException.
        tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        run(millis);
    }

    /** The screen shown in the activity's settings frame (R.id.mFrame). */
    static Fragment screen(MainActivity activity) {
        // Returns null when no fragment is in the frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mFrame);
    }

    /** The row of the screen's list (R.id.listFrame) whose title is the text, or null. */
    static View row(Fragment screen, String title) {
        LinearLayout list = screen.getView().findViewById(R.id.listFrame);
        // Children without a tvName are skipped. The first row whose text equals the title is
        // returned, compared with contentEquals so that styled text matches too.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row of the shown settings screen whose title is the string; returns the screen then shown. */
    static Fragment tapRow(MainActivity activity, int titleId) throws InterruptedException {
        return tapRow(activity, activity.getString(titleId));
    }

    /** Taps the row of the shown settings screen whose title is the text; returns the screen then shown. */
    static Fragment tapRow(MainActivity activity, String title) throws InterruptedException {
        View row = row(screen(activity), title);
        assertNotNull("no row " + title, row);
        // The looper runs so the screen change from the tap is applied before the new screen is
        // read.
        row.performClick();
        run(100);
        return screen(activity);
    }

    /** The info text (R.id.textInfo) of a settings row. */
    static String info(View row) {
        return ((TextView) row.findViewById(R.id.textInfo)).getText().toString();
    }

    /** The text of the TextView with this id under the root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id in the activity. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits (up to 5 s) until the app's last write to the characteristic has reached the device: the bytes. */
    static void assertWritten(StandInDevice device, String code, byte[] expected) throws InterruptedException {
        // The wait's result is ignored; if the bytes never arrived within 5 s, the assertion after
        // it reports the mismatch.
        runUntil(() -> Arrays.equals(expected, device.getLastWritten(code)), 5000);
        assertArrayEquals("written to " + code, expected, device.getLastWritten(code));
    }

    /** A float as the device holds it. */
    static byte[] f(float value) {
        return VampireCharacteristics.floatToByteArray(value);
    }

    /** An int of this many bytes as the device holds it. */
    static byte[] i(int value, int bytes) {
        return VampireCharacteristics.intToByteArray(value, bytes);
    }
}
