/*
 * Carries data in both directions between the BLE link and the app model. setCharacteristic is
 * called for each discovered characteristic and files it in the map and, where there is one, in a
 * named field. analyzeAvailableData is called with each incoming value: it decodes the value by
 * characteristic code into the Vampire instance, then broadcasts an action through MainActivity or
 * calls one of its hooks. setInstance must run before data arrives, because incoming values are
 * ignored while instance is null. The static helpers hold the byte encodings both paths share:
 * little-endian ints and floats, null-terminated UTF-8 strings and hex.
 */
package com.teltelin.vampire.vampire;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds the GATT characteristics of the connected device, found by their short codes
 * (VampireUuids), and turns each value the device sends into the Vampire model, announcing the
 * change with the app broadcast the screens listen for.
 *
 * Multi-byte values are little-endian, as usual for Bluetooth LE: ints take the byte count the
 * write methods give, floats are 4-byte IEEE 754, names are null-terminated strings. A REQ_RESP
 * answer starts with the index byte the request carried, like the matching WRITE payload.
 */
public class VampireCharacteristics {

    /**
     * Used to send every broadcast, and as the receiver of the firmware-update, button-blink and
     * bullet-point callbacks.
     */
    MainActivity mainActivity;
    /**
     * The model every decoded value is written into; it is null until setInstance runs, and
     * analyzeAvailableData drops all data until then.
     */
    Vampire instance;

    /**
     * Every discovered characteristic by its short code, upper case, e.g. "7D47".
     */
    HashMap<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    // Environment
    public BluetoothGattCharacteristic atmosphereTemperature;
    public BluetoothGattCharacteristic atmospherePressure;
    public BluetoothGattCharacteristic atmosphereHumidity;
    public BluetoothGattCharacteristic atmosphereAuto;
    public BluetoothGattCharacteristic windSpeed;
    public BluetoothGattCharacteristic windAzimuth;
    public BluetoothGattCharacteristic coriolisLatitude;
    public BluetoothGattCharacteristic coriolisAzimuth;
    public BluetoothGattCharacteristic coriolisAuto;

    // Range
    public BluetoothGattCharacteristic rangeTargetDistance;
    public BluetoothGattCharacteristic rangeTargetAzimuth;
    public BluetoothGattCharacteristic rangeExternElevation;
    public BluetoothGattCharacteristic rangeExternWindage;

    // Bullet calc
    public BluetoothGattCharacteristic bcoptionsZerorange;
    public BluetoothGattCharacteristic bcoptionsZeroingTemperature;
    public BluetoothGattCharacteristic bcoptionsZeroingAtmPressure;
    public BluetoothGattCharacteristic bcoptionsZeroingHumidity;
    public BluetoothGattCharacteristic bcoptionsHeightAboveSight;
    public BluetoothGattCharacteristic bcoptionsBallisticFactor;
    public BluetoothGattCharacteristic bcoptionsMuzzleVelosity;
    public BluetoothGattCharacteristic bcoptionsTemperatureFunction;
    public BluetoothGattCharacteristic bcoptionsDragFunction;
    public BluetoothGattCharacteristic bcoptionsClickVValue;
    public BluetoothGattCharacteristic bcoptionsClickHValue;
    public BluetoothGattCharacteristic bcoptionsV0Temperature;
    public BluetoothGattCharacteristic bcoptionsZeroingInclination;
    public BluetoothGattCharacteristic bcoptionsPowderTemperature;
    public BluetoothGattCharacteristic bcoptionsUseParams;

    // Weapons
    public BluetoothGattCharacteristic weaponsCurrentGun;
    public BluetoothGattCharacteristic weaponsCurrentBulletGunWrite;
    public BluetoothGattCharacteristic weaponsCurrentSightGunWrite;
    public BluetoothGattCharacteristic weaponsGunNameWrite;
    public BluetoothGattCharacteristic weaponsSightNameWrite;
    public BluetoothGattCharacteristic weaponsBulletNameWrite;
    public BluetoothGattCharacteristic weaponsBulletStatWrite;

    // Rangefinder
    public BluetoothGattCharacteristic rangefinderCurrentNumProfile;
    public BluetoothGattCharacteristic rangefinderDistanceReset;
    public BluetoothGattCharacteristic rangefinderCorrectionDistance;
    public BluetoothGattCharacteristic rangefinderCorrection;
    public BluetoothGattCharacteristic rangefinderButton;
    public BluetoothGattCharacteristic rangefinderShot;
    public BluetoothGattCharacteristic rangefinderProfileNameWrite;
    public BluetoothGattCharacteristic rangefinderProfilePulseCountWrite;
    public BluetoothGattCharacteristic rangefinderProfileTargetDeterminationWrite;
    public BluetoothGattCharacteristic rangefinderProfileFactoryReset;

    // Display
    public BluetoothGattCharacteristic displayBrightness;
    public BluetoothGattCharacteristic displayColorMode;
    public BluetoothGattCharacteristic displayRotate;

    // Localization
    public BluetoothGattCharacteristic localizationLanguage;
    public BluetoothGattCharacteristic localizationDistance;
    public BluetoothGattCharacteristic localizationTemperature;
    public BluetoothGattCharacteristic localizationAtmospherePressure;
    public BluetoothGattCharacteristic localizationSpeed;
    public BluetoothGattCharacteristic localizationWindSpeed;
    public BluetoothGattCharacteristic localizationOffsetMain;
    public BluetoothGattCharacteristic localizationOffsetAlt;
    public BluetoothGattCharacteristic localizationClickValue;
    public BluetoothGattCharacteristic localizationBulletSize;
    public BluetoothGattCharacteristic localizationBulletWeight;
    public BluetoothGattCharacteristic localizationTwistValue;
    public BluetoothGattCharacteristic localizationHeightAboveSight;

    // Commands
    public BluetoothGattCharacteristic factoryReset;
    public BluetoothGattCharacteristic encoderSetZero;

    // Spin drift
    public BluetoothGattCharacteristic spinDriftTwistVal;
    public BluetoothGattCharacteristic spinDriftTwistDir;
    public BluetoothGattCharacteristic spinDriftCaliber;
    public BluetoothGattCharacteristic spinDriftBullWeight;
    public BluetoothGattCharacteristic spinDriftBullLen;

    // Bullet velocity by point
    public BluetoothGattCharacteristic bulletVelocityByPointV0Write;
    public BluetoothGattCharacteristic bulletVelocityByPointTV0Write;
    public BluetoothGattCharacteristic bulletVelocityByPointAdd;
    public BluetoothGattCharacteristic bulletVelocityByPointDel;
    public BluetoothGattCharacteristic bulletVelocityByPointV0ReqResp;
    public BluetoothGattCharacteristic bulletVelocityByPointTV0ReqResp;

    // System
    public BluetoothGattCharacteristic systemLed;
    public BluetoothGattCharacteristic systemRf;
    public BluetoothGattCharacteristic systemRfFreqOffset;

    // Measurement
    public BluetoothGattCharacteristic measurementInterval;
    public BluetoothGattCharacteristic startMeasurement;

