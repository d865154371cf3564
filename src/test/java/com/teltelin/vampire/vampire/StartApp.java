package com.teltelin.vampire.vampire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltelin.vampire.vampire.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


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
        // Any kind other than weathermeter, a misspelled one included, gets the sight default
        // name; the kind string itself still goes unchanged to AppRunner.values and into the
        // default file name.
        boolean weatherMeter = kind.equals("weathermeter");
        String name = System.getProperty("device.name", weatherMeter ? "Windmaster Calypso" : "Vampire ST");
        String address = System.getProperty("device.address", "C0:FF:EE:00:00:01");
        // A relative path resolves against the working directory; the default name carries the
        // kind, e.g. screenshot-sight.png.
        File screenshot = new File(System.getProperty("screenshot", "screenshot-" + kind + ".png"));

        AppRunner.Session session = AppRunner.start(name, address, AppRunner.values(kind));
        StandInDevice device = session.device;
        for (Throwable error : device.getErrors()) {
            error.printStackTrace();
        }

        writeScreenshot(session.activity, screenshot);
        System.out.println("StartApp: " + name + " (" + address + "), " + device.getAnswerCount()
                + " answers; screenshot written to " + screenshot.getAbsolutePath());
        // The session is closed only after the activity has been drawn and the summary printed.
        session.close();
    }

    private static void writeScreenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the qualifiers configured on the
        // class; drawing it off screen relies on the native graphics mode declared there.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare file name a parent directory; mkdirs' result is ignored, so
        // a directory that cannot be made surfaces as the stream's exception.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
