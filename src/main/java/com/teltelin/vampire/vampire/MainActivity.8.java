package com.teltelin.vampire.vampire;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;

// Writes weapon, atmosphere, wind and rangefinder values to Bluetooth characteristics
// and updates the matching text views.
public class MainActivity extends FragmentActivity implements LocationEngineListener, PermissionsListener {

    Vampire instance;

    public volatile BluetoothLeService mBluetoothLeService;
    TextView textAtmosphereHumidity;
    TextView textAtmospherePressure;
    TextView textAtmosphereTemperature;
    TextView textWindAzimuth;
    TextView textWindSpeed;
    public VampireCharacteristics vampireCharacteristics;

    /**
     * Bullet index must be 0..3; gun_index is not range-checked here, and only its low byte is
     * sent. Out-of-range input or a missing characteristic makes the call a silent no-op.
     */
    public void writeCurrentBullet(int gun_index, int bullet_index) {
        if(!(bullet_index>=0 && bullet_index <= 3) ||
                vampireCharacteristics.weaponsCurrentBulletGunWrite == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.weaponsCurrentBulletGunWrite;
        boolean changed = false;
        // The change is computed before the write, while instance still holds the old bullet. It
        // only counts when the target gun is the current one, so editing another gun's bullet
        // never triggers the refresh below.
        if(gun_index == instance.getCurrentGun()) changed = bullet_index != instance.getCurrentBullet(gun_index);
        byte[] ourBytes = VampireCharacteristics.intToByteArray(bullet_index, 1);
        // Payload is two bytes, [gun, bullet]; for gun 2 and bullet 3 it is 02 03.
        byte[] allBytes = new byte[]{VampireCharacteristics.intToByteArray(gun_index, 1)[0], ourBytes[0]};
        characteristic.setValue(allBytes);
        Log.d("myLogs", "Write active bullet: " + bullet_index + " Hex: " + VampireCharacteristics.byteArrayToHex(allBytes));
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        // The bcoption refresh follows the write, so it runs only after the new bullet has been
        // queued to the device.
        if(changed) {
            mBluetoothLeService.updateBcoptionCharacteristics();
        }
    }

    /**
     * Both indices must be 0..7 before the plain byte casts below. Anything outside that range
     * returns without writing.
     */
    public void writeCurrentSight(int gun_index, int sight_index) {
        if(!(gun_index >=0 && gun_index <=7) ||
                !(sight_index>=0 && sight_index <=7) ||
                vampireCharacteristics.weaponsCurrentSightGunWrite == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.weaponsCurrentSightGunWrite;

        // Payload is [gun, sight]; for gun 1 and sight 5 it is 01 05.
        byte[] allBytes = new byte[]{(byte)gun_index, (byte)sight_index};
        characteristic.setValue(allBytes);
        Log.d("myLogs", "writeCurrentSight. DATA: " + VampireCharacteristics.byteArrayToHex(allBytes));
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        // Sight settings are refreshed on every successful call, even when the sight did not
        // change, unlike writeCurrentBullet.
        mBluetoothLeService.updateSightSettings();
    }

    /**
     * Guns are indexed 0..7, the same range as in writeCurrentSight.
     */
    public void writeWeaponName(int gun_index, String gun_name) {
        if(!(gun_index >= 0 && gun_index <= 7) ||
                vampireCharacteristics.weaponsGunNameWrite == null) return;

        BluetoothGattCharacteristic characteristic = vampireCharacteristics.weaponsGunNameWrite;

        byte[] indexBytes = VampireCharacteristics.intToByteArray(gun_index, 1);
        byte[] nameBytes = VampireCharacteristics.stringToNullTerminatedByteArray(gun_name);
        // The buffer is one index byte followed by the null-terminated name. For index 3 and name
        // "AB" it is 4 bytes: 03 'A' 'B' 00.
        byte[] allBytes = new byte[nameBytes.length + 1];
        allBytes[0] = indexBytes[0];
        // The name starts at offset 1 so it does not overwrite the index byte.
        System.arraycopy(nameBytes, 0, allBytes, 1, nameBytes.length);
        characteristic.setValue(allBytes);

        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Sights here are indexed 0..23, wider than the 0..7 used for the current sight of a gun.
     */
    public void writeSightName(int sight_index, String sight_name) {
        // The range check runs before the null check, so an out-of-range index returns even when
        // the characteristic exists.
        if(!(sight_index>=0 && sight_index <=23) ||
                vampireCharacteristics.weaponsSightNameWrite == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.weaponsSightNameWrite;

        byte[] indexBytes = VampireCharacteristics.intToByteArray(sight_index, 1);
        byte[] nameBytes = VampireCharacteristics.stringToNullTerminatedByteArray(sight_name);
        // The layout matches writeWeaponName: index byte, then the name with its terminating zero.
        byte[] allBytes = new byte[nameBytes.length + 1];
        allBytes[0] = indexBytes[0];
        System.arraycopy(nameBytes, 0, allBytes, 1, nameBytes.length);
        characteristic.setValue(allBytes);

        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Bullet names use indices 0..23, while writeCurrentBullet accepts only 0..3.
     */
    public void writeBulletName(int bullet_index, String bullet_name) {
        if(!(bullet_index>=0 && bullet_index <=23) ||
                vampireCharacteristics.weaponsBulletNameWrite == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.weaponsBulletNameWrite;

        byte[] indexBytes = VampireCharacteristics.intToByteArray(bullet_index, 1);
        byte[] nameBytes = VampireCharacteristics.stringToNullTerminatedByteArray(bullet_name);
        // Same layout as the other name writes: index byte first, then the terminated name.
        byte[] allBytes = new byte[nameBytes.length + 1];
        allBytes[0] = indexBytes[0];
        System.arraycopy(nameBytes, 0, allBytes, 1, nameBytes.length);
        characteristic.setValue(allBytes);

        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The payload is 3 bytes: the index byte followed by the 2-byte encoding of bullet from
     * intToByteArray.
     */
    public void writeBulletStatistics(int bullet_index, int bullet) {
        if(!(bullet_index>=0 && bullet_index <=23) ||
                vampireCharacteristics.weaponsBulletStatWrite == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.weaponsBulletStatWrite;

        byte[] indexBytes = VampireCharacteristics.intToByteArray(bullet_index, 1);
        byte[] bulletBytes = VampireCharacteristics.intToByteArray(bullet, 2);
        byte[] allBytes = new byte[bulletBytes.length + 1];
        allBytes[0] = indexBytes[0];
        System.arraycopy(bulletBytes, 0, allBytes, 1, bulletBytes.length);
        characteristic.setValue(allBytes);

        // Only this writer checks mBluetoothLeService for null. The other writers dereference it
        // directly.
        if(mBluetoothLeService != null)
            mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Each float bcoptions writer sends the 4 bytes from floatToByteArray, with no range check on
     * the value.
     */
    public void writeBCOptionsZerorange(float zerorange) {
        if(vampireCharacteristics.bcoptionsZerorange == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsZerorange;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(zerorange);
        Log.d("myLogs", "Write zerorange characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend) + " Value: " + zerorange);
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsZeroingTemperature(float temperature) {
        if(vampireCharacteristics.bcoptionsZeroingTemperature == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsZeroingTemperature;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(temperature);
        Log.d("myLogs", "Write zeroing temperature characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsZeroingAtmPressure(float pressure) {
        if(vampireCharacteristics.bcoptionsZeroingAtmPressure == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsZeroingAtmPressure;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(pressure);
        Log.d("myLogs", "Write zeroing pressure characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Humidity is sent as a single byte, so only its low 8 bits reach the device.
     */
    public void writeBCOptionsZeroingHumidity(int humidity) {
        if(vampireCharacteristics.bcoptionsZeroingHumidity == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsZeroingHumidity;
        byte[] bytesToSend = VampireCharacteristics.intToByteArray(humidity, 1);
        Log.d("myLogs", "Write zeroing humidity characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsHeightAboveSight(float height_above_sight) {
        if(vampireCharacteristics.bcoptionsHeightAboveSight == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsHeightAboveSight;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(height_above_sight);
        Log.d("myLogs", "Write height above sight characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The log decodes the encoded bytes back with byteArrayToFloat, so any round-trip precision
     * loss shows next to the input value.
     */
    public void writeBCOptionsBallisticFactor(float ballistic_factor) {
        if(vampireCharacteristics.bcoptionsBallisticFactor == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsBallisticFactor;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(ballistic_factor);
        Log.d("myLogs", "Write ballistic factor characteristic: " +
                " Value: " + instance.ballisticFormatter.format(ballistic_factor) +
                " Hex: " + VampireCharacteristics.byteArrayToHex(bytesToSend) +
                " From byte array: " + instance.ballisticFormatter.format(VampireCharacteristics.byteArrayToFloat(bytesToSend)));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsMuzzleVelocity(float muzzle_velocity) {
        // The field keeps the name bcoptionsMuzzleVelosity; renaming it here means renaming it in
        // VampireCharacteristics too.
        if(vampireCharacteristics.bcoptionsMuzzleVelosity == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsMuzzleVelosity;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(muzzle_velocity);
        Log.d("myLogs", "Write muzzle velocity characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsTemperatureFunction(float temperature_coefficient) {
        if(vampireCharacteristics.bcoptionsTemperatureFunction == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsTemperatureFunction;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(temperature_coefficient);
        Log.d("myLogs", "Write temperature function characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The drag function is sent as one byte.
     */
    public void writeBCOptionsDragFunction(int drag_function) {
        if(vampireCharacteristics.bcoptionsDragFunction == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsDragFunction;
        byte[] bytesToSend = VampireCharacteristics.intToByteArray(drag_function, 1);
        Log.d("myLogs", "Write drag function characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsClickVValue(float click_value) {
        if(vampireCharacteristics.bcoptionsClickVValue == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsClickVValue;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(click_value);
        Log.d("myLogs", "Write click v characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsClickHValue(float click_value) {
        if(vampireCharacteristics.bcoptionsClickHValue == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsClickHValue;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(click_value);
        Log.d("myLogs", "Write click h characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsV0Temperature(float value) {
        if(vampireCharacteristics.bcoptionsV0Temperature == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsV0Temperature;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(value);
        Log.d("myLogs", "Write V0 temperature characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Inclination is sent as one byte, so values outside the byte range are truncated to their low
     * 8 bits.
     */
    public void writeBCOptionsZeroingInclination(int value) {
        if(vampireCharacteristics.bcoptionsZeroingInclination == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsZeroingInclination;
        byte[] bytesToSend = VampireCharacteristics.intToByteArray(value, 1);
        Log.d("myLogs", "writeBCOptionsZeroingInclination: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeBCOptionsPowderTemperature(float value) {
        if(vampireCharacteristics.bcoptionsPowderTemperature == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsPowderTemperature;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(value);
        Log.d("myLogs", "writeBCOptionsPowderTemperature: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The caller's byte is sent unchanged as a one-byte payload.
     */
    public void writeBCOptionsUseParams(byte value) {
        if(vampireCharacteristics.bcoptionsUseParams == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.bcoptionsUseParams;
        byte[] bytesToSend = new byte[]{value};
        Log.d("myLogs", "Write bcoptionsUseParams characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The setter stores the raw value in instance but shows it converted to the local unit and
     * rounded. It does not write to the device; writeAtmosphereTemperature does that.
     */
    public void setAtmosphereTemperature(float value) {
        Log.d("myLogs", "Atmosphere temperature: " + value);
        instance.setTemperature(value);
        // Math.round drops decimals only on screen; instance keeps the full value.
        textAtmosphereTemperature.setText(Math.round(instance.toLocalizedTemperature(value)) + " " + instance.getTemperatureLocalizationString());
    }

    public void writeAtmosphereTemperature(float temperature) {
        if(vampireCharacteristics.atmosphereTemperature == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.atmosphereTemperature;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(temperature);
        Log.d("myLogs", "Write atmosphere temperature characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Like setAtmosphereTemperature, this updates local state and the text view only.
     */
    public void setAtmospherePressure(float value) {
        Log.d("myLogs", "Atmosphere pressure: " + value);
        instance.setPressure(value);
        textAtmospherePressure.setText(Math.round(instance.toLocalizedPressure(value)) + " " + instance.getPressureLocalizationString());
    }

    public void writeAtmospherePressure(float pressure) {
        if(vampireCharacteristics.atmospherePressure == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.atmospherePressure;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(pressure);
        // Unlike the other writers, this logs the float value rather than the hex bytes.
        Log.d("myLogs", "writeAtmospherePressure: " + pressure);
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void setAtmosphereHumidity(int value) {
        Log.d("myLogs", "Atmosphere humidity: " + value);
        instance.setHumidity(value);
        // The label is read back from instance after setHumidity, so it shows whatever value
        // instance keeps.
        textAtmosphereHumidity.setText(instance.getHumidity() + "%");
    }

    public void writeAtmosphereHumidity(int humidity) {
        if(vampireCharacteristics.atmosphereHumidity == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.atmosphereHumidity;
        byte[] bytesToSend = VampireCharacteristics.intToByteArray(humidity, 1);
        Log.d("myLogs", "Write atmosphere humidity characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * The payload is always 4 bytes, one flag per byte: [temperature, pressure, humidity, 0]. For
     * all three on it is 01 01 01 00. The fourth byte is always zero.
     */
    public void writeAtmosphereAuto(boolean temperature_auto, boolean pressure_auto, boolean humidity_auto) {
        if(vampireCharacteristics.atmosphereAuto == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.atmosphereAuto;
        byte[] bytesToSend = new byte[]{0, 0, 0, 0};
        if(temperature_auto) bytesToSend[0] |= 1;
        if(pressure_auto) bytesToSend[1] |= 1;
        if(humidity_auto) bytesToSend[2] |= 1;
        Log.d("myLogs", "Write atmosphere auto characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Wind speed is shown through instance.formatter, not rounded, so decimals stay visible,
     * unlike temperature and pressure.
     */
    public void setWindSpeed(float value) {
        Log.d("myLogs", "setWindSpeed: " + value);
        instance.setWindSpeed(value);
        textWindSpeed.setText(instance.formatter.format(instance.toLocalizedWindSpeed(value)) + " " + instance.getWindSpeedLocalizationString());
    }

    public void writeWindSpeed(float wind_speed) {
        if(vampireCharacteristics.windSpeed == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.windSpeed;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(wind_speed);
        Log.d("myLogs", "Write wind speed characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * This setter is package-private, unlike the other setters.
     */
    void setWindAzimuth(int value) {
        Log.d("myLogs", "setWindAzimuth: " + value);
        instance.setWindAzimuth(value);
        // The text view shows the value read back from instance, with a degree sign.
        textWindAzimuth.setText(instance.getWindAzimuth() + "°");
    }

    /**
     * Azimuth takes 2 bytes because degrees above 255 do not fit in one byte.
     */
    public void writeWindAzimuth(int wind_azimuth) {
        if(vampireCharacteristics.windAzimuth == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.windAzimuth;
        byte[] bytesToSend = VampireCharacteristics.intToByteArray(wind_azimuth, 2);
        Log.d("myLogs", "Write wind azimuth characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeTargetDistance(float target_distance) {
        if(vampireCharacteristics.rangeTargetDistance == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangeTargetDistance;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(target_distance);
        Log.d("myLogs", "Write target distance characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    /**
     * Profiles are 0..4; anything else returns without writing.
     */
    public void writeRangefinderCurrentProfile(int profile_index) {
        if(!(profile_index >= 0 && profile_index <= 4) ||
                vampireCharacteristics.rangefinderCurrentNumProfile == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderCurrentNumProfile;
        byte[] bytesToSend = VampireCharacteristics.intToByteArray(profile_index, 1);
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeRangefinderDistanceReset(float distance_reset) {
        // This log runs before the null check, so it appears even when nothing is written.
        Log.d("myLogs", "writeRangefinderDistanceReset: " + distance_reset);
        if(vampireCharacteristics.rangefinderDistanceReset == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderDistanceReset;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(distance_reset);
        Log.d("myLogs", "Write rangefinder distance reset characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeRangefinderCorrectionDistance(float correction) {
        if(vampireCharacteristics.rangefinderCorrectionDistance == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderCorrectionDistance;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(correction);
        Log.d("myLogs", "Write rangefinder correction distance characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

    public void writeRangefinderCorrection(float correction) {
        if(vampireCharacteristics.rangefinderCorrection == null) return;
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderCorrection;
        byte[] bytesToSend = VampireCharacteristics.floatToByteArray(correction);
        Log.d("myLogs", "Write rangefinder correction characteristic: " + VampireCharacteristics.byteArrayToHex(bytesToSend));
        characteristic.setValue(bytesToSend);
        mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
    }

}
