/*
 * Holds the identifiers the app uses for the device's Bluetooth services, characteristics and one
 * descriptor, as string constants grouped under headings by function. Every member is a public
 * static final String, so the class supplies values only and keeps no state or behaviour. Apart
 * from the descriptor constant, each value is four uppercase hex digits. Where a group has a
 * service constant, it comes just before the characteristic constants of that group. Any code
 * comparing these with UUIDs from the Android Bluetooth stack has to bring both sides to the same
 * length and letter case first, since String comparison is exact and case-sensitive.
 */
package com.teltelin.vampire.vampire;

/**
 * Has only constants, so nothing in it needs an instance.
 */
public class VampireUuids {

    /**
     * The only full-length value here, and the only one in lowercase. It is the standard Client
     * Characteristic Configuration descriptor, written to turn notifications or indications on for
     * a characteristic.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /*************/
    // Environment

    public static final String CURRENT_TEMPERATURE_UUID = "6DFC";

    /**
     * The eight constants after this service value share its ATMOSPHERE_ prefix. They cover the
     * readings, an interval for each reading, and two more settings.
     */
    public static final String ATMOSPHERE_SERVICE_UUID = "FF99";
    public static final String ATMOSPHERE_TEMPERATURE_UUID = "7D47";
    public static final String ATMOSPHERE_PRESSURE_UUID = "FF24";
    public static final String ATMOSPHERE_HUMIDITY_UUID = "C56C";
    public static final String ATMOSPHERE_T_INTERVAL_UUID = "F9CD";
    public static final String ATMOSPHERE_P_INTERVAL_UUID = "D8E6";
    public static final String ATMOSPHERE_H_INTERVAL_UUID = "AD66";
    public static final String ATMOSPHERE_AUTO_UUID = "0CC7";
    public static final String ATMOSPHERE_EXTEND_UUID = "20B5";

    /**
     * This group reuses the temperature, pressure and humidity names of the atmosphere group but
     * with different values, so the two sets can't be swapped. It also adds wind, battery and
     * status entries.
     */
    public static final String METEOSTATION_SERVICE_UUID = "18E3";
    public static final String METEOSTATION_TEMPERATURE_UUID = "8A21";
    public static final String METEOSTATION_PRESSURE_UUID = "42A4";
    public static final String METEOSTATION_HUMIDITY_UUID = "86A1";
    public static final String METEOSTATION_WIND_SPEED_UUID = "CF39";
    public static final String METEOSTATION_WIND_AZIMUTH_UUID = "2451";
    public static final String METEOSTATION_BAT_UUID = "5EFA";
    public static final String METEOSTATION_STATUS_UUID = "B7BF";


    /**
     * Three constants follow the Coriolis service value.
     */
    public static final String CORIOLIS_SERVICE_UUID = "7933";
    public static final String CORIOLIS_AUTO_UUID = "9301";
    public static final String CORIOLIS_LATITUDE_UUID = "2545";
    public static final String CORIOLIS_AZIMUTH_UUID = "3555";

    /*********/
    // Wind
    public static final String WIND_SERVICE_UUID = "C33B";
    /**
     * These follow WIND_SERVICE_UUID. WIND_AZIMUTH_REL_UUID differs from WIND_AZIMUTH_UUID and
     * from METEOSTATION_WIND_AZIMUTH_UUID, so each azimuth needs its own constant.
     */
    public static final String WIND_SPEED_UUID = "778C";
    public static final String WIND_INTERVAL_UUID = "D47D";
    public static final String WIND_AZIMUTH_UUID = "5EAC";
    public static final String WIND_AZIMUTH_REL_UUID = "EBEA";

    /********/
    // Data notification service
    public static final String DATA_CONTROL_SERVICE_UUID = "017A";

    // Orientation
    public static final String ORIENTATION_SERVICE_UUID = "5F45";
    /**
     * Four orientation constants follow the orientation service value.
     */
    public static final String ORIENTATION_ROLL_UUID = "B53E";
    public static final String ORIENTATION_PITCH_UUID = "37CA";
    public static final String ORIENTATION_HEADING_UUID = "EE44";
    public static final String ORIENTATION_INTERVAL_UUID = "9D3A";