    // Notifications and firmware update
    public BluetoothGattCharacteristic dataChange;
    public BluetoothGattCharacteristic firmwareUpdateData;

    /**
     * Every characteristic field starts null and is filled only by setCharacteristic. A field for
     * a characteristic the device did not report therefore stays null.
     */
    public VampireCharacteristics(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Has to be called before the first incoming value; until then analyzeAvailableData returns at
     * once.
     */
    public void setInstance(Vampire instance) {
        this.instance = instance;
    }

    /**
     * Looks the code up in upper case as stored; returns null for a code that was never passed to
     * setCharacteristic.
     */
    BluetoothGattCharacteristic getCharacteristic(String uuid) {
        return characteristics.get(uuid);
    }

    /**
     * Keeps a discovered characteristic under its short code and puts it in the field the write
     * methods use, if it has one.
     */
    void setCharacteristic(String uuid, BluetoothGattCharacteristic characteristic) {
        // Stored first, so codes with no case below stay reachable through getCharacteristic. A
        // second call with the same code replaces the earlier entry.
        characteristics.put(uuid, characteristic);

        // Codes without a case here, such as the DEVINFO ones, are kept only in the map.
        switch (uuid) {
            // Each case stores the same object as the map entry, so a field and getCharacteristic
            // for that code hold the same instance.
            case VampireUuids.ATMOSPHERE_TEMPERATURE_UUID: atmosphereTemperature = characteristic; break;
            case VampireUuids.ATMOSPHERE_PRESSURE_UUID: atmospherePressure = characteristic; break;
            case VampireUuids.ATMOSPHERE_HUMIDITY_UUID: atmosphereHumidity = characteristic; break;
            case VampireUuids.ATMOSPHERE_AUTO_UUID: atmosphereAuto = characteristic; break;
            case VampireUuids.WIND_SPEED_UUID: windSpeed = characteristic; break;
            case VampireUuids.WIND_AZIMUTH_UUID: windAzimuth = characteristic; break;
            case VampireUuids.CORIOLIS_LATITUDE_UUID: coriolisLatitude = characteristic; break;
            case VampireUuids.CORIOLIS_AZIMUTH_UUID: coriolisAzimuth = characteristic; break;
            case VampireUuids.CORIOLIS_AUTO_UUID: coriolisAuto = characteristic; break;

            case VampireUuids.RANGE_TARGET_DISTANCE_UUID: rangeTargetDistance = characteristic; break;
            case VampireUuids.RANGE_TARGET_AZIMUTH_UUID: rangeTargetAzimuth = characteristic; break;
            case VampireUuids.RANGE_EXTERN_ELEVATION_UUID: rangeExternElevation = characteristic; break;
            case VampireUuids.RANGE_EXTERN_WINDAGE_UUID: rangeExternWindage = characteristic; break;

            case VampireUuids.BCOPTIONS_ZERORANGE_UUID: bcoptionsZerorange = characteristic; break;
            case VampireUuids.BCOPTIONS_ZEROING_TEMPERATURE_UUID: bcoptionsZeroingTemperature = characteristic; break;
            case VampireUuids.BCOPTIONS_ZEROING_ATM_PRESSURE_UUID: bcoptionsZeroingAtmPressure = characteristic; break;
            case VampireUuids.BCOPTIONS_ZEROING_HUMIDITY_UUID: bcoptionsZeroingHumidity = characteristic; break;
            case VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID: bcoptionsHeightAboveSight = characteristic; break;
            case VampireUuids.BCOPTIONS_BALLISTIC_COEFFICIENT_UUID: bcoptionsBallisticFactor = characteristic; break;
            case VampireUuids.BCOPTIONS_MUZZLE_VELOCITY_UUID: bcoptionsMuzzleVelosity = characteristic; break;
            case VampireUuids.BCOPTIONS_TEMPERATURE_FUNCTION_UUID: bcoptionsTemperatureFunction = characteristic; break;
            case VampireUuids.BCOPTIONS_DRAG_FUNCTION_UUID: bcoptionsDragFunction = characteristic; break;
            case VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID: bcoptionsClickVValue = characteristic; break;
            case VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID: bcoptionsClickHValue = characteristic; break;
            case VampireUuids.BCOPTIONS_V0_TEMPERATURE_UUID: bcoptionsV0Temperature = characteristic; break;
            case VampireUuids.BCOPTIONS_ZEROING_INCLINATION_UUID: bcoptionsZeroingInclination = characteristic; break;
            case VampireUuids.BCOPTIONS_POWDER_TEMPERATURE_UUID: bcoptionsPowderTemperature = characteristic; break;
            case VampireUuids.BCOPTIONS_USE_PARAMS_UUID: bcoptionsUseParams = characteristic; break;

            case VampireUuids.WEAPONS_CURRENT_GUN_UUID: weaponsCurrentGun = characteristic; break;
            case VampireUuids.WEAPONS_CURRENT_BULLET_GUN_WRITE_UUID: weaponsCurrentBulletGunWrite = characteristic; break;
            case VampireUuids.WEAPONS_CURRENT_SIGHT_GUN_WRITE_UUID: weaponsCurrentSightGunWrite = characteristic; break;
            case VampireUuids.WEAPONS_GUN_NAME_WRITE_UUID: weaponsGunNameWrite = characteristic; break;
            case VampireUuids.WEAPONS_SIGHT_NAME_WRITE_UUID: weaponsSightNameWrite = characteristic; break;
            case VampireUuids.WEAPONS_BULLET_NAME_WRITE_UUID: weaponsBulletNameWrite = characteristic; break;
            case VampireUuids.WEAPONS_BULLET_STAT_WRITE_UUID: weaponsBulletStatWrite = characteristic; break;

            case VampireUuids.RANGEFINDER_CURRENT_NUM_PROFILE_UUID: rangefinderCurrentNumProfile = characteristic; break;
            case VampireUuids.RANGEFINDER_DISTANCE_RESET_UUID: rangefinderDistanceReset = characteristic; break;
            case VampireUuids.RANGEFINDER_CORRECTION_DISTANCE_UUID: rangefinderCorrectionDistance = characteristic; break;
            case VampireUuids.RANGEFINDER_CORRECTION_UUID: rangefinderCorrection = characteristic; break;
            case VampireUuids.RANGEFINDER_BUTTON_UUID: rangefinderButton = characteristic; break;
            case VampireUuids.RANGEFINDER_SHOT_UUID: rangefinderShot = characteristic; break;
            case VampireUuids.RANGEFINDER_PROFILE_NAME_WRITE_UUID: rangefinderProfileNameWrite = characteristic; break;
            case VampireUuids.RANGEFINDER_PROFILE_PULSE_COUNT_WRITE_UUID: rangefinderProfilePulseCountWrite = characteristic; break;
            case VampireUuids.RANGEFINDER_PROFILE_TARGET_DETERMINATION_WRITE_UUID: rangefinderProfileTargetDeterminationWrite = characteristic; break;
            case VampireUuids.RANGEFINDER_PROFILE_FACTORY_RESET_UUID: rangefinderProfileFactoryReset = characteristic; break;

            case VampireUuids.DISPLAY_BRIGHTNESS_UUID: displayBrightness = characteristic; break;
            case VampireUuids.DISPLAY_COLOR_MODE_UUID: displayColorMode = characteristic; break;
            case VampireUuids.DISPLAY_ROTATE_UUID: displayRotate = characteristic; break;

            case VampireUuids.LOCALIZATION_LANGUAGE: localizationLanguage = characteristic; break;
            case VampireUuids.LOCALIZATION_DISTANCE: localizationDistance = characteristic; break;
            case VampireUuids.LOCALIZATION_TEMPERATURE: localizationTemperature = characteristic; break;
            case VampireUuids.LOCALIZATION_ATMOSPHERE_PRESSURE: localizationAtmospherePressure = characteristic; break;
            case VampireUuids.LOCALIZATION_SPEED: localizationSpeed = characteristic; break;
            case VampireUuids.LOCALIZATION_WIND_SPEED: localizationWindSpeed = characteristic; break;
            case VampireUuids.LOCALIZATION_OFFSET_MAIN: localizationOffsetMain = characteristic; break;
            case VampireUuids.LOCALIZATION_OFFSET_ALT: localizationOffsetAlt = characteristic; break;
            case VampireUuids.LOCALIZATION_CLICK_VALUE: localizationClickValue = characteristic; break;
            case VampireUuids.LOCALIZATION_BULLET_SIZE_UUID: localizationBulletSize = characteristic; break;
            case VampireUuids.LOCALIZATION_BULLET_WEIGHT_UUID: localizationBulletWeight = characteristic; break;
            case VampireUuids.LOCALIZATION_TWIST_VALUE_UUID: localizationTwistValue = characteristic; break;
            case VampireUuids.LOCALIZATION_HEIGHT_ABOVE_SIGHT_UUID: localizationHeightAboveSight = characteristic; break;

            case VampireUuids.FACTORY_RESET_UUID: factoryReset = characteristic; break;
            case VampireUuids.ENCODER_SET_ZERO: encoderSetZero = characteristic; break;

            case VampireUuids.SPIN_DRIFT_TWIST_VAL_UUID: spinDriftTwistVal = characteristic; break;
            case VampireUuids.SPIN_DRIFT_TWIST_DIR_UUID: spinDriftTwistDir = characteristic; break;
            case VampireUuids.SPIN_DRIFT_CALIBER_UUID: spinDriftCaliber = characteristic; break;
            case VampireUuids.SPIN_DRIFT_BULL_WEIGHT_UUID: spinDriftBullWeight = characteristic; break;
            case VampireUuids.SPIN_DRIFT_BULL_LEN_UUID: spinDriftBullLen = characteristic; break;

            // Both the WRITE and REQ_RESP variants are kept. analyzeAvailableData decodes the
            // REQ_RESP answers, which begin with the point index.
            case VampireUuids.BULLET_VELOCITY_BY_POINT_V0_WRITE_UUID: bulletVelocityByPointV0Write = characteristic; break;
            case VampireUuids.BULLET_VELOCITY_BY_POINT_TV0_WRITE_UUID: bulletVelocityByPointTV0Write = characteristic; break;
            case VampireUuids.BULLET_VELOCITY_BY_POINT_ADD_UUID: bulletVelocityByPointAdd = characteristic; break;
            case VampireUuids.BULLET_VELOCITY_BY_POINT_DEL_UUID: bulletVelocityByPointDel = characteristic; break;
            case VampireUuids.BULLET_VELOCITY_BY_POINT_V0_REQ_RESP_UUID: bulletVelocityByPointV0ReqResp = characteristic; break;
            case VampireUuids.BULLET_VELOCITY_BY_POINT_TV0_REQ_RESP_UUID: bulletVelocityByPointTV0ReqResp = characteristic; break;

            case VampireUuids.SYSTEM_LED_ENABLE: systemLed = characteristic; break;
            case VampireUuids.SYSTEM_RF_ENABLE: systemRf = characteristic; break;
            case VampireUuids.SYSTEM_RF_FREQ_OFFSET: systemRfFreqOffset = characteristic; break;

            case VampireUuids.MEASUREMENT_INTERVAL_UUID: measurementInterval = characteristic; break;
            case VampireUuids.START_MEASUREMENT_UUID: startMeasurement = characteristic; break;

            case VampireUuids.NOTIFY_DATA_UUID: dataChange = characteristic; break;
            // Besides being filed here, firmware-update answers arriving on this code are decoded
            // in analyzeAvailableData.
            case VampireUuids.FW_UPDATE_DATA_UUID: firmwareUpdateData = characteristic; break;
        }
    }

    /**
     * Decodes one value that came from the device, stores it in the model and sends the matching
     * broadcast. Both codes are the upper-case short forms of VampireUuids; the characteristic
     * code alone picks the decoding, since no two characteristics share a code.
     */
    public void analyzeAvailableData(String service, String characteristic, byte[] data) {
        // Empty payloads are dropped before anything reads data[0], so every case can read the
        // first byte without a length check.
        if (data == null || data.length == 0 || instance == null) return;
        // Logs every value as hex; for example, a 2-byte azimuth of 90 shows as "5A 00".
        Log.d("myLogs", "analyzeAvailableData: " + service + " " + characteristic + " " + byteArrayToHex(data));

        // A payload shorter than its case reads, such as a 2-byte float or a 1-byte answer read at
        // data[1], throws IndexOutOfBoundsException. The catch below logs it, and the broadcast
        // for that case is skipped.
        try {
            switch (characteristic) {
                // Device information: strings
                case VampireUuids.DEVINFO_MODEL_NUMBER_UUID:
                    // Strings end at the first 0 byte or at the end of the payload, so both padded
                    // and unpadded names decode the same way.
                    instance.setModelNumber(byteArrayToString(data, 0));
                    broadcastUpdate(MainActivity.MODEL_NUMBER_CHANGED);
                    break;
                case VampireUuids.DEVINFO_SERIAL_NUMBER_UUID:
                    // Serial number, software revision and manufacturer are stored without a
                    // broadcast, so screens see them only when they next read the model.
                    instance.setSerialNumber(byteArrayToString(data, 0));
                    break;
                case VampireUuids.DEVINFO_FIRMWARE_REV_UUID:
                    instance.setFirmwareRev(byteArrayToString(data, 0));
                    broadcastUpdate(MainActivity.DEV_INFO_FIRMWARE_REVISION);
                    break;
                case VampireUuids.DEVINFO_HARDWARE_REV_UUID:
                    instance.setHardwareRev(byteArrayToString(data, 0));
                    broadcastUpdate(MainActivity.DEV_INFO_HARDWARE_REVISION);
                    break;
                case VampireUuids.DEVINFO_SOFTWARE_REV_UUID:
                    instance.setSoftwareRev(byteArrayToString(data, 0));
                    break;
                case VampireUuids.DEVINFO_MANUFACTURER_NAME_UUID:
                    instance.setManufacturerName(byteArrayToString(data, 0));
                    break;
                // System ID and certificate data are binary, so they are kept as hex
                case VampireUuids.DEVINFO_SYSTEM_ID_UUID:
                    instance.setSystemId(byteArrayToHex(data));
                    break;
                case VampireUuids.DEVINFO_11073_CERT_DATA_UUID:
                    instance.setSertificateData(byteArrayToHex(data));
                    break;

                // System
                case VampireUuids.SYSTEM_BAT_UUID:
                    // Masked to 0..255; without & 0xFF a level above 127 would turn negative, e.g.
                    // byte 0xC8 gives 200 rather than -56.
                    instance.setChargeLevel(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.CHARGE_LEVEL_CHANGED);
                    break;
                case VampireUuids.SYSTEM_COMPASS_CALIB_STATUS:
                    // Any non-zero byte counts as true.
                    instance.setCompassCalibStatus(data[0] != 0);
                    broadcastUpdate(MainActivity.COMPASS_CALIB_STATUS_CHANGED);
                    break;
                case VampireUuids.SYSTEM_LED_ENABLE:
                    // The LED and RF switches use the same rule, where non-zero means on.
                    instance.setLedEnabled(data[0] != 0);
                    broadcastUpdate(MainActivity.LED_STATUS_CHANGED);
                    break;
                case VampireUuids.SYSTEM_RF_ENABLE:
                    instance.setRfEnabled(data[0] != 0);
                    broadcastUpdate(MainActivity.RF_STATUS_CHANGED);
                    break;
                case VampireUuids.SYSTEM_RF_FREQ_OFFSET:
                    // Signed 16-bit value: bytes FF FF give -1, and 10 00 give 16.
                    instance.setRfFrequencyOffset(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.RF_FREQUENCY_OFFSET_CHANGED);
                    break;

                // Atmosphere
                case VampireUuids.ATMOSPHERE_TEMPERATURE_UUID:
                    // Each atmosphere and wind sample also raises its windmaster chart flag, after
                    // the value has been stored.
                    instance.setTemperature(byteArrayToFloat(data));
                    instance.windmasterTemperatureValuesForChartReady = true;
                    broadcastUpdate(MainActivity.ATMOSPHERE_TEMPERATURE_CHANGED);
                    break;
                case VampireUuids.ATMOSPHERE_PRESSURE_UUID:
                    // Pressure is a 4-byte little-endian float, decoded the same way as
                    // temperature.
                    instance.setPressure(byteArrayToFloat(data));
                    instance.windmasterPressureValuesForChartReady = true;
                    broadcastUpdate(MainActivity.ATMOSPHERE_PRESSURE_CHANGED);
                    break;
                case VampireUuids.ATMOSPHERE_HUMIDITY_UUID:
                    instance.setHumidity(data[0] & 0xFF);
                    instance.windmasterHumidityValuesForChartReady = true;
                    broadcastUpdate(MainActivity.ATMOSPHERE_HUMIDITY_CHANGED);
                    break;
                // One flag per byte: [temperature, pressure, humidity, 0], as writeAtmosphereAuto sends
                case VampireUuids.ATMOSPHERE_AUTO_UUID:
                    instance.setTemperatureAuto(data[0] != 0);
                    // Missing bytes read as false, so a 1-byte payload sets only the temperature
                    // flag and clears the other two.
                    instance.setPressureAuto(data.length > 1 && data[1] != 0);
                    instance.setHumidityAuto(data.length > 2 && data[2] != 0);
                    broadcastUpdate(MainActivity.ATMOSPHERE_AUTO_CHANGED);
                    break;

                // Wind
                case VampireUuids.WIND_SPEED_UUID:
                    // A 4-byte little-endian float; for example, 00 00 A0 40 is 5.0.
                    instance.setWindSpeed(byteArrayToFloat(data));
                    instance.windmasterWindSpeedValuesForChartReady = true;
                    broadcastUpdate(MainActivity.WIND_SPEED_CHANGED);
                    break;
                case VampireUuids.WIND_AZIMUTH_UUID:
                    // Read as a signed 16-bit value, then shifted to the true-north reference when
                    // that option is on.
                    instance.setWindAzimuth(toNorthReference(byteArrayToInt(data, 0, 2)));
                    instance.windmasterWindDirectionValuesForChartReady = true;
                    broadcastUpdate(MainActivity.WIND_AZIMUTH_CHANGED);
                    break;
                case VampireUuids.WIND_AZIMUTH_REL_UUID:
                    // The relative azimuth goes through the same true-north conversion as the
                    // absolute one.
                    instance.setWindAzimuthRelative(toNorthReference(byteArrayToInt(data, 0, 2)));
                    broadcastUpdate(MainActivity.WIND_AZIMUTH_RELATIVE_CHANGED);
                    break;

                // Meteostation
                case VampireUuids.METEOSTATION_TEMPERATURE_UUID:
                    // Meteostation values reuse the atmosphere encodings, but they go to separate
                    // model fields and raise no chart flags.
                    instance.setMeteostationTemperature(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.METEOSTATION_TEMPERATURE_CHANGED);
                    break;
                case VampireUuids.METEOSTATION_PRESSURE_UUID:
                    instance.setMeteostationPressure(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.METEOSTATION_PRESSURE_CHANGED);
                    break;
                case VampireUuids.METEOSTATION_HUMIDITY_UUID:
                    instance.setMeteostationHumidity(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.METEOSTATION_HUMIDITY_CHANGED);
                    break;
                case VampireUuids.METEOSTATION_WIND_SPEED_UUID:
                    instance.setMeteostationWindSpeed(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.METEOSTATION_WIND_SPEED_CHANGED);
                    break;
                case VampireUuids.METEOSTATION_WIND_AZIMUTH_UUID:
                    // Stored as sent, without the true-north shift that the wind azimuths get.
                    instance.setMeteostationWindAzimuth(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.METEOSTATION_WIND_AZIMUTH_CHANGED);
                    break;
                case VampireUuids.METEOSTATION_STATUS_UUID:
                    // Any non-zero byte marks the meteostation status as true.
                    instance.setMeteostationStatus(data[0] != 0);
                    broadcastUpdate(MainActivity.METEOSTATION_STATUS_CHANGED);
                    break;

                // Measurement
                case VampireUuids.CURRENT_TEMPERATURE_UUID:
                    // A 4-byte little-endian float.
                    instance.setCurrentTemperature(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.CURRENT_TEMPERATURE_CHANGED);
                    break;
                // The status byte is the position in Vampire.MeasurementStatus
                case VampireUuids.MEASUREMENT_STATUS_UUID:
                    // A byte at or past the number of statuses is dropped without being stored or
                    // broadcast, instead of indexing past the values array.
                    if ((data[0] & 0xFF) < Vampire.MeasurementStatus.values().length) {
                        instance.setMeasurementStatus(Vampire.MeasurementStatus.values()[data[0] & 0xFF]);
                        broadcastUpdate(MainActivity.MEASUREMENT_STATUS_CHANGED);
                    }
                    break;
                case VampireUuids.MEASUREMENT_INTERVAL_UUID:
                    // One unsigned byte, 0..255.
                    instance.setMeasurementInterval(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.MEASUREMENT_INTERVAL_CHANGED);
                    break;
                // Bit field: bit 0 door open, bit 1 fan operating
                case VampireUuids.DOOR_FAN_STATUS_UUID:
                    instance.setDoorFanOpened((data[0] & 0x01) != 0);
                    instance.setFanOperating((data[0] & 0x02) != 0);
                    broadcastUpdate(MainActivity.DOOR_FAN_STATUS_CHANGED);
                    break;

                // Orientation
                case VampireUuids.ORIENTATION_ROLL_UUID:
                    // Roll, pitch and heading are signed 16-bit values, stored without scaling.
                    instance.setRoll(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.ROLL_CHANGED);
                    break;
                case VampireUuids.ORIENTATION_PITCH_UUID:
                    instance.setPitch(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.PITCH_CHANGED);
                    break;
                case VampireUuids.ORIENTATION_HEADING_UUID:
                    instance.setHeading(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.HEADING_CHANGED);
                    break;

                // Coriolis
                case VampireUuids.CORIOLIS_LATITUDE_UUID:
                    // Passed as the raw signed byte, unlike the masked bytes elsewhere, so 0xD3
                    // gives -45.
                    instance.setCoriolisLatitude(data[0]);
                    broadcastUpdate(MainActivity.CORIOLIS_LATITUDE_CHANGED);
                    break;
                case VampireUuids.CORIOLIS_AZIMUTH_UUID:
                    instance.setCoriolisAzimuth(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.CORIOLIS_AZIMUTH_CHANGED);
                    break;
                case VampireUuids.CORIOLIS_AUTO_UUID:
                    // Also the raw signed byte, not masked.
                    instance.setCoriolisAuto(data[0]);
                    broadcastUpdate(MainActivity.CORIOLIS_AUTO_CHANGED);
                    break;

                // Range
                case VampireUuids.RANGE_TARGET_DISTANCE_UUID:
                    // Range values are all 4-byte little-endian floats.
                    instance.setTargetDistance(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.TARGET_DISTANCE_CHANGED);
                    break;
                case VampireUuids.RANGE_TARGET_ELEVATION_UUID:
                    instance.setTargetElevation(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.TARGET_ELEVATION_CHANGED);
                    break;
                case VampireUuids.RANGE_TARGET_WINDAGE_UUID:
                    instance.setTargetWindage(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.TARGET_WINDAGE_CHANGED);
                    break;
                // The current values arrive separately from the target ones and update their own
                // fields.
                case VampireUuids.RANGE_CURRENT_DISTANCE_UUID:
                    instance.setCurrentDistance(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.CURRENT_DISTANCE_CHANGED);
                    break;
                case VampireUuids.RANGE_CURRENT_ELEVATION_UUID:
                    instance.setCurrentElevation(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.CURRENT_ELEVATION_CHANGED);
                    break;
                case VampireUuids.RANGE_CURRENT_WINDAGE_UUID:
                    instance.setCurrentWindage(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.CURRENT_WINDAGE_CHANGED);
                    break;
                case VampireUuids.RANGE_EXTERN_ELEVATION_UUID:
                    instance.setRangeExternElevation(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.RANGE_EXTERN_ELEVATION_CHANGED);
                    break;
                case VampireUuids.RANGE_EXTERN_WINDAGE_UUID:
                    instance.setRangeExternWindage(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.RANGE_EXTERN_WINDAGE_CHANGED);
                    break;
                case VampireUuids.RANGE_INTERVAL_UUID:
                    // One unsigned byte, 0..255.
                    instance.setRangeInterval(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.RANGE_INTERVAL_CHANGED);
                    break;

                // Clicks
                case VampireUuids.CLICKS_CURRENT_UUID:
                    // Click counts keep their sign: bytes FB FF give -5.
                    instance.setClicksCurrent(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.CLICKS_CURRENT_CHANGED);
                    break;
                case VampireUuids.CLICKS_TARGET_UUID:
                    instance.setClicksTarget(byteArrayToInt(data, 0, 2));
                    broadcastUpdate(MainActivity.CLICKS_TARGET_CHANGED);
                    break;
                case VampireUuids.CLICKS_INTERVAL_UUID:
                    // One unsigned byte, 0..255.
                    instance.setClicksInterval(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.CLICKS_INTERVAL_CHANGED);
                    break;

                // Bullet calc; the sight values also go to the current sight of the current gun
                case VampireUuids.BCOPTIONS_ZERORANGE_UUID:
                    instance.setZerorange(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_ZERORANGE_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_ZEROING_TEMPERATURE_UUID:
                    instance.setZeroingTemperature(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_ZEROING_TEMPERATURE_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_ZEROING_ATM_PRESSURE_UUID:
                    instance.setZeroingAtmospherePressure(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_ZEROING_PRESSURE_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_ZEROING_HUMIDITY_UUID:
                    instance.setZeroingHumidity(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.BCOPTIONS_ZEROING_HUMIDITY_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID: {
                    // Decoded before anything is stored, so a short payload throws with the model
                    // untouched. The value then goes both to the global option and to the current
                    // sight of the current gun.
                    float value = byteArrayToFloat(data);
                    int gun = instance.getCurrentGun();
                    instance.setHeightAboveSight(value);
                    instance.setSightHeight(gun, instance.getCurrentSight(gun), value);
                    broadcastUpdate(MainActivity.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED);
                    break;
                }
                case VampireUuids.BCOPTIONS_BALLISTIC_COEFFICIENT_UUID:
                    instance.setBallisticCoefficient(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_BALLISTIC_FACTOR_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_MUZZLE_VELOCITY_UUID:
                    // A 4-byte little-endian float.
                    instance.setMuzzleVelocity(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_MUZZLE_VELOSITY_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_TEMPERATURE_FUNCTION_UUID:
                    instance.setTemperatureFunction(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_TEMPERATURE_FUNCTION_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_DRAG_FUNCTION_UUID:
                    // The drag function is one unsigned byte.
                    instance.setDragFunction(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.BCOPTIONS_DRAG_FUNCTION_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID: {
                    float value = byteArrayToFloat(data);
                    int gun = instance.getCurrentGun();
                    // The same double store as the sight height: the global value, plus the
                    // current sight of the current gun.
                    instance.setBcoptionsClickVValue(value);
                    instance.setSightClickVvalue(gun, instance.getCurrentSight(gun), value);
                    broadcastUpdate(MainActivity.BCOPTIONS_CLICK_V_VALUE_CHANGED);
                    break;
                }
                case VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID: {
                    float value = byteArrayToFloat(data);
                    int gun = instance.getCurrentGun();
                    instance.setBcoptionsClickHValue(value);
                    instance.setSightClickHvalue(gun, instance.getCurrentSight(gun), value);
                    broadcastUpdate(MainActivity.BCOPTIONS_CLICK_H_VALUE_CHANGED);
                    break;
                }
                case VampireUuids.BCOPTIONS_V0_TEMPERATURE_UUID:
                    // A 4-byte little-endian float.
                    instance.setBcoptionsV0Temperature(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_V0_TEMPERATURE_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_ZEROING_INCLINATION_UUID:
                    // Raw signed byte, not masked, so 0xF6 gives -10.
                    instance.setBcoptionsZeroingInclination(data[0]);
                    broadcastUpdate(MainActivity.BCOPTIONS_ZEROING_INCLINATION_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_POWDER_TEMPERATURE_UUID:
                    instance.setBcoptionsPowderTemperature(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_POWDER_TEMPERATURE_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_USE_PARAMS_UUID:
                    // Passed as the raw signed byte.
                    instance.setBcoptionsUseParams(data[0]);
                    broadcastUpdate(MainActivity.BCOPTIONS_USE_PARAMS_CHANGED);
                    break;
                case VampireUuids.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_UUID:
                    instance.setBcoptionsBulletVelocityCurrentTemperature(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_CHANGED);
                    break;

                // Spin drift
                case VampireUuids.SPIN_DRIFT_TWIST_VAL_UUID:
                    // Spin-drift values are 4-byte floats, except the twist direction, which is a
                    // single unsigned byte.
                    instance.setSpinDriftTwistValue(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.SPIN_DRIFT_TWIST_VALUE_CHANGED);
                    break;
                case VampireUuids.SPIN_DRIFT_TWIST_DIR_UUID:
                    instance.setSpinDriftTwistDirection(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.SPIN_DRIFT_TWIST_DIRECTION_CHANGED);
                    break;
                case VampireUuids.SPIN_DRIFT_CALIBER_UUID:
                    instance.setSpinDriftCaliber(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.SPIN_DRIFT_CALIBER_CHANGED);
                    break;
                case VampireUuids.SPIN_DRIFT_BULL_WEIGHT_UUID:
                    instance.setSpinDriftBulletWeight(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.SPIN_DRIFT_BULLET_WEIGHT_CHANGED);
                    break;
                case VampireUuids.SPIN_DRIFT_BULL_LEN_UUID:
                    instance.setSpinDriftBulletLength(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.SPIN_DRIFT_BULLET_LENGTH_CHANGED);
                    break;
                case VampireUuids.SPIN_DRIFT_FGS_UUID:
                    instance.setSpinDriftFGS(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.SPIN_DRIFT_FGS_CHANGED);
                    break;

                // Display; brightness -128 stands for auto brightness (see fragment.Display)
                case VampireUuids.DISPLAY_BRIGHTNESS_UUID:
                    // Both broadcasts go out for every brightness value, so receivers of either
                    // action refresh. The stored brightness is the raw signed byte, including the
                    // auto value.
                    instance.setDisplayAutoBrightness(data[0] == -128);
                    instance.setDisplayBrightness(data[0]);
                    broadcastUpdate(MainActivity.SYSTEM_DISPLAY_AUTO_BRIGHTNESS_CHANGED);
                    broadcastUpdate(MainActivity.SYSTEM_DISPLAY_BRIGHTNESS_CHANGED);
                    break;
                case VampireUuids.DISPLAY_COLOR_MODE_UUID:
                    // Color and rotate modes are single unsigned bytes.
                    instance.setDisplayColorMode(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.SYSTEM_DISPLAY_COLOR_MODE_CHANGED);
                    break;
                case VampireUuids.DISPLAY_ROTATE_UUID:
                    instance.setDisplayRotateMode(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.SYSTEM_DISPLAY_ROTATE_MODE_CHANGED);
                    break;

                // Localization: one unit index per byte
                case VampireUuids.LOCALIZATION_LANGUAGE:
                    instance.setLocalizationLanguage(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_LANGUAGE_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_DISTANCE:
                    instance.setLocalizationDistance(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_DISTANCE_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_TEMPERATURE:
                    instance.setLocalizationTemperature(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_TEMPERATURE_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_ATMOSPHERE_PRESSURE:
                    instance.setLocalizationPressure(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_PRESSURE_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_SPEED:
                    instance.setLocalizationSpeed(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_SPEED_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_WIND_SPEED:
                    instance.setLocalizationWindSpeed(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_WIND_SPEED_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_OFFSET_MAIN:
                    instance.setLocalizationOffsetMain(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_OFFSET_MAIN_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_OFFSET_ALT:
                    instance.setLocalizationOffsetAlt(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_OFFSET_CHANGED);
                    break;
                // The click type is kept per sight as well
                case VampireUuids.LOCALIZATION_CLICK_VALUE: {
                    // The current gun and its sight are looked up at arrival, so the click type
                    // lands on the sight selected at that moment.
                    int gun = instance.getCurrentGun();
                    instance.setLocalizationClick(data[0] & 0xFF);
                    instance.setSightClickType(gun, instance.getCurrentSight(gun), data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_CLICKS_CHANGED);
                    break;
                }
                case VampireUuids.LOCALIZATION_BULLET_SIZE_UUID:
                    instance.setLocalizationBulletSize(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_BULLET_SIZE_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_BULLET_WEIGHT_UUID:
                    instance.setLocalizationBulletWeight(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_BULLET_WEIGHT_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_TWIST_VALUE_UUID:
                    instance.setLocalizationTwistValue(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_TWIST_VALUE_CHANGED);
                    break;
                case VampireUuids.LOCALIZATION_HEIGHT_ABOVE_SIGHT_UUID:
                    instance.setLocalizationHeightAboveSight(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED);
                    break;

                // Rangefinder
                // A measured distance becomes the target distance and ends the scan button blinking
                case VampireUuids.RANGEFINDER_DISTANCE_UUID: {
                    float distance = byteArrayToFloat(data);
                    instance.setRangefinderDistance(distance);
                    broadcastUpdate(MainActivity.RANGEFINDER_DISTANCE_CHANGED);
                    // A zero or negative reading is still stored and broadcast as the rangefinder
                    // distance, but it leaves the target distance unchanged.
                    if (distance > 0) {
                        instance.setTargetDistance(distance);
                        broadcastUpdate(MainActivity.RANGEFINDER_GET_TARGET_DISTANCE);
                    }
                    // Called for every distance answer, whatever its value, so the blinking ends
                    // with any reply.
                    mainActivity.stopButtonBlinkThread();
                    break;
                }
                case VampireUuids.RANGEFINDER_AZIMUTH_UUID:
                    // Azimuth and pitch are signed 16-bit values, stored without a broadcast.
                    instance.setRangefinderAzimuth(byteArrayToInt(data, 0, 2));
                    break;
                case VampireUuids.RANGEFINDER_PITCH_UUID:
                    instance.setRangefinderPitch(byteArrayToInt(data, 0, 2));
                    break;
                case VampireUuids.RANGEFINDER_BUTTON_UUID:
                    // Any non-zero byte enables the button.
                    instance.setRangefinderButtonEnabled(data[0] != 0);
                    broadcastUpdate(MainActivity.RANGEFINDER_BUTTON_ENABLED_CHANGED);
                    break;
                case VampireUuids.RANGEFINDER_DISTANCE_RESET_UUID:
                    instance.setRangefinderDistanceReset(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.RANGEFINDER_DISTANCE_RESET_CHANGED);
                    break;
                case VampireUuids.RANGEFINDER_CURRENT_NUM_PROFILE_UUID:
                    // The unsigned profile number is stored as sent; nothing here checks it
                    // against the profile count.
                    instance.setRangefinderCurrentProfile(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.RANGEFINDER_CURRENT_PROFILE_CHANGED);
                    break;
                case VampireUuids.RANGEFINDER_CORRECTION_UUID:
                    instance.setRangefinderCorrection(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.RANGEFINDER_CORRECTION_CHANGED);
                    break;
                case VampireUuids.RANGEFINDER_CORRECTION_DISTANCE_UUID:
                    instance.setRangefinderCorrectionDistance(byteArrayToFloat(data));
                    broadcastUpdate(MainActivity.RANGEFINDER_CORRECTION_DISTANCE_CHANGED);
                    break;
                // [profile, name...0]
                case VampireUuids.RANGEFINDER_PROFILE_NAME_REQ_RESP_UUID: {
                    // The unsigned profile byte is also sent as the PROFILE_ID extra, so receivers
                    // can tell which profile changed.
                    int profile = data[0] & 0xFF;
                    // The name starts after the index byte; a 1-byte answer gives an empty name.
                    instance.setRangefinderProfileName(profile, byteArrayToString(data, 1));
                    broadcastUpdate(new Intent(MainActivity.PROFILE_NAME_CHANGED)
                            .putExtra(MainActivity.PROFILE_ID, profile));
                    break;
                }
                // [profile, pulse count (2 bytes)]
                case VampireUuids.RANGEFINDER_PROFILE_PULSE_COUNT_REQ_RESP_UUID: {
                    int profile = data[0] & 0xFF;
                    // & 0xFFFF makes the count unsigned: bytes 10 27 give 10000, and FF FF give
                    // 65535 rather than -1.
                    instance.setRangefinderProfileImpulseCount(profile, byteArrayToInt(data, 1, 2) & 0xFFFF);
                    broadcastUpdate(new Intent(MainActivity.RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED)
                            .putExtra(MainActivity.PROFILE_ID, profile));
                    break;
                }
                // [profile, target mode]
                case VampireUuids.RANGEFINDER_PROFILE_TARGET_DETERMINATION_REQ_RESP_UUID: {
                    int profile = data[0] & 0xFF;
                    // The target mode is one unsigned byte following the profile index.
                    instance.setRangefinderProfileEnemyType(profile, data[1] & 0xFF);
                    broadcastUpdate(new Intent(MainActivity.RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED)
                            .putExtra(MainActivity.PROFILE_ID, profile));
                    break;
                }

                // Weapons
                case VampireUuids.WEAPONS_CURRENT_GUN_UUID:
                    // The gun number is one unsigned byte.
                    instance.setCurrentGun(data[0] & 0xFF);
                    broadcastUpdate(MainActivity.CURRENT_WEAPON_CHANGED);
                    break;
                // [gun, name...0]
                case VampireUuids.WEAPONS_GUN_NAME_REQ_RESP_UUID: {
                    // The gun index is the unsigned first byte; the name follows it.
                    int gun = data[0] & 0xFF;
                    instance.setWeaponName(gun, byteArrayToString(data, 1));
                    broadcastUpdate(new Intent(MainActivity.WEAPON_NAME_CHANGED)
                            .putExtra(MainActivity.WEAPON_ID, gun));
                    break;
                }
                // [gun * 3 + bullet, name...0], as writeBulletName numbers them
                case VampireUuids.WEAPONS_BULLET_NAME_REQ_RESP_UUID: {
                    // Example: index 7 is gun 7 / 3 = 2 and bullet 7 % 3 = 1.
                    int gun = (data[0] & 0xFF) / MainActivity.WEAPON_BULLET_AMOUNT;
                    int bullet = (data[0] & 0xFF) % MainActivity.WEAPON_BULLET_AMOUNT;
                    instance.setBulletName(gun, bullet, byteArrayToString(data, 1));
                    broadcastUpdate(new Intent(MainActivity.BULLET_NAME_CHANGED)
                            .putExtra(MainActivity.WEAPON_ID, gun)
                            .putExtra(MainActivity.BULLET_ID, bullet));
                    break;
                }
                // [gun * 3 + bullet, shot count (2 bytes)]
                case VampireUuids.WEAPONS_BULLET_STAT_REQ_RESP_UUID: {
                    int gun = (data[0] & 0xFF) / MainActivity.WEAPON_BULLET_AMOUNT;
                    int bullet = (data[0] & 0xFF) % MainActivity.WEAPON_BULLET_AMOUNT;
                    // The same split as the bullet names, with an unsigned 16-bit count. Only the
                    // general action is broadcast, without gun or bullet extras.
                    instance.setBulletStatistics(gun, bullet, byteArrayToInt(data, 1, 2) & 0xFFFF);
                    broadcastUpdate(MainActivity.WEAPONS_BULLET_STATISTIC_CHANGED);
                    break;
                }
                // [gun * 8 + sight, name...0], as fragment.SightSettings numbers them
                case VampireUuids.WEAPONS_SIGHT_NAME_REQ_RESP_UUID: {
                    // Example: index 19 is gun 19 / 8 = 2 and sight 19 % 8 = 3.
                    int gun = (data[0] & 0xFF) / MainActivity.SIGHT_AMOUNT;
                    int sight = (data[0] & 0xFF) % MainActivity.SIGHT_AMOUNT;
                    instance.setSightName(gun, sight, byteArrayToString(data, 1));
                    broadcastUpdate(new Intent(MainActivity.SIGHT_NAME_CHANGED)
                            .putExtra(MainActivity.WEAPON_ID, gun)
                            .putExtra(MainActivity.SIGHT_ID, sight));
                    break;
                }
                // [gun, bullet]
                case VampireUuids.WEAPONS_CURRENT_BULLET_GUN_REQ_RESP_UUID:
                    // The answer needs both bytes, gun first; a 1-byte answer throws before
                    // anything is stored.
                    instance.setCurrentBullet(data[0] & 0xFF, data[1] & 0xFF);
                    broadcastUpdate(MainActivity.CURRENT_BULLET_CHANGED);
                    break;
                // [gun, sight]
                case VampireUuids.WEAPONS_CURRENT_SIGHT_GUN_REQ_RESP_UUID:
                    instance.setCurrentSight(data[0] & 0xFF, data[1] & 0xFF);
                    broadcastUpdate(MainActivity.CURRENT_SIGHT_CHANGED);
                    break;

                // Bullet velocity by point
                case VampireUuids.BULLET_VELOCITY_BY_POINT_CNT_UUID:
                    // Stores the count, then releases MainActivity's point-count flag before the
                    // broadcast goes out.
                    instance.setBulletVelocityCount(data[0] & 0xFF);
                    mainActivity.unblockBulletVelocityPointCountFlag();
                    broadcastUpdate(MainActivity.BULLET_VELOCITY_POINTS_COUNT_CHANGED);
                    break;
                // [point, speed (float)]
                case VampireUuids.BULLET_VELOCITY_BY_POINT_V0_REQ_RESP_UUID: {
                    int point = data[0] & 0xFF;
                    // copyOfRange(data, 1, 5) takes the 4 float bytes after the index. On a short
                    // answer it pads with zeros instead of throwing, so a 3-byte answer decodes
                    // from [b1, b2, 0, 0].
                    instance.setBulletVelocityPointV0(point, byteArrayToFloat(Arrays.copyOfRange(data, 1, 5)));
                    broadcastUpdate(new Intent(MainActivity.BULLET_VELOCITY_V0_POINT_CHANGED)
                            .putExtra(MainActivity.BULLET_POINT_ID, point));
                    break;
                }
                // [point, temperature (float)]
                case VampireUuids.BULLET_VELOCITY_BY_POINT_TV0_REQ_RESP_UUID: {
                    int point = data[0] & 0xFF;
                    // Same layout as the speed answer, with the temperature as the float.
                    instance.setBulletVelocityPointTV0(point, byteArrayToFloat(Arrays.copyOfRange(data, 1, 5)));
                    broadcastUpdate(new Intent(MainActivity.BULLET_VELOCITY_TV0_POINT_CHANGED)
                            .putExtra(MainActivity.BULLET_POINT_ID, point));
                    break;
                }
                // The device reports a point it added
                case VampireUuids.BULLET_VELOCITY_BY_POINT_ADD_UUID:
                    // The payload is not read; any non-empty value on this code adds one point.
                    instance.addBulletVelocityPoint();
                    broadcastUpdate(MainActivity.BULLET_VELOCITY_ADD_POINT_CHANGED);
                    break;
                // [point] the device deleted
                case VampireUuids.BULLET_VELOCITY_BY_POINT_DEL_UUID:
                    // The deletion is handed to MainActivity with the unsigned point index, and no
                    // broadcast is sent from here.
                    mainActivity.setBulletVelocityPointDelete(data[0] & 0xFF);
                    break;

                // Firmware update answer: byte 0 is the acknowledgement (non-zero accepts the last
                // packet); the answer to the size header may carry the MTU in bytes 1-2
                case VampireUuids.FW_UPDATE_DATA_UUID:
                    // An answer of 3 or more bytes sets the MTU from bytes 1-2 as unsigned, e.g.
                    // F4 00 gives 244. A shorter answer falls back to the service's MTU, and only
                    // while no size is known yet.
                    if (data.length >= 3) {
                        mainActivity.setMTUSize(byteArrayToInt(data, 1, 2) & 0xFFFF);
                    } else if (mainActivity.getMTUSize() == 0 && mainActivity.mBluetoothLeService != null) {
                        mainActivity.setMTUSize(mainActivity.mBluetoothLeService.mtuSize);
                    }
                    // The MTU is set before the acknowledgement and the broadcast, so the update
                    // handler sees the size together with the ack.
                    mainActivity.setFirmwareUpdateAck(data[0] != 0);
                    broadcastUpdate(MainActivity.FIRMWARE_UPDATE_DATA);
                    break;
            }
        } catch (RuntimeException e) {
            // Logs the decoding failure and keeps the exception from reaching the caller; the
            // model keeps its previous value for that field.
            Log.d("myLogs", "analyzeAvailableData " + characteristic + ": " + e);
        }
    }

    /**
     * Wind azimuths come from the device against magnetic north; with true north on they are
     * turned by the declination, the way the TRUE_NORTH_CHANGED receiver turns stored values.
     */
    private int toNorthReference(int azimuth) {
        // Example: with true north on and a declination of 7.6, an azimuth of 3 becomes 3 - 8 =
        // -5, and then 355.
        if (!instance.getTrueNorthEnabled()) return azimuth;
        azimuth -= Math.round(instance.getMagneticDeclination());
        // The final % 360 folds results of 360 and above back into range: 355 with a declination
        // of -10 gives 365, then 5.
        if (azimuth < 0) azimuth += 360;
        return azimuth % 360;
    }

    private void broadcastUpdate(String action) {
        // A plain action with no extras, used for values that carry no index.
        broadcastUpdate(new Intent(action));
    }

    private void broadcastUpdate(Intent intent) {
        // Every decoded value is announced through this single send, as the bare action or with
        // the id extras of indexed values.
        mainActivity.sendBroadcast(intent);
    }

    /**
     * The low byteCount bytes of value, least significant first.
     */
    public static byte[] intToByteArray(int value, int byteCount) {
        // Example: intToByteArray(300, 2) gives 2C 01. Bytes above byteCount are dropped, so 70000
        // in 2 bytes gives 70 11, which reads back as 4464.
        byte[] bytes = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * length little-endian bytes from offset, sign-extended from the last one.
     */
    static int byteArrayToInt(byte[] bytes, int offset, int length) {
        // Starts from the most significant byte as a signed byte, which sign-extends the result;
        // each lower byte is then shifted in unsigned. Example: 2C 01 gives 300, and 38 FF gives
        // -200. Meaningful for lengths 1 to 4, with offset + length inside the array.
        int value = bytes[offset + length - 1];
        for (int i = length - 2; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    public static byte[] floatToByteArray(float value) {
        // Example: 1.0f gives 00 00 80 3F.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    /**
     * The float in the first 4 bytes, the inverse of floatToByteArray.
     */
    public static float byteArrayToFloat(byte[] bytes) {
        // Bytes past the fourth are ignored; fewer than 4 bytes throw IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    /**
     * For logging, e.g. "02 03".
     */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            // Masked so negative bytes print as two digits, e.g. -1 as FF rather than FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Two hex digits per byte, first digits first, e.g. an MD5 sum "d41d8c..." gives D4 1D 8C ...
     */
    public static byte[] hexStringToByteArray(String s) {
        // An odd length drops the last digit. Character.digit returns -1 for a non-hex character,
        // and that -1 goes into the byte without any error.
        int len = s.length();
        byte[] data = new byte[len / 2];
        // The bound i + 1 < len keeps an odd trailing digit from reading past the end of the
        // string.
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * The UTF-8 bytes of the string followed by a terminating 0.
     */
    public static byte[] stringToNullTerminatedByteArray(String s) {
        // Example: "AB" gives 41 42 00; copyOf grows the array by one, and the new slot is 0.
        byte[] text = s.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(text, text.length + 1);
    }

    /**
     * The UTF-8 string from offset up to the first 0 or the end.
     */
    static String byteArrayToString(byte[] bytes, int offset) {
        // Example: bytes 03 41 42 00 43 from offset 1 give "AB". Without a 0 byte the string runs
        // to the end, and an offset equal to the length gives an empty string.
        int end = offset;
        while (end < bytes.length && bytes[end] != 0) end++;
        // A fixed UTF-8 charset keeps decoded names matching what stringToNullTerminatedByteArray
        // writes, whatever the phone's default charset.
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }
}
