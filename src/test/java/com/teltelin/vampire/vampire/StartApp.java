package com.teltelin.vampire.vampire;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.teltelin.vampire.vampire.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire runs it only when named):
 * <pre>
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *     [-Ddevice=sight|weathermeter] [-Ddevice.name=NAME] [-Ddevice.address=ADDRESS]
 *     [-Ddevice.values=FILE] [-Dscreenshot=FILE.png]
 * </pre>
 * It starts the device stand-in advertising a sight (or a weather meter), starts the launcher,
 * taps the device, lets MainActivity connect, read and show the device's values, and writes a
 * screenshot of MainActivity to a PNG file whose path it prints.
 *
 * <p>The device values come from {@code start/sight.properties} or
 * {@code start/weathermeter.properties} on the test class path, or from the file that
 * {@code -Ddevice.values} names. A line {@code CODE=VALUE} gives the bytes the device holds for a
 * characteristic (CODE a four-digit code of VampireUuids or a full UUID); a line
 * {@code CODE/REQUEST=VALUE} gives its answer to a request: when the app writes REQUEST (hex, or
 * {@code *} for any) to CODE, the device answers with the request's bytes followed by VALUE, as
 * the REQ_RESP characteristics answer. VALUE is one of: {@code f:1.5} (a float, as
 * VampireCharacteristics.floatToByteArray encodes it), {@code i1:}/{@code i2:}/{@code i4:} (an
 * int of 1, 2 or 4 bytes, as intToByteArray encodes it), {@code s:text} (UTF-8 bytes) or plain hex
 * bytes ({@code 0A 1B}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String kind = System.getProperty("device", "sight");
        boolean weatherMeter = kind.equals("weathermeter");
        String name = System.getProperty("device.name", weatherMeter ? "Windmaster Calypso" : "Vampire ST");
        String address = System.getProperty("device.address", "C0:FF:EE:00:00:01");
        File screenshot = new File(System.getProperty("screenshot", "screenshot-" + kind + ".png"));

        StandInDevice device = new StandInDevice(name, address, new LinkedHashMap<>());
        give(device, properties(kind));
        device.advertise();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothLeService service = AppRunner.bindBluetoothLeService();

        // The launcher lists the device; a tap opens MainActivity for it.
        DeviceListActivity launcher = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        AppRunner.run(100);
        ListView list = launcher.findViewById(R.id.deviceList);
        assertTrue("the launcher lists no device", list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        AppRunner.run(100);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opened nothing", intent);

        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue("MainActivity did not connect", AppRunner.runUntil(device::isConnected, 10000));
        // Reading is done when the device has had nothing to answer for a second.
        int[] answers = {-1};
        long[] quietSince = {System.currentTimeMillis()};
        AppRunner.runUntil(() -> {
            int now = device.getAnswerCount();
            if (now != answers[0]) {
                answers[0] = now;
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 1000;
        }, 60000);
        AppRunner.run(500);
        for (Throwable error : device.getErrors()) {
            error.printStackTrace();
        }

        writeScreenshot(main, screenshot);
        System.out.println("StartApp: " + name + " (" + address + "), " + device.getAnswerCount()
                + " answers; screenshot written to " + screenshot.getAbsolutePath());
        service.close();
        device.shutdown();
    }

    private static void writeScreenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Properties properties(String kind) throws IOException {
        Properties properties = new Properties();
        String file = System.getProperty("device.values");
        try (InputStream in = file != null ? new FileInputStream(file)
                : StartApp.class.getResourceAsStream("/start/" + kind + ".properties")) {
            assertNotNull("no values for device " + kind, in);
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    /** CODE=VALUE: bytes the device holds; CODE/REQUEST=VALUE: an answer to a request. */
    private static void give(StandInDevice device, Properties properties) {
        Map<String, Map<String, byte[]>> answers = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames()) {
            byte[] value = bytes(properties.getProperty(key).trim());
            String[] parts = key.trim().split("/", 2);
            if (parts.length == 1) {
                device.setValue(parts[0], value);
            } else {
                answers.computeIfAbsent(parts[0], code -> new HashMap<>()).put(
                        parts[1].equals("*") ? "*" : VampireCharacteristics.byteArrayToHex(StandInDevice.hex(parts[1])),
                        value);
            }
        }
        // The answer to a request is the request's bytes followed by the value given for it.
        for (Map.Entry<String, Map<String, byte[]>> entry : answers.entrySet()) {
            Map<String, byte[]> byRequest = entry.getValue();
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

    private static byte[] bytes(String value) {
        if (value.startsWith("f:")) {
            return VampireCharacteristics.floatToByteArray(Float.parseFloat(value.substring(2)));
        } else if (value.startsWith("i1:") || value.startsWith("i2:") || value.startsWith("i4:")) {
            return VampireCharacteristics.intToByteArray(Integer.parseInt(value.substring(3)), value.charAt(1) - '0');
        } else if (value.startsWith("s:")) {
            return value.substring(2).getBytes(StandardCharsets.UTF_8);
        }
        return StandInDevice.hex(value);
    }
}