    // Range
    public static final String RANGE_SERVICE_UUID = "2BC9";
    /**
     * Ten constants follow RANGE_SERVICE_UUID. Elevation and windage each come in TARGET, CURRENT
     * and EXTERN forms, all with separate values.
     */
    public static final String RANGE_TARGET_DISTANCE_UUID = "E4B2";
    public static final String RANGE_TARGET_AZIMUTH_UUID = "9248";
    public static final String RANGE_TARGET_ELEVATION_UUID = "4F73";
    public static final String RANGE_TARGET_WINDAGE_UUID = "E286";
    public static final String RANGE_CURRENT_DISTANCE_UUID = "3D00";
    public static final String RANGE_CURRENT_ELEVATION_UUID = "B7F3";
    public static final String RANGE_CURRENT_WINDAGE_UUID = "4C14";
    public static final String RANGE_EXTERN_ELEVATION_UUID = "F502";
    public static final String RANGE_EXTERN_WINDAGE_UUID = "5C73";
    public static final String RANGE_INTERVAL_UUID = "19E3";

    // Bullet Calc
    public static final String BCOPTIONS_SERVICE_UUID = "CE45";
    /**
     * The bullet-calc group runs from here to BCOPTIONS_CLICK_H_VALUE_UUID, all under
     * BCOPTIONS_SERVICE_UUID.
     */
    public static final String BCOPTIONS_BALLISTIC_COEFFICIENT_UUID = "9C05";
    public static final String BCOPTIONS_DRAG_FUNCTION_UUID = "1E13";

    public static final String BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_UUID = "82E3";

    public static final String BCOPTIONS_MUZZLE_VELOCITY_UUID = "35D8";
    public static final String BCOPTIONS_V0_TEMPERATURE_UUID = "948D";
    public static final String BCOPTIONS_ZERORANGE_UUID = "331C";

    public static final String BCOPTIONS_USE_PARAMS_UUID = "C4E0";
    public static final String BCOPTIONS_ZEROING_TEMPERATURE_UUID = "1D08";
    public static final String BCOPTIONS_ZEROING_ATM_PRESSURE_UUID = "0B48";
    public static final String BCOPTIONS_ZEROING_HUMIDITY_UUID = "038C";
    public static final String BCOPTIONS_ZEROING_INCLINATION_UUID = "319D";
    public static final String BCOPTIONS_TEMPERATURE_FUNCTION_UUID = "6AD9";
    /**
     * Not the same value as LOCALIZATION_HEIGHT_ABOVE_SIGHT_UUID, so pick the constant of the
     * group being addressed.
     */
    public static final String BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID = "6F63";
    public static final String BCOPTIONS_POWDER_TEMPERATURE_UUID = "4450";
    public static final String BCOPTIONS_CLICK_V_VALUE_UUID = "6F26";
    public static final String BCOPTIONS_CLICK_H_VALUE_UUID = "361A";

    // Localization
    public static final String LOCALIZATION_BULLET_SIZE_UUID = "F7C0";
    /**
     * The localization group has no service constant in this class.
     */
    public static final String LOCALIZATION_BULLET_WEIGHT_UUID = "8AE6";
    public static final String LOCALIZATION_TWIST_VALUE_UUID = "9FF6";
    public static final String LOCALIZATION_HEIGHT_ABOVE_SIGHT_UUID = "8DE0";

    /********
     * Measurement service
     */
    public static final String MEASUREMENT_STATUS_UUID = "3DC3";
    /**
     * The measurement heading has no service constant, and its three names share no common prefix.
     */
    public static final String START_MEASUREMENT_UUID = "9781";
    public static final String MEASUREMENT_INTERVAL_UUID = "6796";

    /**********
     * Clicks reference - button callback service
     */
    public static final String CLICKS_SERVICE_UUID = "67AF";
    /**
     * Three constants follow CLICKS_SERVICE_UUID.
     */
    public static final String CLICKS_CURRENT_UUID = "7176";
    public static final String CLICKS_TARGET_UUID = "C30F";
    public static final String CLICKS_INTERVAL_UUID = "23BE";

    /*******
     * Display Settings
     */
    public static final String DISPLAY_COLOR_MODE_UUID = "1D22";
    public static final String DISPLAY_ROTATE_UUID = "3E12";
    /**
     * From here the LOCALIZATION_ constants under the display heading drop the _UUID suffix used
     * elsewhere, so a search on that suffix misses them.
     */
    public static final String LOCALIZATION_TEMPERATURE = "C882";
    public static final String LOCALIZATION_ATMOSPHERE_PRESSURE = "C598";
    public static final String LOCALIZATION_SPEED = "9553";
    public static final String LOCALIZATION_WIND_SPEED = "88B4";
    public static final String LOCALIZATION_DISTANCE = "C253";
    public static final String LOCALIZATION_CLICK_VALUE = "0995";
    public static final String LOCALIZATION_OFFSET_MAIN = "ECCC";
    public static final String LOCALIZATION_OFFSET_ALT = "BF75";
    public static final String LOCALIZATION_LANGUAGE = "AC17";

