package com.teltelin.vampire.vampire;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.teltelin.vampire.vampire.fragment.PagerFragment_21;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;

public class MainActivity extends FragmentActivity implements
        LocationEngineListener, PermissionsListener {

    Vampire instance;
    BlinkButton buttonBlinkThread;
    VampireMilDot milDot;
    TextView textTargetElevation;
    TextView textMilDotTargetElevation;
    TextView textCurrentElevation;
    ImageView verticalCorrection;
    public volatile BluetoothLeService mBluetoothLeService;
    public VampireCharacteristics vampireCharacteristics;
    public PagerFragment_21 m3rdFragment;

    /**
     * Background thread that posts message 0 to the handler every 500 ms and then posts message 1
     * once when it ends. It runs for at most 20 ticks, about 10 seconds, even if stopThread is
     * never called.
     */
    class BlinkButton extends Thread {
        /**
         * Volatile because stopThread is called from another thread, and the loop must see the
         * change without extra locking.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            Log.d("myLogs", "Blink button start");

            // Counts the ticks so the blinking ends on its own after 20 posts.
            int counter = 0;

            while (!stopped) {
                Log.d("myLogs", "Blink button thread");
                // The thread never touches views itself. It only signals the handler, which does
                // the UI work on the thread that owns the views.
                handler.sendEmptyMessage(0);

                // An interrupt does not end the loop. It only cuts the current sleep short, so
                // stopping depends on the flag or the tick limit.
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    Log.d("myLogs", "Button thread sleep error: " + e.getMessage());
                }

                // Checked after the sleep, so the 20th message 0 is still followed by a full 500
                // ms pause before message 1.
                if (++counter == 20) {
                    break;
                }

            }

            // Sent on every exit path, whether through the flag or the tick limit, so the handler
            // always gets a final message 1.
            handler.sendEmptyMessage(1);
        }

        /**
         * Only sets the flag. The thread finishes its current sleep, up to 500 ms, before it sees
         * the flag and sends message 1.
         */
        public void stopThread() {
            stopped = true;
            Log.d("myLogs", "Stop blink thread");
        }
    }

    /**
     * Stops this activity's blink thread, if one was started, and asks the pager fragment to stop
     * its own as well.
     */
    void stopButtonBlinkThread() {
        if (buttonBlinkThread != null) {
            buttonBlinkThread.stopThread();
        }

        // The fragment is asked to stop even when this activity had no blink thread of its own.
        m3rdFragment.stopButtonBlinkThread();
    }

    /**
     * Write characteristic methods
     */

    public void writeRangefinderButtonEnabled(boolean state) {
        BluetoothGattCharacteristic rangefinderButton = vampireCharacteristics.rangefinderButton;

        if (rangefinderButton == null)
            return;

        byte[] data;
        // One byte: 0x01 when enabled, 0x00 when disabled.
        if (state) {
            data = new byte[]{0x01};
        } else {
            data = new byte[]{0x00};
        }

        Log.d("myLogs", "writeRangefinderButtonEnabled: " + vampireCharacteristics.byteArrayToHex(data));
        rangefinderButton.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(rangefinderButton);
    }

    public void writeRangeExternElevation(float value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangeExternElevation;

        if (characteristic == null)
            return;

        // Float values go out as the byte form produced by floatToByteArray. The same encoding is
        // used for every float write in this class.
        byte[] data = vampireCharacteristics.floatToByteArray(value);

        Log.d("myLogs", "Write range extern elevation characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeRangeExternWindage(float value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangeExternWindage;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.floatToByteArray(value);

        Log.d("myLogs", "Write range extern windage characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeRangeTargetAzimuth(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangeTargetAzimuth;

        if (characteristic == null)
            return;

        // Azimuth takes two bytes, while most int settings here take one.
        byte[] data = vampireCharacteristics.intToByteArray(value, 2);

        Log.d("myLogs", "Write range target azimuth characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Payload is the profile number in byte 0, followed by the name bytes from
     * stringToNullTerminatedByteArray. Profiles outside 0..4 are ignored, and nothing is sent.
     */
    public void writeRangefinderName(int profile, String name) {
        if (profile < 0 || profile > 4)
            return;

        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderProfileNameWrite;

        if (characteristic == null)
            return;

        // Prepare values

        byte[] profileNumber = vampireCharacteristics.intToByteArray(profile, 1);
        // The name array already holds its terminator, so data only needs one extra byte, for the
        // profile number.
        byte[] profileName = vampireCharacteristics.stringToNullTerminatedByteArray(name);

        // Init data
        byte[] data = new byte[profileName.length + 1];

        // Only the first byte returned by intToByteArray(profile, 1) is used as the profile
        // number.
        data[0] = profileNumber[0];
        System.arraycopy(profileName, 0, data, 1, profileName.length);

        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Payload is 3 bytes: the profile number, then the pulse count encoded in 2 bytes.
     */
    public void writeRangefinderPulse(int profile, int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderProfilePulseCountWrite;

        if (characteristic == null)
            return;

        // Prepare values

        byte[] profileNumber = vampireCharacteristics.intToByteArray(profile, 1);
        // Two bytes, so the pulse count must fit the range that intToByteArray can hold in two
        // bytes.
        byte[] pulseNumber = vampireCharacteristics.intToByteArray(value, 2);

        // Init data
        byte[] data = new byte[pulseNumber.length + 1];

        data[0] = profileNumber[0];
        System.arraycopy(pulseNumber, 0, data, 1, pulseNumber.length);

        Log.d("myLogs", "Write rangefinder pulse characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Payload is 2 bytes: the profile number, then the target mode in one byte. The local name
     * pulseNumber is reused from the pulse writer but holds the target value.
     */
    public void writeRangefinderTarget(int profile, int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderProfileTargetDeterminationWrite;

        if (characteristic == null)
            return;

        // Prepare values

        byte[] profileNumber = vampireCharacteristics.intToByteArray(profile, 1);
        byte[] pulseNumber = vampireCharacteristics.intToByteArray(value, 1);

        // Init data
        byte[] data = new byte[pulseNumber.length + 1];

        data[0] = profileNumber[0];
        System.arraycopy(pulseNumber, 0, data, 1, pulseNumber.length);

        Log.d("myLogs", "Write rangefinder target characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Sends the caller's value as a single byte. This differs from writeFactoryReset, which always
     * sends the fixed byte 0x5A.
     */
    public void writeRangefinderFactoryReset(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderProfileFactoryReset;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(value, 1);

        Log.d("myLogs", "Write rangefinder factory reset characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The brightness byte is sent as given, with no conversion through intToByteArray.
     */
    public void writeDisplayBrightness(byte brightness) {
        BluetoothGattCharacteristic displayBrightness = vampireCharacteristics.displayBrightness;

        if (displayBrightness == null)
            return;

        byte[] data = new byte[]{brightness};

        Log.d("myLogs", "writeDisplayBrightness: " + vampireCharacteristics.byteArrayToHex(data));
        displayBrightness.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(displayBrightness);
    }

    public void writeDisplayColorMode(int displayColorMode) {
        BluetoothGattCharacteristic displayColorModeCharacteristic = vampireCharacteristics.displayColorMode;

        if (displayColorModeCharacteristic == null)
            return;

        // Mode values are sent as one byte. Values that need more than one byte will not arrive as
        // passed.
        byte[] data = vampireCharacteristics.intToByteArray(displayColorMode, 1);

        Log.d("myLogs", "writeDisplayColorMode: " + vampireCharacteristics.byteArrayToHex(data));
        displayColorModeCharacteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(displayColorModeCharacteristic);
    }

    public void writeDisplayRotateMode(int displayRotateMode) {
        BluetoothGattCharacteristic displayRotate = vampireCharacteristics.displayRotate;

        if (displayRotate == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(displayRotateMode, 1);

        Log.d("myLogs", "writeDisplayRotateMode: " + vampireCharacteristics.byteArrayToHex(data));
        displayRotate.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(displayRotate);
    }

    public void writeLocalizationLanguage(int language) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationLanguage;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(language, 1);

        Log.d("myLogs", "Write localization language characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationDistance(int unit) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationDistance;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(unit, 1);

        // The log text mentions rangefinder correction, but this method writes the localization
        // distance unit.
        Log.d("myLogs", "Write rangefinder correction characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationTemperature(int unit) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationTemperature;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(unit, 1);

        Log.d("myLogs", "Write localization temperature characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationPressure(int unit) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationAtmospherePressure;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(unit, 1);

        Log.d("myLogs", "Write localization pressure characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationSpeed(int unit) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationSpeed;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(unit, 1);

        Log.d("myLogs", "Write localization speed characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationWindSpeed(int unit) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationWindSpeed;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(unit, 1);

        Log.d("myLogs", "Write localization wind speed characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationOffsetMain(int offset) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationOffsetMain;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(offset, 1);

        Log.d("myLogs", "Write localization offset main characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationOffsetAlt(int offset) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationOffsetAlt;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(offset, 1);

        Log.d("myLogs", "Write localization offset alt characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Updates only the local model and broadcasts the change. Nothing is sent to the device here;
     * writeLocalizationClick does that.
     */
    public void setLocalizationClick(int value) {
        Log.d("myLogs", "Localization click: " + value);
        instance.setLocalizationClick(value);

        // Listeners for this action refresh anything that depends on the click value.
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED");
    }

    public void writeLocalizationClick(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationClickValue;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(value, 1);

        Log.d("myLogs", "Write localization click characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationBulletSize(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationBulletSize;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(value, 1);

        Log.d("myLogs", "writeLocalizationBulletSize: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationBulletWeight(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationBulletWeight;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(value, 1);

        Log.d("myLogs", "writeLocalizationBulletWeight: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationTwistValue(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationTwistValue;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(value, 1);

        Log.d("myLogs", "writeLocalizationTwistValue: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeLocalizationHeightAboveSight(int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.localizationHeightAboveSight;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(value, 1);

        Log.d("myLogs", "writeLocalizationHeightAboveSight: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Always sends the fixed command byte 0x5A. It takes no argument, unlike
     * writeRangefinderFactoryReset.
     */
    public void writeFactoryReset() {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.factoryReset;

        if (characteristic == null)
            return;

        byte[] data;
        data = new byte[]{0x5A};

        Log.d("myLogs", "writeFactoryReset: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeEncoderSetZero() {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.encoderSetZero;

        if (characteristic == null)
            return;

        // Same fixed command byte as writeFactoryReset, but sent to a different characteristic.
        byte[] data = new byte[]{0x5A}; // set zero command

        Log.d("myLogs", "Write encoder set zero characteristic: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Converts the raw elevation with the current target distance before storing it. The mil-dot
     * view gets the raw value, while both text views show the localized value.
     */
    void setTargetElevation(float targetElevation) {
        // Uses the target distance as it stands now. A change in distance after this call does not
        // update the shown text.
        float localizedElevation = instance.toLocalizedOffset(targetElevation, instance.getTargetDistance());

        Log.d("myLogs", "Set target elevation: " + targetElevation + " Localized: " + localizedElevation);
        Log.d("myLogs", "Distance:" + instance.getTargetDistance());
        instance.setTargetElevation(targetElevation);

        // The mil-dot view takes the raw value, not the localized value shown in the text.
        milDot.setPosY(targetElevation);
        // The main label keeps the sign, so for example -1.5 is shown as "-1.5" followed by the
        // offset unit.
        textTargetElevation.setText(instance.formatter.format(localizedElevation) + " " + instance.getOffsetLocalizationString());

        // A negative elevation turns the correction arrow 180 degrees. The mil-dot label then
        // shows the magnitude, so -1.5 appears as "1.5" under a downward arrow.
        if (targetElevation < 0) {
            verticalCorrection.setRotation(180);
            localizedElevation = -localizedElevation;
        } else {
            verticalCorrection.setRotation(0);
        }

        textMilDotTargetElevation.setText(instance.formatter.format(localizedElevation) + " " + instance.getOffsetLocalizationString());
    }

    /**
     * Stores the raw value, but the label shows "--" whenever the current distance is negative, no
     * matter what the elevation is.
     */
    void setCurrentElevation(float currentElevation) {
        float localizedElevation = instance.toLocalizedOffset(currentElevation, instance.getCurrentDistance());

        Log.d("myLogs", "Set current elevation: " + currentElevation + " Localized: " + localizedElevation);
        instance.setCurrentElevation(currentElevation);

        // The ternary binds before the concatenation, so the unit suffix appears only on the
        // numeric branch and never after "--".
        textCurrentElevation.setText(instance.getCurrentDistance() < 0 ? "--" : instance.formatter.format(localizedElevation) + " " + instance.getOffsetLocalizationString());
    }

    public void writeSpinDriftTwistValue(float twist) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.spinDriftTwistVal;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.floatToByteArray(twist);

        String dataString = vampireCharacteristics.byteArrayToHex(data);
        Log.d("myLogs", "writeSpinDriftTwistValue: " + twist + " HexArray: " + dataString);
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The direction is sent as one byte. The parameter name slope is kept as it stands.
     */
    public void writeSpinDriftTwistDirection(int slope) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.spinDriftTwistDir;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(slope, 1);

        Log.d("myLogs", "writeSpinDriftTwistDirection: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeSpinDriftCaliber(float value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.spinDriftCaliber;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.floatToByteArray(value);

        Log.d("myLogs", "writeSpinDriftCaliber: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeSpinDriftBulletWeight(float value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.spinDriftBullWeight;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.floatToByteArray(value);

        Log.d("myLogs", "writeSpinDriftBulletWeight: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeSpinDriftBulletLength(float value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.spinDriftBullLen;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.floatToByteArray(value);

        Log.d("myLogs", "writeSpinDriftBulletLength: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Latitude is sent in a single byte, so only values that fit one byte arrive unchanged.
     */
    public void writeCoriolisLatitude(int latitude) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.coriolisLatitude;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(latitude, 1);

        Log.d("myLogs", "writeCoriolisLatitude: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Azimuth takes two bytes, the same width as writeRangeTargetAzimuth.
     */
    public void writeCoriolisAzimuth(int azimuth) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.coriolisAzimuth;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(azimuth, 2);

        Log.d("myLogs", "writeCoriolisAzimuth: " + vampireCharacteristics.byteArrayToHex(data));
        characteristic.setValue(data);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

}
