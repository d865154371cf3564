package com.teltelin.vampire.vampire;
import androidx.fragment.app.FragmentActivity;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;

public class MainActivity extends FragmentActivity
        implements LocationEngineListener,
        PermissionsListener
{
    private static final long FASTEST_INTERVAL = 5000;
    private static final int NUM_FRAGMENTS_VIEWPAGER = 2; // the number of fragments in the viewpager

    // Build flavor names
    public static final String FLAVOR_IWT = "iwt";
    public static final String FLAVOR_IRND = "irnd";

    /**
     * Mapbox access token
     **/
    private static final String MAPBOX_ACCESS_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";

    /**
     * Variable used for logging in tags
     **/
    public static final String LOG_TAG = "myLogs";

    // Minimum and maximum values and steps of the adjustable parameters
    public static final float STEP_WIND_SPEED_M_S = (float)0.1;
    /**
     * Wind direction limits are in degrees. 0 and 360 describe the same heading, so both ends of
     * the range point the same way.
     */
    public static final int MIN_WIND_DIRECTION = 0;
    public static final int MAX_WIND_DIRECTION = 360;

    /**
     * The metre-per-second limits are the base that the km/h, mph and ft/s limits below are
     * derived from.
     */
    public static final float MIN_WIND_SPEED_M_S = 0;
    public static final float MAX_WIND_SPEED_M_S = 30;
    public static final float STEP_WIND_SPEED_KM_H = (float)0.1;
    public static final float MIN_WIND_SPEED_KM_H = 0;
    /**
     * 108 km/h is the same ceiling as MAX_WIND_SPEED_M_S: 30 m/s × 3.6 = 108 km/h. If you change
     * one wind speed limit, change all four units together.
     */
    public static final float MAX_WIND_SPEED_KM_H = 108;
    public static final float STEP_WIND_SPEED_MPH = (float)0.1;
    public static final float MIN_WIND_SPEED_MPH = 0;
    /**
     * 67.1 mph is 30 m/s converted (30 × 2.23694 ≈ 67.1), so it matches the m/s and km/h limits.
     */
    public static final float MAX_WIND_SPEED_MPH = (float)67.1;
    public static final float STEP_WIND_SPEED_FT_S = (float)0.1;
    public static final float MIN_WIND_SPEED_FT_S = 0;
    /**
     * 98.4 ft/s is 30 m/s converted (30 × 3.28084 ≈ 98.4), so it matches the other wind speed
     * limits.
     */
    public static final float MAX_WIND_SPEED_FT_S = (float)98.4;


    /**
     * Humidity is a percentage, so the range runs from 0 to 100 in whole steps.
     */
    public static final int STEP_HUMIDITY = 1;
    public static final int MIN_HUMIDITY = 0;
    public static final int MAX_HUMIDITY = 100;

    public static final int STEP_TEMPERATURE_CELSIUS = 1;
    /**
     * The Celsius range is the base; the Fahrenheit limits below are its conversion.
     */
    public static final int MIN_TEMPERATURE_CELSIUS = -40;
    public static final int MAX_TEMPERATURE_CELSIUS = 80;

    public static final int STEP_TEMPERATURE_FAHRENHEIT = 1;
    /**
     * -40 is the point where both scales agree, so this equals MIN_TEMPERATURE_CELSIUS.
     */
    public static final int MIN_TEMPERATURE_FAHRENHEIT = -40;
    /**
     * 176 °F is MAX_TEMPERATURE_CELSIUS converted: 80 × 9/5 + 32 = 176. Keep the two ranges in
     * step.
     */
    public static final int MAX_TEMPERATURE_FAHRENHEIT = 176;

    public static final int STEP_PRESSURE_HPA_MBAR = 1;
    /**
     * 667 hPa is MIN_PRESSURE_MMHG converted and rounded up: 500 × 1.33322 ≈ 666.6.
     */
    public static final int MIN_PRESSURE_HPA_MBAR = 667;
    /**
     * 1199 hPa is MAX_PRESSURE_MMHG converted and rounded down: 900 × 1.33322 ≈ 1199.9. Rounding
     * inward keeps each limit inside the range of the other unit.
     */
    public static final int MAX_PRESSURE_HPA_MBAR = 1199;

    public static final int STEP_PRESSURE_MMHG = 1;
    /**
     * The mmHg range is the base; the hPa/mbar limits above are its conversion.
     */
    public static final int MIN_PRESSURE_MMHG = 500;
    public static final int MAX_PRESSURE_MMHG = 900;

    public static final int STEP_TARGET_DISTANCE_M = 1;
    /**
     * The metre range is the base; the yard limits below are its conversion.
     */
    public static final int MIN_TARGET_DISTANCE_M = 10;
    public static final int MAX_TARGET_DISTANCE_M = 2500;

    public static final int STEP_TARGET_DISTANCE_YD = 1;
    /**
     * 11 yd is 10 m rounded up: 10 / 0.9144 ≈ 10.94. A minimum of 10 yd would fall below
     * MIN_TARGET_DISTANCE_M.
     */
    public static final int MIN_TARGET_DISTANCE_YD = 11;
    /**
     * 2734 yd is 2500 m rounded down: 2500 / 0.9144 ≈ 2734.03. This keeps the yard range inside
     * the metre range.
     */
    public static final int MAX_TARGET_DISTANCE_YD = 2734;

    /**
     * The action strings below are app-defined and use the package name as a prefix. Each value
     * must stay unique, or two kinds of change would reach the same receivers.
     */
    public static final String HEADING_CHANGED = "com.teltelin.vampire.vampire.HEADING_CHANGED";
    public static final String PITCH_CHANGED = "com.teltelin.vampire.vampire.PITCH_CHANGED";
    public static final String ROLL_CHANGED = "com.teltelin.vampire.vampire.ROLL_CHANGED";
    public static final String METEOSTATION_HUMIDITY_CHANGED = "com.teltelin.vampire.vampire.METEOSTATION_HUMIDITY_CHANGED";
    public static final String CHARGE_LEVEL_CHANGED = "com.teltelin.vampire.vampire.CHARGE_LEVEL_CHANGED";
    public static final String METEOSTATION_PRESSURE_CHANGED = "com.teltelin.vampire.vampire.METEOSTATION_PRESSURE_CHANGED";
    public static final String METEOSTATION_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.METEOSTATION_TEMPERATURE_CHANGED";
    public static final String METEOSTATION_WIND_SPEED_CHANGED = "com.teltelin.vampire.vampire.METEOSTATION_WIND_SPEED_CHANGED";
    public static final String METEOSTATION_WIND_AZIMUTH_CHANGED = "com.teltelin.vampire.vampire.METEOSTATION_WIND_AZIMUTH_CHANGED";
    public static final String METEOSTATION_STATUS_CHANGED = "com.teltelin.vampire.vampire.METEOSTATION_STATUS_CHANGED";
    /**
     * This is the Android system action for connectivity changes, not an app-defined action. Its
     * text must stay exactly as the platform defines it, or receivers filtering on it will never
     * fire.
     */
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String CORIOLIS_AUTO_CHANGED = "com.teltelin.vampire.vampire.CORIOLIS_AUTO_CHANGED";
    public static final String CORIOLIS_AZIMUTH_CHANGED = "com.teltelin.vampire.vampire.CORIOLIS_AZIMUTH_CHANGED";
    public static final String CORIOLIS_LATITUDE_CHANGED = "com.teltelin.vampire.vampire.CORIOLIS_LATITUDE_CHANGED";
    public static final String ATMOSPHERE_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED";
    public static final String ATMOSPHERE_PRESSURE_CHANGED = "com.teltelin.vampire.vampire.ATMOSPHERE_PRESSURE_CHANGED";
    public static final String ATMOSPHERE_HUMIDITY_CHANGED = "com.teltelin.vampire.vampire.ATMOSPHERE_HUMIDITY_CHANGED";
    public static final String ATMOSPHERE_AUTO_CHANGED = "com.teltelin.vampire.vampire.ATMOSPHERE_AUTO_CHANGED";
    /**
     * This is the Android system action sent when location providers change. Keep the text exact,
     * unlike the app-defined actions around it.
     */
    public static final String GPS_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";
    public static final String CURRENT_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.CURRENT_TEMPERATURE_CHANGED";
    public static final String BULLET_NAME_CHANGED = "com.teltelin.vampire.vampire.BULLET_NAME_CHANGED";
    public static final String CURRENT_BULLET_CHANGED = "com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED";
    public static final String CURRENT_SIGHT_CHANGED = "com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED";
    public static final String CURRENT_DISTANCE_CHANGED = "com.teltelin.vampire.vampire.CURRENT_DISTANCE_CHANGED";
    public static final String CURRENT_WEAPON_CHANGED = "com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED";
    public static final String CURRENT_WINDAGE_CHANGED = "com.teltelin.vampire.vampire.CURRENT_WINDAGE_CHANGED";
    public static final String CURRENT_ELEVATION_CHANGED = "com.teltelin.vampire.vampire.CURRENT_ELEVATION_CHANGED";

    /** key for retrieving Bluetooth device address **/
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    /** key for retrieving Bluetooth device name **/
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";

    /** value for situation when there is no device **/
    public static final String EXTRAS_DEVICE_NO_DEVICE = "NO_DEVICE";

    /** key for retrieving bullet ID in different fragments and activities **/
    public static final String BULLET_ID = "com.teltelin.vampire.vampire.BULLET_ID";

    /** key for retrieving sight ID in different fragments and activities **/
    public static final String SIGHT_ID = "com.teltelin.vampire.vampire.SIGHT_ID";

    /** key for retrieving profile ID in different fragments and activities **/
    public static final String PROFILE_ID = "com.teltelin.vampire.vampire.PROFILE_ID";   // key for transferring profile ID

    /** key for retrieving point ID in different fragments and activities **/
    public static final String BULLET_POINT_ID = "com.teltelin.vampire.vampire.BULLET_POINT_ID";

    /** key for retrieving bullet velocity point V0 in different fragments and activities **/
    public static final String BULLET_VELOCITY_V0_POINT_CHANGED = "com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED";

    /** key for retrieving bullet velocity point temperature in different fragments and activities **/
    public static final String BULLET_VELOCITY_TV0_POINT_CHANGED = "com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED";

    /** key for retrieving added bullet velocity point in different fragments and activities **/
    public static final String BULLET_VELOCITY_ADD_POINT_CHANGED = "com.teltelin.vampire.vampire.BULLET_VELOCITY_ADD_POINT_CHANGED";

    /** key for retrieving deleted bullet velocity point in different fragments and activities **/
    public static final String BULLET_VELOCITY_DELETE_POINT_CHANGED = "com.teltelin.vampire.vampire.BULLET_VELOCITY_DELETE_POINT_CHANGED";

    /** key for retrieving bullet velocity points count in different fragments and activities **/
    public static final String BULLET_VELOCITY_POINTS_COUNT_CHANGED = "com.teltelin.vampire.vampire.BULLET_VELOCITY_POINTS_COUNT_CHANGED";


    /** maximal enabled count of the bullet velocity points **/
    public static final int BULLET_VELOCITY_POINTS_MAX = 5;   // max number of the points

    /** key for retrieving LED status in different fragments and activities **/
    public static final String LED_STATUS_CHANGED = "com.teltelin.vampire.vampire.LED_STATUS_CHANGED";

    /** key for retrieving measurement status in different fragments and activities **/
    public static final String MEASUREMENT_STATUS_CHANGED = "com.teltelin.vampire.vampire.MEASUREMENT_STATUS_CHANGED";

    /** key for retrieving measurement interval status in different fragments and activities **/
    public static final String MEASUREMENT_INTERVAL_CHANGED = "com.teltelin.vampire.vampire.MEASUREMENT_INTERVAL_CHANGED";

    /** key for retrieving door fan status in different fragments and activities **/
    public static final String DOOR_FAN_STATUS_CHANGED = "com.teltelin.vampire.vampire.DOOR_FAN_STATUS_CHANGED";

    /** key for retrieving spin drift caliber in different fragments and activities **/
    public static final String SPIN_DRIFT_CALIBER_CHANGED = "com.teltelin.vampire.vampire.SPIN_DRIFT_CALIBER_CHANGED";

    /** key for retrieving spin drift bullet weight in different fragments and activities **/
    public static final String SPIN_DRIFT_BULLET_WEIGHT_CHANGED = "com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_WEIGHT_CHANGED";

    /** key for retrieving spin drift bullet length in different fragments and activities **/
    public static final String SPIN_DRIFT_BULLET_LENGTH_CHANGED = "com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_LENGTH_CHANGED";

    /** key for retrieving spin drift twist direction in different fragments and activities **/
    public static final String SPIN_DRIFT_TWIST_DIRECTION_CHANGED = "com.teltelin.vampire.vampire.SPIN_DRIFT_TWIST_DIRECTION_CHANGED";

    /** key for retrieving spin drift twist value in different fragments and activities **/
    public static final String SPIN_DRIFT_TWIST_VALUE_CHANGED = "com.teltelin.vampire.vampire.SPIN_DRIFT_TWIST_VALUE_CHANGED";

    /** key for retrieving spin drift FGS in different fragments and activities **/
    public static final String SPIN_DRIFT_FGS_CHANGED = "com.teltelin.vampire.vampire.SPIN_DRIFT_FGS_CHANGED";

    /** key for retrieving RF frequency offset in different fragments and activities **/
    public static final String RF_FREQUENCY_OFFSET_CHANGED = "com.teltelin.vampire.vampire.RF_FREQUENCY_OFFSET_CHANGED";

    /** key for retrieving RF status in different fragments and activities **/
    public static final String RF_STATUS_CHANGED = "com.teltelin.vampire.vampire.RF_STATUS_CHANGED";

    /** key for retrieving profile name in different fragments and activities **/
    public static final String PROFILE_NAME_CHANGED = "com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED";

    /** key for retrieving sight name in different fragments and activities **/
    public static final String SIGHT_NAME_CHANGED = "com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED";

    /** key for retrieving clicks_target_changed in different fragments and activities **/
    public static final String CLICKS_TARGET_CHANGED = "com.teltelin.vampire.vampire.CLICKS_TARGET_CHANGED";

    /** key for retrieving clicks_current_changed in different fragments and activities **/
    public static final String CLICKS_CURRENT_CHANGED = "com.teltelin.vampire.vampire.CLICKS_CURRENT_CHANGED";

    /** key for retrieving clicks vertical correction in different fragments and activities **/
    public static final String CLICKS_ELEVATION_CORRECTION_CHANGED = "com.teltelin.vampire.vampire.CLICKS_ELEVATION_CORRECTION_CHANGED";

    /** key for retrieving clicks horizontal correction in different fragments and activities **/
    public static final String CLICKS_WINDAGE_CORRECTION_CHANGED = "com.teltelin.vampire.vampire.CLICKS_WINDAGE_CORRECTION_CHANGED";

    /** key for retrieving clicks interval in different fragments and activities **/
    public static final String CLICKS_INTERVAL_CHANGED = "com.teltelin.vampire.vampire.CLICKS_INTERVAL_CHANGED";

    /** keys for retrieving display settings in different fragments and activities **/
    public static final String SYSTEM_DISPLAY_AUTO_BRIGHTNESS_CHANGED = "com.teltelin.vampire.vampire.SYSTEM_DISPLAY_AUTO_BRIGHTNESS_CHANGED";
    /**
     * The display settings actions are kept apart from the display-auto position constant below;
     * they are broadcast action names, not indices.
     */
    public static final String SYSTEM_DISPLAY_COLOR_MODE_CHANGED = "com.teltelin.vampire.vampire.SYSTEM_DISPLAY_COLOR_MODE_CHANGED";
    public static final String SYSTEM_DISPLAY_BRIGHTNESS_CHANGED = "com.teltelin.vampire.vampire.SYSTEM_DISPLAY_BRIGHTNESS_CHANGED";

    /** key for retrieving sight model number in different fragments and activities **/
    public static final String MODEL_NUMBER_CHANGED = "com.teltelin.vampire.vampire.MODEL_NUMBER_CHANGED";

    /** key for retrieving sight firmware revision in different fragments and activities **/
    public static final String DEV_INFO_FIRMWARE_REVISION = "com.teltelin.vampire.vampire.DEV_INFO_FIRMWARE_REVISION";
    /** key for retrieving sight hardware revision in different fragments and activities **/
    public static final String DEV_INFO_HARDWARE_REVISION = "com.teltelin.vampire.vampire.DEV_INFO_HARDWARE_REVISION";

    public static final String RANGEFINDER_BUTTON_ENABLED_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_BUTTON_ENABLED_CHANGED";

    public static final String RANGEFINDER_CORRECTION_DISTANCE_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_CORRECTION_DISTANCE_CHANGED";
    public static final String LOCALIZATION_LANGUAGE_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_LANGUAGE_CHANGED";
    public static final String LOCALIZATION_SPEED_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED";
    public static final String LOCALIZATION_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED";
    public static final String LOCALIZATION_OFFSET_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_CHANGED";
    public static final String RANGEFINDER_CORRECTION_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_CORRECTION_CHANGED";
    public static final String RANGE_EXTERN_WINDAGE_CHANGED = "com.teltelin.vampire.vampire.RANGE_EXTERN_WINDAGE_CHANGED";
    public static final String RANGE_EXTERN_ELEVATION_CHANGED = "com.teltelin.vampire.vampire.RANGE_EXTERN_ELEVATION_CHANGED";

    public static final String RANGEFINDER_DISTANCE_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_DISTANCE_CHANGED";
    public static final String RANGEFINDER_DISTANCE_RESET_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_DISTANCE_RESET_CHANGED";
    public static final String LOCALIZATION_PRESSURE_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED";
    public static final String LOCALIZATION_OFFSET_MAIN_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_MAIN_CHANGED";

    public static final String RANGEFINDER_GET_TARGET_DISTANCE = "com.teltelin.vampire.vampire.RANGEFINDER_GET_TARGET_DISTANCE";

    public static final String LOCALIZATION_WIND_SPEED_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED";
    public static final String LOCALIZATION_WIND_DIRECTION_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_WIND_DIRECTION_CHANGED";
    public static final String LOCALIZATION_DISTANCE_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED";
    public static final String LOCALIZATION_CLICKS_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED";
    public static final String LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED";
    public static final String LOCALIZATION_TWIST_VALUE_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_TWIST_VALUE_CHANGED";

    /**
     * This action, and the firmware update data action below, are app-defined like the others.
     * Keep their text unique within the package prefix.
     */
    public static final String BAD_FIRMWARE_REVISION = "com.teltelin.vampire.vampire.BAD_FIRMWARE_REVISION";
    public static final String RANGE_INTERVAL_CHANGED = "com.teltelin.vampire.vampire.RANGE_INTERVAL_CHANGED";
    public static final String FIRMWARE_UPDATE_DATA = "com.teltelin.vampire.vampire.FIRMWARE_UPDATE_DATA";
    public static final String RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED";
    public static final String RANGEFINDER_CURRENT_PROFILE_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_CURRENT_PROFILE_CHANGED";
    public static final String RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED = "com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED";
    public static final String COMPASS_CALIB_STATUS_CHANGED = "com.teltelin.vampire.vampire.COMPASS_CALIB_STATUS_CHANGED";
    public static final String LOCALIZATION_BULLET_SIZE_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_BULLET_SIZE_CHANGED";
    public static final String LOCALIZATION_BULLET_WEIGHT_CHANGED = "com.teltelin.vampire.vampire.LOCALIZATION_BULLET_WEIGHT_CHANGED";

    public static final String BCOPTIONS_DRAG_FUNCTION_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_DRAG_FUNCTION_CHANGED";
    public static final String BCOPTIONS_USE_PARAMS_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED";
    /**
     * The misspelled "VELOSITY" is part of the action string itself. Every sender and receiver
     * must use this exact spelling, so don't correct it in only one place.
     */
    public static final String BCOPTIONS_MUZZLE_VELOSITY_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_MUZZLE_VELOSITY_CHANGED";
    public static final String BCOPTIONS_CLICK_H_VALUE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_CLICK_H_VALUE_CHANGED";
    public static final String BCOPTIONS_CLICK_V_VALUE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED";
    public static final String BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED";
    public static final String BCOPTIONS_ZERORANGE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_ZERORANGE_CHANGED";
    public static final String BCOPTIONS_BALLISTIC_FACTOR_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_BALLISTIC_FACTOR_CHANGED";
    public static final String BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_CHANGED";
    public static final String BCOPTIONS_TEMPERATURE_FUNCTION_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_TEMPERATURE_FUNCTION_CHANGED";
    public static final String BCOPTIONS_V0_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_V0_TEMPERATURE_CHANGED";
    public static final String BCOPTIONS_POWDER_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_POWDER_TEMPERATURE_CHANGED";
    public static final String BCOPTIONS_ZEROING_TEMPERATURE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_TEMPERATURE_CHANGED";
    public static final String BCOPTIONS_ZEROING_HUMIDITY_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_HUMIDITY_CHANGED";
    public static final String BCOPTIONS_ZEROING_PRESSURE_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_PRESSURE_CHANGED";
    public static final String BCOPTIONS_ZEROING_INCLINATION_CHANGED = "com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_INCLINATION_CHANGED";

    /**
     * Firmware type codes. These two values must stay distinct so the default and sound update
     * paths can be told apart.
     */
    public static final int FIRMWARE_TYPE_DEFAULT = 0;
    public static final int FIRMWARE_TYPE_SOUND = 1;

    /**
     * The revision thresholds below are held as doubles. Any comparison against them is numeric,
     * not textual.
     */
    private static final double MIN_FW_REV_OF_SOLO_OR_ST_FOR_SND_FW_UPD = 4.71;
    private static final double MIN_FW_REV_OF_SOLO_OLED240_FOR_STD_FW_UPD = 2.0;
    private static final double MIN_FW_REV_OF_SOLO_FOR_STD_FW_UPD = 4.63;
    private static final double MIN_FW_REV_OF_ST_FOR_STD_FW_UPD = 4.63;
    private static final double MIN_FW_REV_OF_WM_CALYPSO_WM_FT205_FOR_STD_FW_UPD = 1.0;
    private static final double MIN_FW_REV_OF_WM_FOR_STD_FW_UPD = 2.2;
    private static final double MIN_HW_REV_OF_SOLO_OR_SOLO_OLED240_FOR_SND_FW_UPD = 2.0;
    private static final double MIN_FW_REV_OF_SOLO_OLED240_FOR_SND_FW_UPD = 2.0;
    private static final double MIN_HW_REV_OF_ST_FOR_SND_FW_UPD = 4.0;

    /**
     * This is an int position code, unlike the string action names above, so it cannot be used as
     * a broadcast action.
     */
    public static final int POSITION_DISPLAY_AUTO = 7;

    // codes of the graphs
    public static final int GRAPH_DEFAULT = 0;
    /**
     * Graph codes must stay distinct from each other and from GRAPH_DEFAULT. Each one selects a
     * different measured quantity.
     */
    public static final int GRAPH_TEMPERATURE = 1;
    public static final int GRAPH_PRESSURE = 2;
    public static final int GRAPH_HUMIDITY = 3;
    public static final int GRAPH_WIND_SPEED = 4;
    public static final int GRAPH_WIND_DIRECTION = 5;

    /**
     * This is a fixed count of sights. Any sight index must lie in the range 0 to SIGHT_AMOUNT - 1
     * to stay within it.
     */
    public static final int SIGHT_AMOUNT = 8; // amount of the sights
    /**
     * This is a fixed count of range finding profiles. Valid profile indices run from 0 to
     * RANGEFINDER_PROFILE_AMOUNT - 1.
     */
    public static final int RANGEFINDER_PROFILE_AMOUNT = 5; // amount of the allowed profiles for range finding process
}