    /**
     * This display entry sits after the localization block.
     */
    public static final String DISPLAY_BRIGHTNESS_UUID = "E07D";
    /*************
     * Notifications service
     */
    public static final String NOTIFY_DATA_UUID = "C1D9";
    /**************
     * Rangefinder service
     */
    public static final String RANGEFINDER_SERVICE_UUID = "1760";
    /**
     * The rangefinder group runs down to RANGEFINDER_PROFILE. The profile settings come in pairs
     * with distinct values for the two directions.
     */
    public static final String RANGEFINDER_DISTANCE_UUID = "27FC";
    public static final String RANGEFINDER_AZIMUTH_UUID = "4AC5";
    public static final String RANGEFINDER_PITCH_UUID = "ECAF";
    public static final String RANGEFINDER_STATUS_UUID = "AE33";
    public static final String RANGEFINDER_BUTTON_UUID = "8429";
    public static final String RANGEFINDER_SHOT_UUID = "7596";
    public static final String RANGEFINDER_DISTANCE_RESET_UUID = "1AA8";
    public static final String RANGEFINDER_CURRENT_NUM_PROFILE_UUID = "2908";
    public static final String RANGEFINDER_CORRECTION_UUID = "041C";
    public static final String RANGEFINDER_CORRECTION_DISTANCE_UUID = "FB7D";
    public static final String RANGEFINDER_PROFILE_FACTORY_RESET_UUID = "4235";
    public static final String RANGEFINDER_PROFILE_NAME_REQ_RESP_UUID = "B1EE"; // read here
    public static final String RANGEFINDER_PROFILE_NAME_WRITE_UUID = "484A"; // write here
    public static final String RANGEFINDER_PROFILE_PULSE_COUNT_WRITE_UUID = "4D59"; // write here
    public static final String RANGEFINDER_PROFILE_PULSE_COUNT_REQ_RESP_UUID = "7188"; // response
    public static final String RANGEFINDER_PROFILE_TARGET_DETERMINATION_REQ_RESP_UUID = "221D"; // response, requesting
    public static final String RANGEFINDER_PROFILE_TARGET_DETERMINATION_WRITE_UUID = "CDD1"; // writing
    /**
     * Lacks the _UUID suffix, unlike the rest of its group.
     */
    public static final String RANGEFINDER_PROFILE = "BA03";

    /**
     * Stands alone between the rangefinder and weapon groups, and also has no suffix.
     */
    public static final String ENCODER_SET_ZERO = "DEF7";

    /**************
     * Weapon reference
     */
    public static final String WEAPONS_GUN_SERVICE_UUID = "61CE";
    /**
     * Sight name, gun name, current sight, current bullet and bullet stats each come as a REQ_RESP
     * and WRITE pair with different values, like the rangefinder profile constants.
     */
    public static final String WEAPONS_SIGHT_NAME_REQ_RESP_UUID = "4E11";
    public static final String WEAPONS_SIGHT_NAME_WRITE_UUID = "3E29";
    public static final String WEAPONS_GUN_NAME_REQ_RESP_UUID = "01C0";
    public static final String WEAPONS_GUN_NAME_WRITE_UUID = "6751";
    public static final String WEAPONS_CURRENT_SIGHT_GUN_REQ_RESP_UUID = "D877";
    public static final String WEAPONS_CURRENT_SIGHT_GUN_WRITE_UUID = "216E";
    /**
     * The one weapon entry here without a REQ_RESP and WRITE pair.
     */
    public static final String WEAPONS_CURRENT_GUN_UUID = "6D43";
    /**
     * A second service under the weapon heading. The bullet constants after it belong to this
     * group.
     */
    public static final String WEAPONS_BULLET_SERVICE_UUID = "DEDA";
    public static final String WEAPONS_BULLET_NAME_REQ_RESP_UUID = "E062";
    public static final String WEAPONS_BULLET_NAME_WRITE_UUID = "CD6F";
    public static final String WEAPONS_CURRENT_BULLET_GUN_REQ_RESP_UUID = "F2AA";
    public static final String WEAPONS_CURRENT_BULLET_GUN_WRITE_UUID = "CBEE";
    public static final String WEAPONS_BULLET_STAT_REQ_RESP_UUID = "CA3D";
    public static final String WEAPONS_BULLET_STAT_WRITE_UUID = "FE5A";

    /************
     * Spin-drift service
     */
    public static final String SPIN_DRIFT_SERVICE_UUID = "326A";
    /**
     * Six constants follow the spin-drift service value.
     */
    public static final String SPIN_DRIFT_CALIBER_UUID = "2008";
    public static final String SPIN_DRIFT_TWIST_VAL_UUID = "1480";
    public static final String SPIN_DRIFT_TWIST_DIR_UUID = "FE5D";
    public static final String SPIN_DRIFT_BULL_WEIGHT_UUID = "BF93";
    public static final String SPIN_DRIFT_BULL_LEN_UUID = "7828";
    public static final String SPIN_DRIFT_FGS_UUID = "0744";

    /***********
     * Weapons of choice
     */
    public static final String WEAPONS_OF_CHOICE_SERVICE_UUID = "4E5E";
    /**
     * Two services share this heading. WEAPONS_OF_CHOICE_SERVICE_UUID has no constants of its own
     * here, while this one is followed by seven.
     */
    public static final String BULLET_VELOCITY_BY_POINT_SERVICE_UUID = "0F34";
    public static final String BULLET_VELOCITY_BY_POINT_V0_WRITE_UUID = "B93A";
    public static final String BULLET_VELOCITY_BY_POINT_V0_REQ_RESP_UUID = "5F63";
    public static final String BULLET_VELOCITY_BY_POINT_TV0_WRITE_UUID = "4E74";
    public static final String BULLET_VELOCITY_BY_POINT_TV0_REQ_RESP_UUID = "D58F";
    public static final String BULLET_VELOCITY_BY_POINT_CNT_UUID = "7094";
    public static final String BULLET_VELOCITY_BY_POINT_ADD_UUID = "0893";
    public static final String BULLET_VELOCITY_BY_POINT_DEL_UUID = "A0E7";

    /**
     * These three are not under any heading or service constant.
     */
    public static final String FW_UPDATE_DATA_UUID = "A523";
    public static final String FACTORY_RESET_UUID = "8073";
    public static final String STORE_TO_FLASH_UUID = "B24D";


    /**
     * A single constant with no group.
     */
    public static final String DOOR_FAN_STATUS_UUID = "977C";

    /**
     * Five constants follow the system service value, and the four after the battery one have no
     * _UUID suffix.
     */
    public static final String SYSTEM_SERVICE_UUID = "BDB8";
    public static final String SYSTEM_BAT_UUID = "12B4";
    public static final String SYSTEM_LED_ENABLE = "81B4";
    public static final String SYSTEM_RF_ENABLE = "4835";
    public static final String SYSTEM_RF_FREQ_OFFSET = "C449";
    public static final String SYSTEM_COMPASS_CALIB_STATUS = "C816";


    /**
     * Four constants follow the wireless service value.
     */
    public static final String WIRELESS_SERVICE_UUID = "AFE7";
    public static final String WIRELESS_TELEMETRY_UUID = "259B";
    public static final String WIRELESS_TELEMETRY_DEV_REQ_RESP_UUID = "0265";
    public static final String WIRELESS_TELEMETRY_DEV_COUNT_UUID = "3477";
    public static final String WIRELESS_DID_REFRESH_LIST_DEV_UUID = "BDA7";

    // Device information

    public static final String DEVINFO_SERV_UUID = "180A";
    /**
     * These use the Bluetooth assigned numbers for the standard Device Information service and its
     * characteristics, so they match any device that exposes that service.
     */
    public static final String DEVINFO_MODEL_NUMBER_UUID = "2A24";
    public static final String DEVINFO_SERIAL_NUMBER_UUID = "2A25";
    public static final String DEVINFO_HARDWARE_REV_UUID = "2A27";
    public static final String DEVINFO_FIRMWARE_REV_UUID = "2A26";
    public static final String DEVINFO_SOFTWARE_REV_UUID = "2A28";
    public static final String DEVINFO_MANUFACTURER_NAME_UUID = "2A29";
    public static final String DEVINFO_SYSTEM_ID_UUID = "2A23";
    public static final String DEVINFO_11073_CERT_DATA_UUID = "2A2A";
}
