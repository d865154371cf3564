package com.teltelin.vampire.vampire;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;
import com.teltelin.vampire.vampire.dialog.DialogOk;
import com.teltelin.vampire.vampire.fragment.ChartsMeasureUnitSettings;
import com.teltelin.vampire.vampire.fragment.ChartsParameterSettings;
import com.teltelin.vampire.vampire.fragment.CompassSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationDeviceInfo;
import com.teltelin.vampire.vampire.fragment.MeteostationLocalizationMenu;
import com.teltelin.vampire.vampire.fragment.MeteostationLocalizationSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationMenu;
import com.teltelin.vampire.vampire.fragment.PagerFragment_11;
import com.teltelin.vampire.vampire.fragment.PagerFragment_12;
import com.teltelin.vampire.vampire.fragment.PagerFragment_21;
import com.teltelin.vampire.vampire.fragment.Parameters;
import com.teltelin.vampire.vampire.fragment.PickerMenu;
import com.teltelin.vampire.vampire.fragment.TelemetryRadioChannelSettings;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Main screen for all supported device types. The device type reported by Vampire decides which
 * tabs, panels and location or sensor hooks are set up, so most methods here branch on it.
 */
/**
 * Main activity. Holds the handlers that push atmosphere, wind and target distance
 * values to the device, the sound firmware update check, the pager adapters, and the
 * custom views and background threads.
 */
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

  public static final String WINDMASTER_CHARTS_GRAPH_PARAMETER = "com.teltelin.vampire.vampire.WINDMASTER_CHARTS_GRAPH_PARAMETER";
  public static final String TARGET_DISTANCE_CHANGED = "com.teltelin.vampire.vampire.TARGET_DISTANCE_CHANGED";
  public static final String TARGET_ELEVATION_CHANGED = "com.teltelin.vampire.vampire.TARGET_ELEVATION_CHANGED";
  public static final String TARGET_WINDAGE_CHANGED = "com.teltelin.vampire.vampire.TARGET_WINDAGE_CHANGED";
  public static final String WINDMASTER_CHARTS_FIRST_GRAPH_CHANGED = "com.teltelin.vampire.vampire.WINDMASTER_CHARTS_FIRST_GRAPH_CHANGED";
  public static final String WINDMASTER_CHARTS_SECOND_GRAPH_CHANGED = "com.teltelin.vampire.vampire.WINDMASTER_CHARTS_SECOND_GRAPH_CHANGED";
  public static final String SYSTEM_DISPLAY_ROTATE_MODE_CHANGED = "com.teltelin.vampire.vampire.SYSTEM_DISPLAY_ROTATE_MODE_CHANGED";
  public static final String TRUE_NORTH_CHANGED = "com.teltelin.vampire.vampire.TRUE_NORTH_CHANGED";
  public static final String WIND_AZIMUTH_CHANGED = "com.teltelin.vampire.vampire.WIND_AZIMUTH_CHANGED";
  public static final String WIND_AZIMUTH_RELATIVE_CHANGED = "com.teltelin.vampire.vampire.WIND_AZIMUTH_RELATIVE_CHANGED";
  public static final String WIND_SPEED_CHANGED = "com.teltelin.vampire.vampire.WIND_SPEED_CHANGED";
  /**
   * This is in milliseconds: 5000 means one update every five seconds.
   */
  private static final long UPDATE_INTERVAL = 5000;
  /**
   * For each of these static ControllerModel slots, the matching is...CMSet flag marks whether the
   * model has been assigned. The ...Code int goes along with it.
   */
  public static ControllerModel cmTargetDistance;
  public static boolean isTargetDistanceCMSet;
  public static int cmTargetDistanceCode;
  public static ControllerModel cmWindSpeed;
  public static boolean isWindSpeedCMSet;
  public static int cmWindSpeedCode;
  public static ControllerModel cmPressure;
  public static boolean isPressureCMSet;
  public static int cmPressureCode;
  public static ControllerModel cmTemperature;
  public static boolean isTemperatureCMSet;
  public static int cmTemperatureCode;
  public static boolean isHumidityCMSet;
  public static int cmHumidityCode;
  public static final String WEAPONS_BULLET_STATISTIC_CHANGED = "com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED";
  public static final String WEAPON_NAME_CHANGED = "com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED";
  public static final String WEAPON_ID = "com.teltelin.vampire.vampire.WEAPON_ID";
  /**
   * Each weapon has its own bullet slots, so at most 8 × 3 = 24 bullet entries in total.
   */
  public static final int WEAPON_AMOUNT = 8;
  public static final int WEAPON_BULLET_AMOUNT = 3;
  public static final int WEAPON_REQUEST_TIMEOUT = 150;
  private static final int ZOOM_LENS_RADIUS_DP = 60;
  public boolean noDevice;
  File firmwareFile;
  String firmwareFolder;
  public String newestFirmwareVersion;
  TabHost tabHost;
  Handler handler;
  MainActivity activity;
  private final ServiceConnection mServiceConnection;
  private final BroadcastReceiver mGattUpdateReceiver;
  private String mDeviceAddress;
  /**
   * These volatile flags are read and written from more than one thread, such as the Bluetooth
   * callbacks and the UI thread.
   */
  private volatile boolean weaponBlocking = false;
  private volatile boolean weaponCurentBulletBlocking = false;
  private volatile boolean weaponSightBlocking = false;
  private volatile boolean bulletNameBlocking = false;
  private volatile boolean bulletStatisticsBlocking = false;
  private volatile boolean rangefinderNameBlocking = false;
  private volatile boolean rangefinderPulseBlocking = false;
  private volatile boolean rangefinderTargetBlocking = false;
  /**
   * Together these two counters track progress while reading device characteristics: how many have
   * been updated so far out of the total expected.
   */
  private volatile int updatedCharacteristicsCount = 0;
  private volatile int totalCharacteristicsAmount = 0;
  /**
   * This flag records whether mGattUpdateReceiver is currently registered. Unregistering a
   * receiver that is not registered throws IllegalArgumentException.
   */
  private boolean receiverRegistered = false;
  public VampireCharacteristics vampireCharacteristics;
  private ViewPager mPager1;
  private PagerAdapter mPagerAdapter1;
  public PagerFragment_12 m2ndFragment;
  public PagerFragment_21 m3rdFragment;
  public PagerFragment_11 m1stFragment;
  private ViewPager mPager2;
  private PagerAdapter mPagerAdapter2;
  private TabLayout tabLayout1;
  public MapView mapView;
  private SQLiteDatabase mTargetMarkersDbWritable;
  private SQLiteDatabase mTargetMarkersDbReadable;
  private HashMap<Integer, ControllerModel> cms;
  private FirebaseFirestore firestore;
  private PermissionsManager permissionsManager;
  private LocationEngine locationEngine;
  private LocationLayerPlugin locationPlugin;
  private LocationRequest locationRequest;
  private Location originLocation;
  private SensorEventListener mSensorEventListener;
  private LocationListener mLocationListener;
  CompassSettings fragmentCompassSettings;
  private GoogleApiClient googleApiClient;
  private LatLng beforeDragPosition;
  private LatLng lastAddedTargetMarkerPosition;
  private GoogleApiClient.ConnectionCallbacks mGoogleApiClientConnectionCallbacks;
  private boolean compassCalibrationAlertShown;
  private Location location;
  private boolean markerDragging = false;
  private Bitmap mapboxMapBitmap;
  private boolean cameraPositionIsAdjusted = false;
  private boolean hardwareVersionReceived;
  private boolean firmwareVersionReceived;
  private boolean firmwareUpdateChecked;
  private boolean hasAvailableFirmwares;
  private boolean audioFirmwareUpdateChecked;
  public boolean hasAudioFirmwares;
  TextView textCurrentDistance;
  TextView textCurrentElevation;
  TextView textCurrentWindage;
  TextView textWindSpeed;
  TextView textWindAzimuth;
  TextView textTargetDistance;
  TextView textTargetElevation;
  TextView textTargetWindage;
  TextView textAtmospherePressure;
  TextView textAtmosphereTemperature;
  TextView textAtmosphereHumidity;
  TextView textAtmospherePressureUnit;
  TextView tvTitlePressure;
  TextView tvTitleTemperature;
  TextView tvCorrectionsWindageClicksValueNew;
  TextView tvCorrectionsWindageClicksValueOld;
  TextView tvCorrectionsElevationClicksValueNew;
  TextView tvCorrectionsElevationClicksValueOld;
  TextView tvCorrectionsWindageMeasureUnit;
  TextView tvCorrectionsElevationMeasureUnit;
  TextView tvCorrectionsElevationValueOld;
  TextView tvCorrectionsElevationValueNew;
  TextView tvCorrectionsWindageValueOld;
  TextView tvCorrectionsWindageValueNew;
  TextView tvCorrectionsTargetAzimuth;
  TextView tvPressureChange;
  TextView tvTemperatureChange;
  TextView tvHumidityChange;
  TextView tvCurrentWindSpeed;
  TextView tvCurrentWindSpeedMax;
  TextView tvCurrentWindSpeedMin;
  TextView tvCurrentWindDirection;
  TextView tvEffectiveWindSpeed;
  TextView tvEffectiveWindDirection;
  ImageView imgvPressureChange;
  ImageView imgvTemperatureChange;
  ImageView imgvHumidityChange;
  ImageView imgvCorrectionsWindageDirection;
  ImageView imgvCorrectionsElevationDirection;
  ImageView imgvCurrentWindSpeedMaxChange;
  ImageView imgvCurrentWindSpeedMinChange;
  ChartsParameterSettings fragmentChartsParameterSettings;
  ChartsMeasureUnitSettings fragmentChartsMeasureUnitSettings;
  TemperatureMeasureTimerSettings fragmentTemperatureMeasureTimerSettings;
  Parameters fragmentParameters;
  FragmentTransaction fragmentTransaction;
  ImageView imageHorizontalCorrection;
  ImageView verticalCorrection;
  ImageView ledIcon;
  ImageView calibrationIcon;
  ImageView doorIcon;
  ImageView rfIcon;
  ImageView fanIcon;
  BatteryView batteryView;
  TextView batteryLevelTextView;
  BadgeView notificationView;
  TextView navigationTargetDistance;
  TextView navigationTargetAzimuth;
  //compas
  ImageView compasArrow;
  int compasRotate;
  TurretScaleView turretScaleView;
  TextView textChargeLevel;
  SettingsMeteostation fragmentSettingsMeteostation;
  TelemetryRadioChannelSettings fragmentTelemetryRadioChannelSettings;
  MeteostationCharts fragmentMeteostationCharts;
  MeteostationDeviceInfo fragmentMeteostationDeviceInfo;
  MeteostationLocalizationMenu fragmentMeteostationLocalizationMenu;
  MeteostationLocalizationSettings fragmentMeteostationLocalizationSettings;
  MeteostationFrequencyOffsetSettings fragmentMeteostationFrequencyOffsetSettings;
  DrawCompas drawCompas;
  public boolean firmwareTransmissionExecuting;
  ArrayList<Fragment> parametersFragmentList;
  boolean enteringMapType;
  boolean enteringHeader;
  PickerMenu pickerMenu;
  MeteostationMenu meteostationPanel;
  FloatingActionButton mapCenter;
  FloatingActionButton mapZoomOut;
  FloatingActionButton mapToggleLayers;
  TextView textCurrentWeapon;
  TextView textCurrentBullet;
  TextView textCurrentRangefinder;
  Button scanRange;
  Polyline mPolyline;
  boolean rangefinderDistanceResult;
  DatabaseControllerRunnable databaseControllerRunnable;
  DialogMapType enterMapTypeDialog;
  final String TAB0_TAG;
  final String TAB1_TAG;
  final String TAB3_TAG;
  final String TABCOMB_TAG;
  int updateDataSavedProgress;
  String updateDataFragmentTitle;
  String updateDataFragmentTag;
  ObjectAnimator animator;
  VampireMilDot milDot;
  // Angle display
  ImageView frameOrientationDirection;
  DisplayOrientationHorizontal displayOrientationHorizontal;
  DisplayOrientationAngle displayOrientationAngle;
  RSSIView rssiView;
  TextView textMilDotTargetElevation;
  TextView textMilDotTargetWindage;
  TextView rfTextView;
  TextView textOrientationPitch;
  TextView textOrientationRoll;
  TextView textOrientationHeading;
  ChargeView chargeView;
  TextView tvTitleCurrentWindDirection;
  TextView tvTitleEffectiveWindDirection;
  TextView tvTitleEffectiveWindSpeed;
  TextView textCompasAzimuth;
  SensorManager sensorManager;
  boolean ack;
  boolean cwFlag = false;
  boolean milFlag = true;
  Bitmap bitmap;
  RssiThread rssiThread;
  private HashMap<LatLng, TargetMarker> targetMarkers;
  private TargetMarker draggedTargetMarker;
  View.OnClickListener windmasterListener;
  View.OnClickListener scanListener;
  TabHost.OnTabChangeListener tabChangeListener;
  View.OnTouchListener mapOnTouchListener;
  MapboxMap.OnInfoWindowCloseListener mOnInfoWindowCloseListener;
  MapboxMap.OnMarkerClickListener markerOnClickListener;
  MapboxMap.OnMapLongClickListener mapLongClickListener;
  View.OnClickListener mapBtnClickListener;

  /**
   * This worker thread polls the Bluetooth LE service for signal strength until it is stopped.
   * Every exit from the loop ends the thread for good, because a Thread object cannot be started
   * again. A new RssiThread is needed to resume polling.
   */
  class RssiThread extends Thread
  {
    /**
     * This flag is volatile so a stopThread call from another thread is seen by the running loop.
     * The loop also sets it itself when it hits a null service or is interrupted.
     */
    private volatile boolean stopped = false;

    public void run()
    {
      while (true)
      {
        try
        {
          if (!stopped)
          {
            // One RSSI read is requested per second for as long as the thread runs. The loop has
            // no count limit and ends only through stopThread, a null service or an interrupt.
            mBluetoothLeService.readRssi();
            // The sleep comes after the read, so the first read happens at once when the thread
            // starts.
            Thread.sleep(1000);
          } else break;
        } catch (NullPointerException | InterruptedException e)
        {
          // Both a null mBluetoothLeService and an interrupt during the sleep end the loop. The
          // stop flag is set here and the next pass breaks, so the RSSI polling never resumes on
          // its own.
          stopped = true;
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    /**
     * This call only sets the flag. The loop notices it on its next pass, which can be up to one
     * second later if it is sleeping. Calling it more than once has no further effect.
     */
    public void stopThread()
    {
      stopped = true;
    }
  }

    // Measurement bar controllers
    public static ControllerModel cmHumidity;

    /*
     * Windmaster specific controls
     */
    private WindRoseControl mWindRoseControl;

    /*
     * Map related controls
     */
    FloatingActionButton mapZoomIn;

    // Helpers
    Corrections mCorrections;

    // scan button animation
    BlinkButton buttonBlinkThread;

    /*
     * Corrections fragment TextViews
     */
    TextView tvCorrectionsTargetDistance;
    // TextViews and ImageViews under meteostation layout
    TextView tvTitleCurrentWindSpeed;

    /*
     * Constructor
     */
    public MainActivity() {
        TAB0_TAG = "tag0";
        TAB1_TAG = "tag1";
        TAB3_TAG = "tag3";
        TABCOMB_TAG = "tagcomb";
        showConnLostDialog = true;

        // Code to manage Service lifecycle.
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName,
                                           IBinder service) {
                // The binder is cast to the local binder type, so this connection works only with
                // an in-process service.
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                        .getService();
                // The activity and the characteristics are handed over before initialize and
                // connect, so callbacks arising from the connection can already reach them.
                mBluetoothLeService.setMainActivity(activity);
                mBluetoothLeService.setVampireCharacteristics(vampireCharacteristics);
                // If Bluetooth cannot be initialized the activity is finished, but the connect
                // call below still runs in the same pass.
                if (!mBluetoothLeService.initialize()) {
                    Log.d("myLogs", "Unable to initialize Bluetooth");
                    finish();
                }
                // Automatically connects to the device upon successful start-up initialization.
                mBluetoothLeService.connect(mDeviceAddress);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // After this point any use of the service must expect null; the field is volatile
                // so that other threads see the cleared reference.
                mBluetoothLeService = null;
            }
        };

        // GoogleAPIClient connection to retrieve
        // latest location fix
        mGoogleApiClientConnectionCallbacks =
                new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle connectionHint) {
                // Solo and ST devices do without the phone location, so no fix is read and no
                // updates are started for them.
                if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                    instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                    instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                    instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                    instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                    return;
                }

                // Either fine or coarse permission is enough; the fused provider is queried only
                // when at least one of them is granted.
                if (ActivityCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                                MainActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The last known fix may be null on a fresh start; location updates are then still
                // started, so the listener below supplies the first fix.
                location = LocationServices.FusedLocationApi.getLastLocation(
                        googleApiClient);
                if (location != null) {
                    instance.setLastLocation(location);
                    // The compass settings fragment gets the fix only while it is attached;
                    // otherwise it would touch views that do not exist.
                    if(fragmentCompassSettings != null && fragmentCompassSettings.isAdded()) {
                        fragmentCompassSettings.setLocation(location);
                    }
                }
                // This is reached only after the device-type and permission checks pass, so
                // updates never run without permission.
                startLocationUpdates();
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };

        mLocationListener
                = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A null fix is ignored, so the last stored location stays in place.
                if (location != null) {
                    instance.setLastLocation(location);
                    if(fragmentCompassSettings != null && fragmentCompassSettings.isAdded()) {
                        fragmentCompassSettings.setLocation(location);
                    }
                }
            }
        };

        /*
         * Sensor interface to get the smartphone azimuth
         */
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Mirror orientation value on the circle
                float orientationValue = 360.0f -
                        event.values[0];

                // The declination correction can push the value out of range, so it is wrapped
                // back into 0..359 only on this path. For example, 10 minus a declination of 12
                // gives -2, which becomes 358.
                if (instance.getTrueNorthEnabled()) {
                    orientationValue -= instance.getMagneticDeclination();
                    if (orientationValue < 0) {
                        orientationValue += 360;
                    }
                    // A value above 359 here can only be 360 or slightly more, so the modulo folds
                    // it to 0 or just above.
                    if (orientationValue > 359) {
                        orientationValue %= 360;
                    }
                }
                instance.setSmartphoneAzimuth(orientationValue);
                // The wind rose reads the azimuth just stored, so the store must come first.
                mWindRoseControl.onSmartphoneRotated();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };

        // UI thread handler
        handler = new Handler() {
            // These fields live in the handler, so their state persists across messages and is
            // shared by every sender.
            int turretAngle = 0;
            boolean mIncrement = true;
            boolean gray = true;

            @Override
            public void handleMessage(Message msg) {
                // Message 0 toggles the scan button between two background shades on each call,
                // which produces the blinking.
                if (msg.what == 0) {
                    scanRange.setBackgroundColor(getResources().getColor(gray ? R.color.display_view_background_light : R.color.display_view_background));
                    gray = !gray;
                } else if (msg.what == 1) {
                    scanRange.setBackgroundColor(getResources().getColor(R.color.display_view_background));
                    scanRange.setEnabled(true);
                } else if (msg.what == 2) {

                } else if (msg.what == 3) {
                    // Each message 3 counts one more updated characteristic out of 71. For
                    // example, the 35th message gives round(35 / 71 * 100) = 49 percent.
                    int curProgress = Math.round(((float) ++updatedCharacteristicsCount / 71) * 100);
                    // The progress is stored as well as shown, so a progress fragment that opens
                    // later can pick it up.
                    updateDataSavedProgress = curProgress;
                    if (updateDataFragment != null) {
                        updateDataFragment.setValue(curProgress);
                    }
                } else if (msg.what == 4) {

                    // Message 4 reverses the sweep direction at plus or minus 25; the angle itself
                    // is not changed here.
                    if (turretAngle >= 25) {
                        mIncrement = false;
                    }
                    if (turretAngle <= -25) {
                        mIncrement = true;
                    }
                }
            }
        };

        /*
         * Onclick listener for the meteostation main screen
         */
        windmasterListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("myLogs", "Windmaster main screen click");

                    // A fresh charts fragment is built on every click, before the switch, even for
                    // the wind direction tiles that do not show it.
                    fragmentMeteostationCharts = new MeteostationCharts();
                    fragmentMeteostationCharts.setParentTitle(getString(R.string.meteostation_charts_back_title));
                    fragmentMeteostationCharts.setDatabaseController(databaseControllerRunnable);

                    switch(v.getId()) {
                        case R.id.layoutPressure: {
                            // The chart index follows the tapped tile: 1 is temperature, 2 is
                            // pressure and 3 is humidity.
                            activity.showMeteostationChartsFragment(GRAPH_PRESSURE);
                            break;
                        }

                        case R.id.layoutTemperature: {
                            activity.showMeteostationChartsFragment(GRAPH_TEMPERATURE);
                            break;
                        }

                        case R.id.layoutHumidity: {
                            activity.showMeteostationChartsFragment(GRAPH_HUMIDITY);
                            break;
                        }

                        // Both wind direction tiles share one handler, which flips the unit
                        // between degrees and hours.
                        case R.id.layoutCurWindDirection:
                        case R.id.layoutEffWindDirection: {

                            // Toggle between degrees and hours
                            String windDirectionLocalizationString = instance.getWindDirectionLocalizationString();

                            // The unit is matched against the localized resource strings, so a
                            // value equal to neither leaves the setting unchanged.
                            if (windDirectionLocalizationString.equals(getString(R.string.localization_wind_direction_array_degrees))) {
                                instance.setLocalizationWindDirection(1);
                            } else if (windDirectionLocalizationString.equals(getString(R.string.localization_wind_direction_array_hours))) {
                                instance.setLocalizationWindDirection(0);
                            }

                            // The broadcast makes the receiver below refresh every wind direction
                            // label in the new unit.
                            broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_WIND_DIRECTION_CHANGED");
                            break;
                        }
                    }
                }
            };

        /*
         * Onclick listener for scanning range button
         */
        scanListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A shot is written only when a device is present, which prevents a write
                        // through a missing service.
                        if (noDevice == false) {
                            int switch_flag = 1;
                            Log.d("myLogs", "Write scan characteristic");
                            // The shot value is a single byte; with the flag fixed at 1 it is
                            // always 1.
                            vampireCharacteristics.rangefinderShot.setValue(new byte[]{switch_flag != 0 ? (byte) 1 : (byte) 0});

                            // The repeated-write variant is used for the shot characteristic.
                            mBluetoothLeService.writeRepeatedCharacteristic(
                                    vampireCharacteristics.rangefinderShot);

                            // The scan button stays disabled until message 1 arrives, so no second
                            // shot can be fired during the blink.
                            buttonBlinkThread = new BlinkButton();
                            buttonBlinkThread.start();
                            scanRange.setEnabled(false);
                        }
                    }
                };

        tabChangeListener =
                new TabHost.OnTabChangeListener() {

                    @Override
                    public void onTabChanged(String tabId) {
                        // Tabs 1 and 3 keep the screen on and the combined tab clears the flag;
                        // tab 0 leaves the flag as it is.
                        if (TAB1_TAG.equals(tabId)) {
                            // Prevent screen from dark
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            /*
                             * Corrections view for Vampire Solo and ST devices
                             */
                            if(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                               instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                               instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                               instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                               instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                                // The corrections view is built once, on the first visit to tab 1,
                                // and reused after that. It exists only for Solo and ST devices,
                                // so later code must allow for null.
                                if(mCorrections == null) {

                                    ImageView hBarBackground = (ImageView)findViewById(R.id.hScaleBarBackground);
                                    ImageView hBar = (ImageView)findViewById(R.id.hScaleBar);
                                    ImageView hBarPointer = (ImageView)findViewById(R.id.hScaleBarPointer);
                                    ImageView vBarBackground = (ImageView)findViewById(R.id.vScaleBarBackground);
                                    ImageView vBar = (ImageView)findViewById(R.id.vScaleBar);
                                    ImageView vBarPointer = (ImageView)findViewById(R.id.vScaleBarPointer);
                                    ImageView sight = (ImageView)findViewById(R.id.targetPointer);
                                    ImageView sightMain = (ImageView)findViewById(R.id.sight);
                                    ImageButton applyButton = (ImageButton)findViewById(R.id.apply);

                                    TextView elevationOld = (TextView)findViewById(R.id.tvCorrectionsElevationValueOld);
                                    TextView elevationClicksOld = (TextView)findViewById(R.id.tvCorrectionsElevationClicksValueOld);
                                    TextView elevationNew = (TextView)findViewById(R.id.tvCorrectionsElevationValueNew);
                                    TextView elevationClicksNew = (TextView)findViewById(R.id.tvCorrectionsElevationClicksValueNew);
                                    TextView windageOld = (TextView)findViewById(R.id.tvCorrectionsWindageValueOld);
                                    TextView windageClicksOld = (TextView)findViewById(R.id.tvCorrectionsWindageClicksValueOld);
                                    TextView windageNew = (TextView)findViewById(R.id.tvCorrectionsWindageValueNew);
                                    TextView windageClicksNew = (TextView)findViewById(R.id.tvCorrectionsWindageClicksValueNew);

                                    // The views passed in must exist in the current layout; a
                                    // missing ID gives a null argument.
                                    mCorrections = new Corrections(MainActivity.this, instance,
                                            hBarBackground, hBar, hBarPointer, vBarBackground, vBar, vBarPointer, sight, sightMain,
                                            applyButton, elevationOld, elevationClicksOld,
                                            elevationNew, elevationClicksNew, windageOld,
                                            windageClicksOld, windageNew, windageClicksNew);
                                }
                            }

                        } else if (TABCOMB_TAG.equals(tabId)) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        } else if (TAB3_TAG.equals(tabId)) {
                            // Prevent screen from dark
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        }
                    }
                };

        /*
         * Map touchlistener for the drag operation
         */
        mapOnTouchListener =
                new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    // Only down and move events update the dragged marker; up and cancel end the
                    // drag, and other actions fall through.
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                        motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (markerDragging == true) {
                        // Coordinates are capped at the map size so that a drag past the right or
                        // bottom edge stays on the map. Negative values are not limited.
                        updateDraggedMarker(Math.min(Math.round(motionEvent.getX()), mapView.getWidth()),
                                            Math.min(Math.round(motionEvent.getY()), mapView.getHeight()));
                        updateZoomLens(Math.min(Math.round(motionEvent.getX()), mapView.getWidth()),
                                       Math.min(Math.round(motionEvent.getY()), mapView.getHeight()));

                        // Consuming the event while dragging stops the map from panning under the
                        // finger.
                        return true;
                    }

                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (markerDragging == true) {
                        // The flag is cleared before the marker is placed, so drop handling sees
                        // the drag as finished.
                        markerDragging = false;
                        hideDraggedMarker(Math.min(Math.round(motionEvent.getX()), mapView.getWidth()),
                                          Math.min(Math.round(motionEvent.getY()), mapView.getHeight()));

                        hideZoomLens();

                        return true;
                    }
                }

                } catch(NullPointerException e) {
                    // ignored
                }
                return false;
            }
        };

        /*
         * Resets the marker icon and closes the navigation settings
         * when the info window of a marker is closed
         */
        mOnInfoWindowCloseListener =
                new MapboxMap.OnInfoWindowCloseListener() {
                    @Override
                    public void onInfoWindowClose(Marker marker) {
                        // Closing any info window turns its marker back to grey, whichever marker
                        // was selected.
                        marker.setIcon(getIconWithCircles(false, Color.GRAY));

                        // close marker navigations settings
                        if (marker == mClickedMarker) {
                            RelativeLayout mapMarkerNavigationContainer = findViewById(R.id.layoutNavigationSettings);
                            mapMarkerNavigationContainer.setVisibility(View.GONE);
                            mClickedMarker = null;
                        }

                    }
                };

        // marker click calls when user clicks on them
        markerOnClickListener = new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // polyline marker and dragging are ignored
                if (marker == mMarkerOnPolyline || markerDragging) {
                    return true;
                }

                // A second click on the selected marker returns false straight away, leaving the
                // map's own info window handling in charge and not rebuilding the panel.
                if (!(mClickedMarker != null && mClickedMarker == marker)) {
                    mClickedMarker = marker;
                    mClickedMarker.setIcon(getIconWithCircles(false, Color.RED));
                } else {
                    return false;
                }

                // Designing marker target (reference) setting window
                RelativeLayout mapMarkerNavigationContainer = findViewById(R.id.layoutNavigationSettings);

                TextView navigationSettingsTitle = findViewById(R.id.tvNavigationSettingsTitle);
                LinearLayout navigationSettingsUseButton = findViewById(R.id.layoutNavigationSettingsApply);
                LinearLayout navigationSettingsMoveButton = findViewById(R.id.layoutNavigationSettingsMove);
                LinearLayout navigationSettingsRemoveButton = findViewById(R.id.layoutNavigationSettingsDelete);

                // The marker is looked up by its exact position, so every shown target marker must
                // be in the map under the same coordinates.
                String markerTitle = targetMarkers.get(marker.getPosition()).getHeader();
                navigationSettingsTitle.setText(getString(R.string.map_target_title) + " " + markerTitle);

                String currentDistanceUnit = instance.getDistanceLocalizationString();

                // Without a device location the distance and azimuth show placeholders and are not
                // computed.
                if (originLocation != null) {
                    float d = getDistanceUsingLatLngPoints(originLocation.getLatitude(),
                            marker.getPosition().getLatitude(),
                            originLocation.getLongitude(),
                            marker.getPosition().getLongitude());

                    int az = getAzimuthUsingCoordinates(originLocation.getLatitude(),
                            marker.getPosition().getLatitude(),
                            originLocation.getLongitude(),
                            marker.getPosition().getLongitude());

                    // The distance is converted to the chosen unit and rounded to a whole number
                    // for display.
                    tvNavigationSettingsDistance
                            .setText(Math.round(instance.toLocalizedDistance(d)) + " " + currentDistanceUnit);
                    tvNavigationSettingsAzimuth.setText(az + "\u00B0");
                } else {
                    tvNavigationSettingsDistance.setText("-- " + currentDistanceUnit);
                    tvNavigationSettingsAzimuth.setText("-- \u00B0");
                }

                // The listeners are set again on every click, replacing earlier ones, so each acts
                // on the marker that is selected now.
                navigationSettingsTitle.setOnClickListener((View view) -> {
                    requestTargetMarkerHeader(mClickedMarker);
                });

                navigationSettingsUseButton.setOnClickListener((View view) -> {
                    // Check originLocation!
                    if (originLocation == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.map_target_apply_failure),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // setting
                    int az = getAzimuthUsingCoordinates(originLocation.getLatitude(),
                            mClickedMarker.getPosition().getLatitude(),
                            originLocation.getLongitude(),
                            mClickedMarker.getPosition().getLongitude());

                    float d = getDistanceUsingLatLngPoints(originLocation.getLatitude(),
                            mClickedMarker.getPosition().getLatitude(),
                            originLocation.getLongitude(),
                            mClickedMarker.getPosition().getLongitude());

                    // The heading and distance are stored in the instance first, then written to
                    // the device from the stored values.
                    instance.setHeading(az);
                    // The computed distance is converted with fromLocalizedDistance, and the write
                    // below converts it back with toLocalizedDistance.
                    instance.setTargetDistance(instance.fromLocalizedDistance(d));

                    // write changes
                    writeRangeTargetAzimuth(instance.getHeading());

                    writeTargetDistance(
                            instance.toLocalizedDistance(
                                    instance.getTargetDistance()));
                });

                navigationSettingsMoveButton.setOnClickListener((View view) -> {
                    // Check out of bounds
                    LatLngBounds bounds = mapBoxMap.getProjection().getVisibleRegion().latLngBounds;
                    if (!bounds.contains(mClickedMarker.getPosition())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.map_target_move_failure),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Long clicks are turned off during a move so that no new marker appears while
                    // the user drags.
                    mapBoxMap.removeOnMapLongClickListener(mapLongClickListener);

                    // The marker is kept as the dragging marker while being removed from the map;
                    // it is drawn again when it is dropped.
                    mDraggingMarker = mClickedMarker;
                    mClickedMarker.setIcon(getIconFromDrawable(R.drawable.transparent_marker));
                    mClickedMarker.remove();

                    // Invoke zoom lens with a delay
                    mapView.postDelayed(() -> showZoomLens(), 150);
                });

                navigationSettingsRemoveButton.setOnClickListener((View view) -> {
                    // The database row is deleted before the map entry, both keyed by position.
                    // The position must be read before the marker is removed.
                    deleteTargetMarkerFromDb(mClickedMarker.getPosition());
                    targetMarkers.remove(mClickedMarker.getPosition());
                    mClickedMarker.remove();
                    mapMarkerNavigationContainer.setVisibility(View.GONE);
                });

                // Set the view visible after setting all parameters
                mapMarkerNavigationContainer.setVisibility(View.VISIBLE);

                // Returning false lets the map also run its default click handling.
                return false;
            }
        };

        // Long click adds a target marker with the first free number as its header
        mapLongClickListener =
                new MapboxMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng point) {

                        // Long clicks during a drag are ignored so that no marker is added
                        // mid-drag.
                        if(markerDragging == true) {
                            return;
                        }
                        // The position is kept for the add step, which takes only the header.
                        lastAddedTargetMarkerPosition = point;
                        // Headers start at 1 and take the lowest free number. For example, with 1,
                        // 2 and 4 in use the new marker gets 3.
                        int index = 1;
                        while (true) {
                            String num = String.valueOf(index);
                            if (checkTargetMarkerHeaderForDuplicate(num)) {
                                index++;
                            } else {
                                addTargetMarkerToMap(num);
                                break;
                            }
                        }
                    }
                };

        /*
         * Button listeners for the controls on the right
         * All these buttons controls the map
         */
        mapBtnClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check out of null for the MapBox
                        if(mapBoxMap == null) {
                            return;
                        }
                        // A marker picked for moving but not yet given its zoom lens blocks the
                        // buttons, as does an active drag, so the camera does not shift under the
                        // marker.
                        if((mDraggingMarker != null) && (mZoomLensMarker == null)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.map_button_operation_failure), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(markerDragging == true) {
                            Toast.makeText(getApplicationContext(), getString(R.string.map_button_operation_failure), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(v == mapZoomIn) {
                            mapBoxMap.animateCamera(CameraUpdateFactory.zoomIn());
                        } else if(v == mapZoomOut) {
                            mapBoxMap.animateCamera(CameraUpdateFactory.zoomOut());
                        } else if(v == mapCenter) {
                            LatLng latLng = null;
                            // Default position when the location is unknown
                            if(originLocation == null) {
                                // This fixed position is used for centering when no device
                                // location is known.
                                latLng = new LatLng(55.75579833984375, 37.6172981262207);
                            } else {
                                latLng = new LatLng(originLocation.getLatitude(),
                                        originLocation.getLongitude());
                            }
                            // Centering also resets the bearing to north.
                            CameraPosition position = new CameraPosition.Builder()
                                    .target(latLng)
                                    .bearing(0)
                                    .build();

                            mapBoxMap.animateCamera(CameraUpdateFactory
                                    .newCameraPosition(position), 1000);
                        } else if(v == mapToggleLayers) {
                            // The map type dialog opens only if it is not already being entered,
                            // which prevents stacked dialogs.
                            if(enteringMapType == false) {
                                requestMapTypeDialog();
                            }
                        }
                    }
                };

        /*
         * Handlers that listens for incoming data
         */
        mGattUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    Log.d("myLogs", "Connected to device");
                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    Log.d("myLogs", "Disconnected form device");
                    // On disconnect the service is closed and the activity ends, so every later
                    // event needs a new connection.
                    mBluetoothLeService.close();
                    closeUpdateDataFragment();
                    finish();
                } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                    String uuid = intent.getStringExtra("com.example.bluetooth.le.EXTRA_UUID");
                    // Only characters 4 to 8 of the UUID are kept and uppercased; the parser uses
                    // this short form for both the service and the characteristic. A string
                    // shorter than 8 characters would throw here.
                    uuid = uuid.substring(4, 8);
                    uuid = uuid.toUpperCase();
                    String serviceUUID = intent.getStringExtra("com.example.bluetooth.le.EXTRA_SERVICE_UUID");
                    serviceUUID = serviceUUID.substring(4, 8);
                    serviceUUID = serviceUUID.toUpperCase();
                    byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    vampireCharacteristics.analyzeAvailableData(serviceUUID, uuid, data);

                } else if ("com.example.bluetooth.le.ACTION_START_READING_COMPLETED".equals(action)) {
                    Log.d("myLogs", "Start reading completed");
                    closeUpdateDataFragment();
                } else if ("com.example.bluetooth.le.ACTION_GATT_RSSI_LEVEL".equals(action)) {

                    int rssi = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
                    Log.d("myLogs", "get Rssi level: " + rssi);
                    // Signal strength is shown only on Windmaster devices.
                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {

                        rssiView.setRSSILevel(rssi);

                    }

                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                    if (isNetworkAvailable()) {
                        // When the network returns, the standard firmware check takes priority;
                        // the audio check runs only if the standard one is done or its version has
                        // not arrived.
                        if (!firmwareUpdateChecked && firmwareVersionReceived) {
                            checkStdFwUpdate();
                        } else if (!audioFirmwareUpdateChecked && hardwareVersionReceived) {
                            checkSndFwUpdate();
                        }

                        Log.d("myLogs", "Internet connection is available");
                    } else {
                        Log.d("myLogs", "Internet connection is not available");
                    }
                } else if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                    // Windmaster devices do not use the location plugin, so provider changes are
                    // ignored for them.
                    if(instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                       instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                       instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        return;
                    }

                    LocationManager locationManager = (LocationManager)
                                 getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                    boolean state = locationManager.isProviderEnabled(
                                               LocationManager.GPS_PROVIDER);
                    // The plugin is enabled when GPS turns on; turning GPS off does nothing here.
                    if(state) {
                        enableLocationPlugin();
                    }
                } else if ("com.teltelin.vampire.vampire.MODEL_NUMBER_CHANGED".equals(action)) {
                    Log.d("myLogs", "receiver MODEL_NUMBER_CHANGED");

                    // The model number suffix matters only for ST devices.
                    if (instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                        instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) {
                        return;
                    }
                    String name = instance.getModelNumber();
                    int len = name.length();

                    // Only the last three characters of the model number are read. An underscore
                    // first applies the mil flag, and a '1' second sets the clockwise flag.
                    // Shorter names are skipped.
                    if(len >= 3) {
                        name = name.substring(len - 3, len);
                        Log.d("myLogs", name);
                        if(name.charAt(0) == '_') {
                            turretScaleView.setMilFlag(milFlag);
                        }

                        boolean cwFlag = name.charAt(1) == '1';

                        turretScaleView.setCwFlag(cwFlag);
                    }

                } else if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    textCurrentWeapon.setText(instance.getWeaponList().get(instance.getCurrentGun()).getName());
                } else if ("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED".equals(action)) {
                    // Clearing the blocking flags marks the pending write as confirmed by the
                    // device.
                    weaponCurentBulletBlocking = false;
                    textCurrentBullet.setText(instance.getCurrentBulletName(instance.getCurrentGun()));
                } else if ("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED".equals(action)) {
                    weaponBlocking = false;
                    int gunId = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID",-1);
                    // The label changes only if the renamed weapon is the current one. A missing
                    // extra gives -1, which matches no gun.
                    if (instance.getCurrentGun() == gunId) {
                        textCurrentWeapon.setText(instance.getWeaponName(gunId));
                    }

                } else if ("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED".equals(action)) {
                    bulletNameBlocking = false;
                    int gunId = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID",-1);
                    int bulletId = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_ID", -1);
                    // A bullet rename shows only when both the gun and the bullet are the current
                    // ones.
                    if (instance.getCurrentGun() == gunId &&
                        instance.getCurrentBullet(gunId) == bulletId) {
                        textCurrentBullet.setText(instance.getBulletName(gunId, bulletId));
                    }
                } else if ("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED".equals(action)) {
                    bulletStatisticsBlocking = false;
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED".equals(action)) {
                     updateTargetElevationClicks();
                     turretScaleView.setTargetPosition(instance.getClicksTarget());
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_H_VALUE_CHANGED".equals(action)) {
                     updateTargetWindageClicks();
                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED".equals(action)) {
                     String formattedTemperatureString;
                     String temperatureUnit = instance.getTemperatureLocalizationString();

                     float temperatureValue = instance.toLocalizedTemperature(
                                                         instance.getTemperature() );
                     // Solo and ST devices show whole numbers and feed the measurement bar; other
                     // devices show one decimal with a change arrow.
                     if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) {

                         // Round temperature value for minimalistic display
                         int temp = Math.round(temperatureValue);

                         formattedTemperatureString = temp + temperatureUnit;

                         textAtmosphereTemperature.setText(formattedTemperatureString);

                         // The bar's range is set once, from the first value in the current unit;
                         // later readings only move the value. The range is Celsius -40..80 or
                         // Fahrenheit -40..176.
                         if(!isTemperatureCMSet) {
                             isTemperatureCMSet = true;

                             if(temperatureUnit.equals(getString(R.string.localization_temperature_array_сelsius))) {
                                 cmTemperature.setMainParameters(
                                                  temperatureValue,
                                                 -40.0f,
                                                 80.0f,
                                                 1.0f,
                                                 getString(R.string.label_temperature) +
                                                 ", " + temperatureUnit);

                             } else if(temperatureUnit.equals(getString(R.string.localization_temperature_array_fahrenheit))){
                                 cmTemperature.setMainParameters(
                                                  temperatureValue,
                                                 -40.0f,
                                                 176.0f,
                                                 1.0f,
                                                  getString(R.string.label_temperature) +
                                                  ", " + temperatureUnit);
                             }

                         } else {
                             cmTemperature.updateCurrentValue(temperatureValue);
                         }

                     } else {

                         tvTitleTemperature.setText(getString(R.string.meteostation_new_title_temperature) + ", " + temperatureUnit);

                         // The change is taken against the text shown now, so the value must be
                         // updated after this step. Empty text or "--" counts as a start from
                         // zero.
                         String temperatureText = textAtmosphereTemperature.getText().toString();
                         float change;
                         if (temperatureText.length() == 0 || temperatureText.equals("--")) {
                             change = temperatureValue;
                         } else {
                             // The shown text must parse as a float; the formatter output is
                             // assumed to be parseable.
                             change = temperatureValue - Float.parseFloat(textAtmosphereTemperature.getText().toString());
                         }

                         // The change is rounded to one decimal so that tiny drifts show as zero
                         // with no arrow. For example, 0.04 becomes 0.0.
                         change = Math.round(change * 10f) / 10f;
                         tvTemperatureChange.setText(instance.formatter.format(Math.abs(change)));

                         if (change > 0) {
                             imgvTemperatureChange.setImageResource(R.drawable.up_arrow_gray);
                         } else if (change == 0) {
                             // Resource 0 clears the image when nothing changed.
                             imgvTemperatureChange.setImageResource(0);
                         } else {
                             imgvTemperatureChange.setImageResource(R.drawable.down_arrow_gray);
                         }

                         formattedTemperatureString = instance.formatter.format(temperatureValue);
                         textAtmosphereTemperature.setText(formattedTemperatureString);

                     }

                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_PRESSURE_CHANGED".equals(action)) {
                     String pressureUnit;
                     String formattedPressure;

                     pressureUnit = instance.getPressureLocalizationString();
                     float pressureValue = instance.toLocalizedPressure(
                                                         instance.getPressure() );
                     if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {

                         int temp = Math.round(pressureValue);

                         textAtmospherePressure.setText(String.valueOf(temp));

                         if(!isPressureCMSet) {
                             isPressureCMSet = true;

                             // The pressure bar spans 500..900 for mmHg and 667..1199 for hPa or
                             // mbar; another unit string leaves the bar unconfigured while the
                             // flag is still set.
                             if(pressureUnit.equals(getString(R.string.localization_atmosphere_array_mm_hg))) {
                                 cmPressure.setMainParameters(
                                         pressureValue,
                                         500.0f,
                                         900.0f,
                                         1.0f,
                                         getString(R.string.label_pressure) +
                                         ", " + pressureUnit);

                             } else if(pressureUnit.equals(getString(R.string.localization_atmosphere_array_hpa)) ||
                                       pressureUnit.equals(getString(R.string.localization_atmosphere_array_mbar))) {
                                 cmPressure.setMainParameters(
                                         pressureValue,
                                         667.0f,
                                         1199.0f,
                                         1.0f,
                                         getString(R.string.label_pressure) +
                                         ", " + pressureUnit);
                             }
                         } else {
                             cmPressure.updateCurrentValue(pressureValue);
                         }

                     } else {

                         tvTitlePressure.setText(getString(R.string.meteostation_new_title_pressure) + ", " + pressureUnit);

                         String pressureText = textAtmospherePressure.getText().toString();
                         float change;
                         // Here only empty text counts as a start from zero; "--" would fail the
                         // parse.
                         if (pressureText.length() == 0) {
                             change = pressureValue;
                         } else {
                             change = pressureValue - Float.parseFloat(textAtmospherePressure.getText().toString());
                         }

                         change = Math.round(change * 10f) / 10f;
                         tvPressureChange.setText(instance.formatter.format(Math.abs(change)));

                         if (change > 0) {
                             imgvPressureChange.setImageResource(R.drawable.up_arrow_gray);
                         } else if (change == 0) {
                             imgvPressureChange.setImageResource(0);
                         } else {
                             imgvPressureChange.setImageResource(R.drawable.down_arrow_gray);
                         }

                         formattedPressure = instance.formatter.format(pressureValue);
                         textAtmospherePressure.setText(formattedPressure);

                     }

                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_HUMIDITY_CHANGED".equals(action)) {
                    // Humidity is shown in percent with no unit conversion.
                    float humidityValue = instance.getHumidity();

                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) {

                        int temp = Math.round(humidityValue);

                        textAtmosphereHumidity.setText(temp + "%");

                        if(!isHumidityCMSet) {
                            isHumidityCMSet = true;
                            cmHumidity.setMainParameters(instance.getHumidity(),
                                                         0.0f,
                                                         100.0f,
                                                         1.0f,
                                                         getString(R.string.label_humidity) +
                                                         ", " + "%");
                        } else {
                            cmHumidity.updateCurrentValue(instance.getHumidity());
                        }
                    } else {

                        String humidityText = textAtmosphereHumidity.getText().toString();
                        float change;
                        if (humidityText.length() == 0) {
                            change = humidityValue;
                        } else {
                            change = humidityValue - Float.parseFloat(textAtmosphereHumidity.getText().toString());
                        }

                        change = Math.round(change * 10f) / 10f;
                        tvHumidityChange.setText(instance.formatter.format(Math.abs(change)));

                        if (change > 0) {
                            imgvHumidityChange.setImageResource(R.drawable.up_arrow_gray);
                        } else if (change == 0) {
                            imgvHumidityChange.setImageResource(0);
                        } else {
                            imgvHumidityChange.setImageResource(R.drawable.down_arrow_gray);
                        }

                        // The Windmaster humidity is shown as a whole number, so the next change
                        // is measured against the rounded value.
                        textAtmosphereHumidity.setText(String.valueOf(Math.round(humidityValue)));

                    }

                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_AUTO_CHANGED".equals(action)) {

                    cmTemperature.updateAutoModeEnabled(instance.getTemperatureAuto());
                    cmPressure.updateAutoModeEnabled(instance.getPressureAuto());
                    cmHumidity.updateAutoModeEnabled(instance.getHumidityAuto());

                } else if ("com.teltelin.vampire.vampire.WIND_SPEED_CHANGED".equals(action)) {
                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) {

                        String formattedWindSpeed = instance.formatter.format(
                                                            instance.toLocalizedWindSpeed(
                                                            instance.getWindSpeed()));
                        textWindSpeed.setText(formattedWindSpeed);

                        String windSpeedUnit = instance.getWindSpeedLocalizationString();

                        if(!isWindSpeedCMSet) {
                            isWindSpeedCMSet = true;

                            // The wind bar ranges cover the same top speed in each unit: 30 m/s,
                            // 98.4 ft/s, 108 km/h, 67.1 mph, with steps of 0.1.
                            if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_m_s))) {
                                // The value is formatted and parsed back, so the bar starts at the
                                // displayed precision.
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                                                instance.toLocalizedWindSpeed(
                                                                instance.getWindSpeed()))),
                                                                0.0f,
                                                                30.0f,
                                                                0.1f,
                                                                windSpeedUnit);

                            } else if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_ft_s))) {
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                              instance.toLocalizedWindSpeed(
                                              instance.getWindSpeed()))),
                                              0.0f,
                                              98.4f,
                                              0.1f,
                                              windSpeedUnit);
                            } else if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_km_h))) {
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                              instance.toLocalizedWindSpeed(
                                              instance.getWindSpeed()))),
                                              0.0f,
                                              108.0f,
                                              0.1f,
                                              windSpeedUnit);
                            } else if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_mph_short))) {
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                              instance.toLocalizedWindSpeed(
                                              instance.getWindSpeed()))),
                                              0.0f,
                                              67.1f,
                                              0.1f,
                                              windSpeedUnit);
                            }
                        } else {
                            cmWindSpeed.updateCurrentValue(instance.toLocalizedWindSpeed(instance.getWindSpeed()));
                        }

                    } else {

                        String windSpeedUnit = instance.getWindSpeedLocalizationString();

                        tvTitleCurrentWindSpeed.setText(getString(R.string.meteostation_new_title_current_wind_speed) + ", " + windSpeedUnit);

                        float windSpeedValue = instance.toLocalizedWindSpeed(instance.getWindSpeed());
                        tvCurrentWindSpeed.setText(instance.formatter.format(windSpeedValue));

                        // Min and max over the last minute
                        ArrayList<Float>  windSpeedList = databaseControllerRunnable.getParameterValues("table_wind_speed_1m");
                        if (windSpeedList.size() == 0) {
                            return;
                        }
                        float maxWindSpeed = Collections.max(windSpeedList);
                        float minWindSpeed = Collections.min(windSpeedList);

                        float maxChange = 0f;
                        float minChange = 0f;

                        if (tvCurrentWindSpeedMax.getText().toString().length() > 0) {
                            // The min and max arrows compare the new extremes with the previously
                            // shown ones, rounded to one decimal.
                            maxChange = Math.round((maxWindSpeed - Float.parseFloat(tvCurrentWindSpeedMax.getText().toString())) * 10f) / 10f;
                        } else {
                            maxChange = Math.round(maxWindSpeed * 10f) / 10f;
                        }
                        tvCurrentWindSpeedMax.setText(instance.formatter.format(maxWindSpeed));

                        if (maxChange > 0) {
                            imgvCurrentWindSpeedMaxChange.setImageResource(R.drawable.up_arrow_gray);
                        } else if (maxChange == 0) {
                            imgvCurrentWindSpeedMaxChange.setImageResource(0);
                        } else {
                            imgvCurrentWindSpeedMaxChange.setImageResource(R.drawable.down_arrow_gray);
                        }

                        if (tvCurrentWindSpeedMin.getText().toString().length() > 0) {
                            minChange = Math.round((minWindSpeed - Float.parseFloat(tvCurrentWindSpeedMin.getText().toString())) * 10f) / 10f;
                        } else {
                            minChange = Math.round(minWindSpeed * 10f) / 10f;
                        }
                        tvCurrentWindSpeedMin.setText(instance.formatter.format(minWindSpeed));

                        if (minChange > 0) {
                            imgvCurrentWindSpeedMinChange.setImageResource(R.drawable.up_arrow_gray);
                        } else if (minChange == 0) {
                            imgvCurrentWindSpeedMinChange.setImageResource(0);
                        } else {
                            imgvCurrentWindSpeedMinChange.setImageResource(R.drawable.down_arrow_gray);
                        }

                    }

                } else if ("com.teltelin.vampire.vampire.WIND_AZIMUTH_CHANGED".equals(action)) {
                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {

                        String windDirectionLocalizationString = instance.getWindDirectionLocalizationString();

                        // For hours there is no unit suffix in the title, because the clock-face
                        // format carries its own meaning.
                        if (windDirectionLocalizationString.equals(getString(R.string.localization_wind_direction_array_degrees))) {
                            tvTitleCurrentWindDirection.setText(getString(R.string.meteostation_new_title_current_wind_direction) + ", " + getString(R.string.localization_wind_direction_array_degrees));
                            tvCurrentWindDirection.setText(String.valueOf(instance.getWindAzimuth()));
                        } else if (windDirectionLocalizationString.equals(getString(R.string.localization_wind_direction_array_hours))) {

                            tvTitleCurrentWindDirection.setText(getString(R.string.meteostation_new_title_current_wind_direction));

                            tvCurrentWindDirection.setText(getAngleClock(instance.getWindAzimuth()));

                        }

                    } else {
                        textWindAzimuth.setText(instance.getWindAzimuth() + "\u00B0");

                        // Non-Windmaster devices also pass the wind azimuth to the third page.
                        m3rdFragment.setWindAngle(instance.getWindAzimuth());
                    }
                } else if ("com.teltelin.vampire.vampire.WIND_AZIMUTH_RELATIVE_CHANGED".equals(action)) {
                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        // The wind rose gets the raw, not the localized, wind speed together with
                        // both azimuths.
                        mWindRoseControl.addWindData(instance.getWindSpeed(), instance.getWindAzimuth(),
                                                     instance.getWindAzimuthRelative());
                    }
                } else if ("com.teltelin.vampire.vampire.RANGEFINDER_CURRENT_PROFILE_CHANGED".equals(action)) {
                    textCurrentRangefinder.setText( instance.getRangefinderProfiles()
                                                             .get(instance.getRangefinderCurrentProfile())
                                                             .getName() );
                } else if ("com.teltelin.vampire.vampire.RANGEFINDER_GET_TARGET_DISTANCE".equals(action)) {
                    textTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                            + " "
                                            + instance.getDistanceLocalizationString());
                    tvCorrectionsTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                    + " "
                                    + instance.getDistanceLocalizationString());

                    // update the value in Measurement Bar
                    cmTargetDistance.updateCurrentValue(Math.round(
                                                            instance.toLocalizedDistance(
                                                            instance.getTargetDistance())));

                    // If picker menu is active update the value of the current distance
                    // and corresponding UI elements
                    if(pickerMenuVisible) {
                        float val = cmTargetDistance.getCurrentValue();
                        pickerMenu.setValue(val);
                        pickerMenu.updateAll();
                    }

                    // A new rangefinder distance may place a target marker on the map.
                    tryToAddTargetMarkerToMap();

                    navigationTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                    + " "
                                    + instance.getDistanceLocalizationString());
                } else if ("com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED".equals(action)) {
                    rangefinderNameBlocking = false;
                    textCurrentRangefinder.setText(instance.getRangefinderProfileName(instance.getRangefinderCurrentProfile()));
                } else if ("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED".equals(action)) {
                    rangefinderPulseBlocking = false;
                } else if ("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED".equals(action)) {
                    rangefinderTargetBlocking = false;
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED".equals(action)) {
                    String distanceUnit = instance.getDistanceLocalizationString();

                    // On a unit change the distance bar is set up again with a range in the new
                    // unit: 10..2500 meters or 11..2734 yards.
                    if(distanceUnit.equals(getString(R.string.localization_distance_array_meters_short))) {
                        cmTargetDistance.setMainParameters(
                                        Math.round(
                                                   instance.toLocalizedDistance(
                                                   instance.getTargetDistance())),
                                        10.0f,
                                        2500.0f,
                                        1.0f,
                                        getString(R.string.label_target_distance) +
                                        ", " + distanceUnit);

                    } else if(distanceUnit.equals(getString(R.string.localization_distance_array_yards_short))) {
                        cmTargetDistance.setMainParameters(
                                        Math.round(
                                                   instance.toLocalizedDistance(
                                                   instance.getTargetDistance())),
                                        11.0f,
                                        2734.0f,
                                        1.0f,
                                        getString(R.string.label_target_distance) +
                                        ", " + distanceUnit);
                    }

                    // An open picker takes its new range from the bar that was just reset, so the
                    // order matters.
                    if(pickerMenuVisible) {
                        String title = getString(R.string.label_target_distance_picker_menu) +
                                       ", " +
                                       instance.getDistanceLocalizationString();
                        float d = cmTargetDistance.getCurrentValue();
                        float minV = cmTargetDistance.getMinValue();
                        float maxV = cmTargetDistance.getMaxValue();
                        float stepV = cmTargetDistance.getStep();
                        pickerMenu.setMainParameters(title, d, minV, maxV, stepV);
                        pickerMenu.updateAll();
                    }

                    // The flag is set so that the next distance event only moves the value.
                    isTargetDistanceCMSet = true;

                    textTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                            + " "
                                            + instance.getDistanceLocalizationString());
                    tvCorrectionsTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                    + " "
                                    + instance.getDistanceLocalizationString());

                    turretScaleView.setCurrentDistance(Math.round(
                                  instance.toLocalizedDistance(instance.getCurrentDistance())));

                    navigationTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                    instance.getTargetDistance()))
                                    + " "
                                    + instance.getDistanceLocalizationString());

                    // The open marker panel shows its distance again in the new unit.
                    if (mClickedMarker != null) {
                        if (originLocation != null) {
                            float d = getDistanceUsingLatLngPoints(originLocation.getLatitude(),
                                    mClickedMarker.getPosition().getLatitude(), originLocation.getLongitude(),
                                    mClickedMarker.getPosition().getLongitude());
                            tvNavigationSettingsDistance
                                    .setText(Math.round(instance.toLocalizedDistance(d)) + " "
                                            + instance.getDistanceLocalizationString());
                        } else {
                            tvNavigationSettingsDistance
                                    .setText("-- " + instance.getDistanceLocalizationString());
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {

                    String temperatureUnit = instance.getTemperatureLocalizationString();

                    // Non-Windmaster devices set up the temperature bar again for the new unit.
                    if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER &&
                        instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_CALYPSO &&
                        instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_FT205) {

                        // This label has a space before the unit, while the regular update writes
                        // the unit with no space.
                        textAtmosphereTemperature.setText(
                                        Math.round(
                                                   instance.toLocalizedTemperature(
                                                   instance.getTemperature()))
                                                   + " "
                                                   + temperatureUnit);

                        if(temperatureUnit.equals(getString(R.string.localization_temperature_array_сelsius))) {
                            cmTemperature.setMainParameters(
                                             instance.toLocalizedTemperature(
                                             instance.getTemperature()),
                                             -40.0f,
                                             80.0f,
                                             1.0f,
                                             getString(R.string.label_temperature) +
                                             ", " + temperatureUnit);

                        } else if(temperatureUnit.equals(getString(R.string.localization_temperature_array_fahrenheit))){
                            cmTemperature.setMainParameters(
                                             instance.toLocalizedTemperature(
                                             instance.getTemperature()),
                                             -40.0f,
                                             176.0f,
                                             1.0f,
                                             getString(R.string.label_temperature) +
                                             ", " + temperatureUnit);
                        }

                        isTemperatureCMSet = true;

                        // update Meteostation panel
                        int meteostationTemperature = Math.round(
                                                          instance.toLocalizedTemperature(
                                                          instance.getMeteostationTemperature()));

                        meteostationPanel.setTemperature(meteostationTemperature + " "
                                                      + instance.getTemperatureLocalizationString());

                    } else {
                        tvTitleTemperature.setText(getString(R.string.meteostation_new_title_temperature) + ", " + temperatureUnit);

                        // The "--" placeholder is kept until a real reading arrives.
                        if (!textAtmosphereTemperature.getText().toString().equals("--")) {
                            textAtmosphereTemperature.setText(instance.formatter.format(instance.toLocalizedTemperature(instance.getTemperature())));
                        }

                        // The change is reset after a unit change, because old and new values are
                        // in different units.
                        tvTemperatureChange.setText("0.0");
                        imgvTemperatureChange.setImageResource(0);

                        if(fragmentMeteostationLocalizationSettings != null
                           && fragmentMeteostationLocalizationSettings.isAdded()) {
                            fragmentMeteostationLocalizationSettings.temperatureUnitChanged();
                        }

                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED".equals(action)) {

                    String pressureUnit = instance.getPressureLocalizationString();

                    if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER &&
                            instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_CALYPSO &&
                            instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_FT205) {

                        textAtmospherePressure.setText(String.valueOf(Math.round(
                                                       instance.toLocalizedPressure(
                                                       instance.getPressure()))));

                        // Pressure localization 0 replaces the unit string with a display resource
                        // and a smaller font. The replaced string is then used for the bar match
                        // below.
                        if(instance.getLocalizationPressure() == 0) {
                            pressureUnit = getResources().getString(R.string.display_atmosphere_value);
                            textAtmospherePressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        } else {
                            textAtmospherePressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
                        }
                        textAtmospherePressureUnit.setText(pressureUnit);

                        if(pressureUnit.equals(getString(R.string.localization_atmosphere_array_mm_hg))) {
                            cmPressure.setMainParameters(
                                             instance.toLocalizedPressure(
                                             instance.getPressure()),
                                             500.0f,
                                             900.0f,
                                             1.0f,
                                             getString(R.string.label_pressure) +
                                             ", " + pressureUnit);
                        } else if(pressureUnit.equals(getString(R.string.localization_atmosphere_array_hpa)) ||
                                pressureUnit.equals(getString(R.string.localization_atmosphere_array_mbar))) {
                            cmPressure.setMainParameters(
                                             instance.toLocalizedPressure(
                                             instance.getPressure()),
                                             667.0f,
                                             1199.0f,
                                             1.0f,
                                             getString(R.string.label_pressure) +
                                             ", " + pressureUnit);
                        }

                        isPressureCMSet = true;

                        // update Meteostation panel
                        int meteostationPressure = Math.round(
                                                       instance.toLocalizedPressure(
                                                       instance.getMeteostationPressure()));
                        meteostationPanel.setPressure(meteostationPressure + " "
                                                      + instance.getPressureLocalizationString());

                    } else {

                        tvTitlePressure.setText(getString(R.string.meteostation_new_title_pressure) + ", " + pressureUnit);

                        textAtmospherePressure.setText(instance.formatter.format(instance.toLocalizedPressure(instance.getPressure())));

                        tvPressureChange.setText("0.0");
                        imgvPressureChange.setImageResource(0);

                        if(fragmentMeteostationLocalizationSettings != null
                           && fragmentMeteostationLocalizationSettings.isAdded()) {
                            fragmentMeteostationLocalizationSettings.pressureUnitChanged();
                        }

                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED".equals(action)) {


                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED".equals(action)) {
                     // The same per-unit wind ranges as in the regular wind update are applied
                     // here.
                     if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER &&
                         instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_CALYPSO &&
                         instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_FT205) {

                         textWindSpeed.setText(
                                         instance.formatter.format(
                                         instance.toLocalizedWindSpeed(
                                         instance.getWindSpeed()))
                                         + " "
                                         + instance.getWindSpeedLocalizationString() );

                         // Wind Speed
                         String windSpeedUnit = instance.getWindSpeedLocalizationString();

                         if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_m_s))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                                             instance.toLocalizedWindSpeed(
                                                             instance.getWindSpeed()))),
                                                             0.0f,
                                                             30.0f,
                                                             0.1f,
                                                             windSpeedUnit);
                         } else if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_ft_s))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                            instance.toLocalizedWindSpeed(
                                            instance.getWindSpeed()))),
                                            0.0f,
                                            98.4f,
                                            0.1f,
                                            windSpeedUnit);
                         } else if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_km_h))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                            instance.toLocalizedWindSpeed(
                                            instance.getWindSpeed()))),
                                            0.0f,
                                            108.0f,
                                            0.1f,
                                            windSpeedUnit);
                         } else if(windSpeedUnit.equals(getString(R.string.localization_wind_speed_array_mph_short))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                            instance.toLocalizedWindSpeed(
                                            instance.getWindSpeed()))),
                                            0.0f,
                                            67.1f,
                                            0.1f,
                                            windSpeedUnit);
                         }

                         isWindSpeedCMSet = true;

                         // update Meteostation panel
                         float meteostationWindSpeed = instance.toLocalizedWindSpeed(
                                                           instance.getMeteostationWindSpeed());
                         meteostationPanel.setWindSpeed(instance.formatter.format(meteostationWindSpeed)
                                                                                          + " "
                                                                                          + instance.getWindSpeedLocalizationString());

                         m3rdFragment.updateWindText();

                    } else {

                        // On Windmaster the wind rose converts its own data for the new speed
                        // unit.
                        mWindRoseControl.onWindSpeedLocalizationChanged();

                        if(fragmentMeteostationLocalizationSettings != null
                           && fragmentMeteostationLocalizationSettings.isAdded()) {
                            fragmentMeteostationLocalizationSettings.windSpeedUnitChanged();
                        }

                        String windSpeedUnit = instance.getWindSpeedLocalizationString();

                        tvTitleCurrentWindSpeed.setText(getString(R.string.meteostation_new_title_current_wind_speed) + ", " + windSpeedUnit);
                        tvTitleEffectiveWindSpeed.setText(getString(R.string.meteostation_new_title_effective_wind_speed) + ", " + windSpeedUnit);

                        float windSpeedValue = instance.toLocalizedWindSpeed(instance.getWindSpeed());
                        tvCurrentWindSpeed.setText(instance.formatter.format(windSpeedValue));

                        ArrayList<Float>  windSpeedList = databaseControllerRunnable.getParameterValues("table_wind_speed_1m");
                        // An empty one-minute table leaves the min and max labels as they are.
                        if (windSpeedList.size() == 0) {
                            return;
                        }
                        float maxWindSpeed = Collections.max(windSpeedList);
                        float minWindSpeed = Collections.min(windSpeedList);

                        tvCurrentWindSpeedMax.setText(instance.formatter.format(maxWindSpeed));
                        tvCurrentWindSpeedMin.setText(instance.formatter.format(minWindSpeed));

                        // The arrows are cleared because the values before and after are in
                        // different units.
                        imgvCurrentWindSpeedMaxChange.setImageResource(0);
                        imgvCurrentWindSpeedMinChange.setImageResource(0);

                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_WIND_DIRECTION_CHANGED".equals(action)) {
                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {

                        String windDirectionLocalizationString = instance.getWindDirectionLocalizationString();
                        mWindRoseControl.onWindDirectionLocalizationChanged();

                        if (windDirectionLocalizationString.equals(getString(R.string.localization_wind_direction_array_degrees))) {
                            tvTitleCurrentWindDirection.setText(getString(R.string.meteostation_new_title_current_wind_direction) + ", " + getString(R.string.localization_wind_direction_array_degrees));
                            tvTitleEffectiveWindDirection.setText(getString(R.string.meteostation_new_title_effective_wind_direction) + ", " + getString(R.string.localization_wind_direction_array_degrees));
                            tvCurrentWindDirection.setText(String.valueOf(instance.getWindAzimuth()));
                        } else if (windDirectionLocalizationString.equals(getString(R.string.localization_wind_direction_array_hours))) {

                            tvTitleCurrentWindDirection.setText(getString(R.string.meteostation_new_title_current_wind_direction));
                            tvTitleEffectiveWindDirection.setText(getString(R.string.meteostation_new_title_effective_wind_direction));

                            tvCurrentWindDirection.setText(getAngleClock(instance.getWindAzimuth()));

                        }

                        if(fragmentMeteostationLocalizationSettings != null
                           && fragmentMeteostationLocalizationSettings.isAdded()) {
                            fragmentMeteostationLocalizationSettings.windDirectionUnitChanged();
                        }

                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_MAIN_CHANGED".equals(action)) {
                    updateTargetElevation();
                    updateTargetWindage();
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_CHANGED".equals(action)) {
                    Log.d("myLogs", "LOCALIZATION_OFFSET_CHANGED");
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED".equals(action)) {
                    updateTargetElevationClicks();
                    updateTargetWindageClicks();

                    int nm = instance.getLocalizationClick();
                    // Click units 1 to 3 use the mil scale and 0 does not; any other value leaves
                    // the scale unchanged.
                    switch(nm) {
                        case 1:
                        case 2:
                        case 3: {
                            turretScaleView.setMilFlag(true);
                            break;
                        }

                        case 0: {
                            turretScaleView.setMilFlag(false);
                            break;
                        }
                    }

                    turretScaleView.setTargetPosition(instance.getClicksTarget());
                    turretScaleView.setCurrentPosition(instance.getClicksCurrent());

                } else if ("com.teltelin.vampire.vampire.CHARGE_LEVEL_CHANGED".equals(action)) {

                    int chargePersent = instance.getChargeLevel();
                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        chargeView.setChargePersent(chargePersent);

                        textChargeLevel.setText(chargePersent + "%");

                    } else {
                        batteryView.setEnergyLevel(chargePersent);
                        batteryLevelTextView.setText(chargePersent + "%");
                    }

                } else if ("com.teltelin.vampire.vampire.COMPASS_CALIB_STATUS_CHANGED".equals(action)) {

                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        boolean isCalibrated = instance.getCompassCalibStatus();

                        int r = isCalibrated ? R.color.meteostation_green : R.color.meteostation_red;
                        calibrationIcon.setColorFilter(ContextCompat.getColor(context, r));

                        // The calibration alert appears at most once per activity instance, the
                        // first time calibration is reported missing.
                        if(!compassCalibrationAlertShown && isCalibrated == false) {
                            AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);
                            ab.setMessage(getString(R.string.meteostation_new_compass_calibration_alert_title))
                              .setCancelable(true)
                              .setPositiveButton(getString(R.string.meteostation_new_compass_calibration_alert_button_text),
                              (dialog, id) -> {
                                  dialog.cancel();

                              });
                            AlertDialog alert = ab.create();
                            alert.show();

                            compassCalibrationAlertShown = true;
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.LED_STATUS_CHANGED".equals(action)) {
                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        boolean ledEnabled = instance.getLedEnabled();

                        ledIcon.setVisibility( ledEnabled ?  ImageView.VISIBLE : ImageView.GONE );

                        if(fragmentSettingsMeteostation != null && fragmentSettingsMeteostation.isAdded()) {
                            fragmentSettingsMeteostation.setLedEnabled(ledEnabled);
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.RF_STATUS_CHANGED".equals(action)) {

                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        boolean rfEnabled = instance.getRfEnabled();

                        rfIcon.setVisibility(rfEnabled ? ImageView.VISIBLE : ImageView.GONE);
                        rfTextView.setVisibility(rfEnabled ? ImageView.VISIBLE : ImageView.GONE);

                        if (fragmentTelemetryRadioChannelSettings != null && fragmentTelemetryRadioChannelSettings.isAdded()) {
                            fragmentTelemetryRadioChannelSettings.setRfEnabled(rfEnabled);
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.RF_FREQUENCY_OFFSET_CHANGED".equals(action)) {

                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        if (fragmentTelemetryRadioChannelSettings != null
                                && fragmentTelemetryRadioChannelSettings.isAdded()) {
                            int rfFrequencyOffset = instance.getRfFrequencyOffset();
                            fragmentTelemetryRadioChannelSettings.setRfFrequencyOffset(rfFrequencyOffset);
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.TRUE_NORTH_CHANGED".equals(action)) {
                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        boolean isTrueNorthEnabled = instance.getTrueNorthEnabled();

                        int windAzimuth = instance.getWindAzimuth();
                        int windAzimuthRelative = instance.getWindAzimuthRelative();

                        int magneticDeclination = Math.round(instance.getMagneticDeclination());

                        // Switching true north on subtracts the rounded declination from both
                        // azimuths, and switching it off adds it back. The results are wrapped
                        // into 0..359; for example, 5 minus 8 gives 357.
                        if (isTrueNorthEnabled) {
                            windAzimuth -= magneticDeclination;
                            windAzimuthRelative -= magneticDeclination;
                        } else {
                            windAzimuth += magneticDeclination;
                            windAzimuthRelative += magneticDeclination;
                        }

                        if (windAzimuth < 0) {
                            windAzimuth += 360;
                        }
                        if (windAzimuth > 359) {
                            windAzimuth %= 360;
                        }

                        if (windAzimuthRelative < 0) {
                            windAzimuthRelative += 360;
                        }
                        if (windAzimuthRelative > 359) {
                            windAzimuthRelative %= 360;
                        }

                        instance.setWindAzimuth(windAzimuth);
                        instance.setWindAzimuthRelative(windAzimuthRelative);

                        // The rebroadcasts redraw the labels and the wind rose from the corrected
                        // values.
                        broadcastUpdate("com.teltelin.vampire.vampire.WIND_AZIMUTH_CHANGED");
                        broadcastUpdate("com.teltelin.vampire.vampire.WIND_AZIMUTH_RELATIVE_CHANGED");

                    }

                } else if("com.teltelin.vampire.vampire.CURRENT_TEMPERATURE_CHANGED".equals(action)) {

                } else if("com.teltelin.vampire.vampire.MEASUREMENT_STATUS_CHANGED".equals(action)) {

                } else if ("com.teltelin.vampire.vampire.DOOR_FAN_STATUS_CHANGED".equals(action)) {

                    if (instance.getDoorFanOpened()) {
                        doorIcon.setVisibility(ImageView.GONE);
                    } else {
                        doorIcon.setVisibility(ImageView.VISIBLE);
                    }

                    if (instance.getFanOperating()) {
                        fanIcon.setVisibility(ImageView.VISIBLE);
                        // The fan animator is built once and reused. It turns a full circle every
                        // 750 ms with no end.
                        if (animator == null) {
                            animator = ObjectAnimator.ofFloat(fanIcon, View.ROTATION, 0f, 360f);
                            animator.setDuration(TimeUnit.MILLISECONDS.toMillis(250 * 3L));
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            animator.setInterpolator(new LinearInterpolator());
                        }
                        // Start is skipped while the animation runs, so repeated status events do
                        // not restart the rotation.
                        if (!animator.isStarted()) {
                            animator.start();
                        }
                    } else {
                        if (animator != null) {
                            animator.cancel();
                        }
                        if (fanIcon.getVisibility() == ImageView.VISIBLE) {
                            fanIcon.setVisibility(ImageView.GONE);
                        }
                    }
                } else if("com.teltelin.vampire.vampire.MEASUREMENT_INTERVAL_CHANGED".equals(action)) {
                    if(fragmentSettingsMeteostation == null ||
                       !fragmentSettingsMeteostation.isAdded()) {
                        return;
                    }
                    fragmentSettingsMeteostation.setMeasurementInterval(instance.getMeasurementInterval());


                } else if("com.teltelin.vampire.vampire.TARGET_DISTANCE_CHANGED".equals(action)) {

                    String distanceUnit = instance.getDistanceLocalizationString();

                    // The first distance event sets up the bar's range; later events only move its
                    // value.
                    if(!isTargetDistanceCMSet) {
                        isTargetDistanceCMSet = true;

                        if(distanceUnit.equals(getString(R.string.localization_distance_array_meters_short))) {
                            cmTargetDistance.setMainParameters(Math.round(
                                    instance.toLocalizedDistance(
                                    instance.getTargetDistance())),
                                    10.0f,
                                    2500.0f,
                                    1.0f,
                                    getString(R.string.label_target_distance) +
                                    ", " + distanceUnit);

                        } else if(distanceUnit.equals(getString(R.string.localization_distance_array_yards_short))) {
                            cmTargetDistance.setMainParameters(Math.round(
                                    instance.toLocalizedDistance(
                                    instance.getTargetDistance())),
                                    11.0f,
                                    2734.0f,
                                    1.0f,
                                    getString(R.string.label_target_distance) +
                                    ", " + distanceUnit);
                        }
                    } else {
                        cmTargetDistance.updateCurrentValue(Math.round(
                                             instance.toLocalizedDistance(
                                             instance.getTargetDistance())));
                    }

                    textTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                            + " "
                                            + instance.getDistanceLocalizationString());

                    tvCorrectionsTargetDistance.setText(
                            Math.round(
                                    instance.toLocalizedDistance(
                                            instance.getTargetDistance()))
                                    + " "
                                    + instance.getDistanceLocalizationString());

                    // Update the data on polyline
                    updateTargetPolylineWithMarker();

                    navigationTargetDistance.setText(
                            Math.round(instance.toLocalizedDistance(
                            instance.getTargetDistance()))
                            + " "
                            + instance.getDistanceLocalizationString());

                } else if("com.teltelin.vampire.vampire.TARGET_ELEVATION_CHANGED".equals(action)) {
                    updateTargetElevation();
                } else if("com.teltelin.vampire.vampire.TARGET_WINDAGE_CHANGED".equals(action)) {
                    updateTargetWindage();
                    updateTargetWindageClicks();
                } else if("com.teltelin.vampire.vampire.CURRENT_DISTANCE_CHANGED".equals(action)) {
                    float distanceValue = instance.getCurrentDistance();

                    // A negative current distance means there is no reading and is shown as "--".
                    // The turret view still gets the rounded negative value.
                    textCurrentDistance.setText(
                         ( distanceValue < 0
                         ?
                         "--"
                         :
                         (Math.round(instance.toLocalizedDistance(distanceValue))
                         + " "
                         + instance.getDistanceLocalizationString())));

                    turretScaleView.setCurrentDistance(Math.round(
                            instance.toLocalizedDistance(distanceValue)));

                } else if("com.teltelin.vampire.vampire.CURRENT_ELEVATION_CHANGED".equals(action)) {
                    updateCurrentElevation();
                } else if("com.teltelin.vampire.vampire.CURRENT_WINDAGE_CHANGED".equals(action)) {
                    updateCurrentWindage();
                } else if("com.teltelin.vampire.vampire.RANGE_EXTERN_ELEVATION_CHANGED".equals(action)) {
                    float v = instance.getRangeExternElevation();
                    // An external correction of zero resets the click correction and hides the red
                    // new-correction marks.
                    if(v == 0) {
                        instance.setClicksElevationCorrection(0);
                        broadcastUpdate("com.teltelin.vampire.vampire.CLICKS_ELEVATION_CORRECTION_CHANGED");
                        /*
                         * Also hide the new (red) corrections
                         */
                        if(mCorrections != null) {
                            mCorrections.hideNewCorrections();
                        }
                    }
                } else if("com.teltelin.vampire.vampire.RANGE_EXTERN_WINDAGE_CHANGED".equals(action)) {
                    float v = instance.getRangeExternWindage();
                    if(v == 0) {
                        instance.setClicksWindageCorrection(0);
                        broadcastUpdate("com.teltelin.vampire.vampire.CLICKS_WINDAGE_CORRECTION_CHANGED");
                        if(mCorrections != null) {
                            mCorrections.hideNewCorrections();
                        }
                    }
                } else if("com.teltelin.vampire.vampire.PITCH_CHANGED".equals(action)) {
                    int pitch = instance.getPitch();
                    textOrientationPitch.setText(pitch + "\u00B0");
                    displayOrientationAngle.setAngle(pitch);
                    displayOrientationAngle.invalidate();

                    m3rdFragment.setPositionAngle(pitch);
                } else if("com.teltelin.vampire.vampire.HEADING_CHANGED".equals(action)) {
                    int heading = instance.getHeading();
                    textOrientationHeading.setText(heading + "\u00B0");
                    textCompasAzimuth.setText(heading + "\u00B0");
                    tvCorrectionsTargetAzimuth.setText(heading + "\u00B0");
                    // The frame turns against the heading so that it stays fixed to the world; the
                    // compass arrow has an added 180 degrees.
                    frameOrientationDirection.setRotation(-heading);
                    compasArrow.setRotation(-heading + 180);

                    m3rdFragment.updateHeading(heading);

                    updateTargetPolylineWithMarker();

                    navigationTargetAzimuth.setText(heading + "\u00B0");
                } else if("com.teltelin.vampire.vampire.ROLL_CHANGED".equals(action)) {
                    int roll = instance.getRoll();
                    displayOrientationHorizontal.setAngle(roll);
                    textOrientationRoll.setText(roll + "\u00B0");

                    m3rdFragment.setRollAngle(roll);

                    // The roll color bands are: below -3 red, -3 to -2 yellow, -1 to 1 green, 2 to
                    // 3 yellow, 4 and up red.
                    if (roll < -3) {
                        textOrientationRoll.setTextColor(Color.RED);
                    } else if (roll < -1) {
                        textOrientationRoll.setTextColor(Color.YELLOW);
                    } else if (roll < 2) {
                        textOrientationRoll.setTextColor(Color.GREEN);
                    } else if (roll < 4) {
                        textOrientationRoll.setTextColor(Color.YELLOW);
                    } else {
                        textOrientationRoll.setTextColor(Color.RED);
                    }

                } else if("com.teltelin.vampire.vampire.CLICKS_CURRENT_CHANGED".equals(action)) {
                    turretScaleView.setCurrentPosition(instance.getClicksCurrent());

                } else if("com.teltelin.vampire.vampire.CLICKS_TARGET_CHANGED".equals(action)) {
                    updateTargetElevationClicks();
                    turretScaleView.setTargetPosition(instance.getClicksTarget());
                } else if("com.teltelin.vampire.vampire.CLICKS_ELEVATION_CORRECTION_CHANGED".equals(action)) {
                    updateTargetElevation();
                    updateTargetElevationClicks();
                 } else if("com.teltelin.vampire.vampire.CLICKS_WINDAGE_CORRECTION_CHANGED".equals(action)) {
                    updateTargetWindage();
                    updateTargetWindageClicks();
                } else if("com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED".equals(action)) {
                    bulletVelocityPointsBlocking = false;
                } else if("com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED".equals(action)) {
                    bulletVelocityPointsBlocking = false;
                } else if("com.teltelin.vampire.vampire.METEOSTATION_TEMPERATURE_CHANGED".equals(action)) {
                    int meteostationTemperature = Math.round(
                            instance.toLocalizedTemperature(
                                    instance.getMeteostationTemperature()));

                    meteostationPanel.setTemperature(meteostationTemperature + " "
                            + instance.getTemperatureLocalizationString());

                } else if("com.teltelin.vampire.vampire.METEOSTATION_PRESSURE_CHANGED".equals(action)) {
                    int meteostationPressure = Math.round(
                            instance.toLocalizedPressure(
                                    instance.getMeteostationPressure()));
                    meteostationPanel.setPressure(meteostationPressure + " "
                            + instance.getPressureLocalizationString());
                } else if("com.teltelin.vampire.vampire.METEOSTATION_HUMIDITY_CHANGED".equals(action)) {
                    int meteostationHumidity = instance.getMeteostationHumidity();
                    meteostationPanel.setHumidity(meteostationHumidity + "%");

                } else if("com.teltelin.vampire.vampire.METEOSTATION_WIND_SPEED_CHANGED".equals(action)) {
                    float meteostationWindSpeed = instance.toLocalizedWindSpeed(
                            instance.getMeteostationWindSpeed());
                    meteostationPanel.setWindSpeed(instance.formatter.format(meteostationWindSpeed) + " " +
                            instance.getWindSpeedLocalizationString());

                    // The wind speed is formatted and parsed back, so the first page shows the
                    // displayed precision.
                    m1stFragment.updateWindSpeed(Float.parseFloat(instance.formatter.format(meteostationWindSpeed)));

                    // Set displayed speed to the picture
                    m3rdFragment.setWindWMSpeed(meteostationWindSpeed);

                } else if("com.teltelin.vampire.vampire.METEOSTATION_WIND_AZIMUTH_CHANGED".equals(action)) {
                    int meteostationWindAzimuth = instance.getMeteostationWindAzimuth();

                    meteostationPanel.setWindAzimuth(meteostationWindAzimuth + "\u00B0");

                    m1stFragment.updateWindAzimuth(meteostationWindAzimuth);
                    m1stFragment.updateWindAzimuthImageView(meteostationWindAzimuth);

                    m3rdFragment.setWindWMAngle(meteostationWindAzimuth);

                } else if("com.teltelin.vampire.vampire.METEOSTATION_STATUS_CHANGED".equals(action)) {
                    // Only a connected status is handled; a disconnect leaves the wind picture
                    // solid.
                    if(instance.getMeteostationStatus() == true) { // turn wind picture from dotted to solid
                        m3rdFragment.setShowWMAngle(true);

                        m1stFragment.setMeteostationConnected(true);
                    }
                } else if("com.teltelin.vampire.vampire.DEV_INFO_FIRMWARE_REVISION".equals(action)) {
                    firmwareVersionReceived = true;
                    if(isNetworkAvailable() == true) {
                        checkStdFwUpdate();
                    }

                } else if("com.teltelin.vampire.vampire.DEV_INFO_HARDWARE_REVISION".equals(action)) {
                    hardwareVersionReceived = true;
                    if(isNetworkAvailable() == true) {
                        checkSndFwUpdate();
                    }

                } else if("com.teltelin.vampire.vampire.FIRMWARE_UPDATE_DATA".equals(action)) {

                    // The firmware transfer is a small state machine driven by acknowledgements.
                    // Step 0 sends the file size and then the first chunk, step 1 sends chunks and
                    // then the MD5, and step 2 finishes.
                    if (getFirmwareUpdateAck() == true) {
                        // The acknowledgement is used up first, so each one moves the transfer
                        // only a single step.
                        setFirmwareUpdateAck(false);

                        if(getFirmwareUpdateCmdNum() == 0) {
                            firmwareTransmissionExecuting = true;

                            setFirmwareUpdateCmdNum(1);
                            writeFirmware(getChunkOfData(getFirmwareFileChunkNum()));
                        } else if(getFirmwareUpdateCmdNum() == 1) {
                            // When chunk sending stops, the MD5 of the selected file type is sent:
                            // type 0 is standard firmware and type 1 is audio firmware.
                            if(firmwareTransmissionExecuting == false) {
                                setFirmwareUpdateCmdNum(2);

                                /*
                                 * Send MD5 checksum
                                 */
                                if(getFirmwareFileType() == FIRMWARE_TYPE_DEFAULT) {
                                    writeFirmware(VampireCharacteristics.hexStringToByteArray(instance.
                                                    getFirmwareMD5(instance.getCurrentFirmwareIndex())
                                                    ));
                                } else if(getFirmwareFileType() == FIRMWARE_TYPE_SOUND) {
                                    writeFirmware(VampireCharacteristics.hexStringToByteArray(instance.
                                                    getAudioFirmwareMD5(instance.getCurrentAudioFirmwareIndex())
                                                ));
                                }
                            } else {
                                // The chunk index moves forward only after an acknowledgement, so
                                // a failed write resends the same chunk.
                                setFirmwareFileChunkNum(getFirmwareFileChunkNum() + 1);
                                writeFirmware(getChunkOfData(getFirmwareFileChunkNum()));
                            }
                        } else if(getFirmwareUpdateCmdNum() == 2) {
                            closeUpdateDataFragment();
                        }
                    } else {
                        // Without an acknowledgement the current step is repeated. Step 0 resets
                        // the MTU size and resends the 4-byte file length.
                        if(getFirmwareUpdateCmdNum() == 0) {
                            setMTUSize(0);
                            writeFirmware(VampireCharacteristics.intToByteArray((int) getFirmwareFile().length(), 4));
                        } else if(getFirmwareUpdateCmdNum() == 1) {
                            writeFirmware(getChunkOfData(getFirmwareFileChunkNum()));
                        } else if(getFirmwareUpdateCmdNum() == 2) {
                            // A missing acknowledgement after the checksum means the install
                            // failed, so an error dialog is shown.
                            closeUpdateDataFragment();
                            showOkDialog(getString(R.string.update_firmware_install_error), "firmwareInstallErrorFragment");
                        }
                    }
                }

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = (Vampire) getApplication();
        instance.createLocalizationArrays(this);

        // Two layouts share this activity. Any device type outside the five
        // VAMPIRE_SOLO/VAMPIRE_ST variants gets the meteostation screen; those five get the map
        // and pager screen in the else branch. The same five-way test appears again further down.
        // A new device type must be added to every copy, or it will get one layout but the other
        // layout's lookups.
        if ((instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_SOLO) && (instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_SOLO_SSD1357) && (instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_SOLO_OLED240) && (instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST) && !(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
            setContentView(R.layout.activity_main_meteostation_new);
            // The location client exists only on the meteostation path. Connection failures are
            // dropped without any action, so no location updates arrive if the connect fails.
            googleApiClient = new GoogleApiClient.Builder(this)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(mGoogleApiClientConnectionCallbacks)
                                .addOnConnectionFailedListener(result -> {/* Error connecting */})
                                .build();
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            RelativeLayout layoutTemperature = (RelativeLayout) findViewById(R.id.layoutTemperature);
            RelativeLayout layoutPressure = (RelativeLayout) findViewById(R.id.layoutPressure);
            RelativeLayout layoutHumidity = (RelativeLayout) findViewById(R.id.layoutHumidity);
            RelativeLayout layoutCurrentWind = (RelativeLayout) findViewById(R.id.layoutCurWindDirection);
            RelativeLayout layoutEffectiveWind = (RelativeLayout) findViewById(R.id.layoutEffWindDirection);

            tvTitleTemperature = (TextView) findViewById(R.id.titleTemperature);
            tvTitlePressure = (TextView) findViewById(R.id.titlePressure);
            tvTitleCurrentWindDirection = (TextView) findViewById(R.id.titleCurrentWindDirection);
            tvTitleCurrentWindSpeed = (TextView) findViewById(R.id.titleCurrentWindSpeed);
            tvCurrentWindDirection = (TextView) findViewById(R.id.tvCurrentWindDirection);
            tvCurrentWindSpeed = (TextView) findViewById(R.id.tvCurrentWindSpeed);
            tvCurrentWindSpeedMax = (TextView) findViewById(R.id.tvCurrentWindSpeedMax);
            tvCurrentWindSpeedMin = (TextView) findViewById(R.id.tvCurrentWindSpeedMin);
            imgvCurrentWindSpeedMaxChange = (ImageView) findViewById(R.id.imgvCurrentWindSpeedMaxChange);
            imgvCurrentWindSpeedMinChange = (ImageView) findViewById(R.id.imgvCurrentWindSpeedMinChange);

            tvTitleEffectiveWindDirection = (TextView) findViewById(R.id.titleEffectiveWindDirection);
            tvTitleEffectiveWindSpeed = (TextView) findViewById(R.id.titleEffectiveWindSpeed);
            tvEffectiveWindDirection = (TextView) findViewById(R.id.tvEffectiveWindDirection);
            tvEffectiveWindSpeed = (TextView) findViewById(R.id.tvEffectiveWindSpeed);

            tvTemperatureChange = (TextView) findViewById(R.id.tvTemperatureChange);
            tvPressureChange = (TextView) findViewById(R.id.tvPressureChange);
            tvHumidityChange = (TextView) findViewById(R.id.tvHumidityChange);

            imgvTemperatureChange = (ImageView) findViewById(R.id.imgvTemperatureChange);
            imgvPressureChange = (ImageView)findViewById(R.id.imgvPressureChange);
            imgvHumidityChange = (ImageView)findViewById(R.id.imgvHumidityChange);

            // The database controller runs on its own named thread, started before the UI below is
            // fully wired. It is given this activity, so its work can reach views that may not
            // exist yet.
            databaseControllerRunnable = new DatabaseControllerRunnable(this, instance);
            Thread databaseControllerThread = new Thread(databaseControllerRunnable, "databaseControllerThread");
            databaseControllerThread.start();

            // These settings fragments are only built here, not attached. Each gets the title of
            // the screen that leads back to it. The two chart fragments share one back title.
            fragmentChartsParameterSettings = new ChartsParameterSettings();
            String backTitle = getString(R.string.meteostation_charts_back_title);
            fragmentChartsParameterSettings.setParentTitle(backTitle);
            fragmentChartsMeasureUnitSettings =new ChartsMeasureUnitSettings();
            fragmentChartsMeasureUnitSettings.setParentTitle(backTitle);
            fragmentTelemetryRadioChannelSettings = new TelemetryRadioChannelSettings();
            fragmentTelemetryRadioChannelSettings.setParentTitle(getString(R.string.telemetry_radio_channel_settings_parent_title));
            // A WINDMASTER has no temperature measure timer, so this fragment stays null for it.
            // Any code that uses it must check the device type first.
            if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER) {
                fragmentTemperatureMeasureTimerSettings = new TemperatureMeasureTimerSettings();
                fragmentTemperatureMeasureTimerSettings.setParentTitle(getString(R.string.temperature_measure_timer_settings_parent_title));
            }
            fragmentCompassSettings = new CompassSettings();
            fragmentCompassSettings.setParentTitle(getString(R.string.compass_settings_parent_title));
            fragmentMeteostationLocalizationMenu = new MeteostationLocalizationMenu();
            fragmentMeteostationLocalizationMenu.setParentTitle(getString(R.string.meteostation_localization_menu_parent_title));
            fragmentMeteostationLocalizationSettings = new MeteostationLocalizationSettings();
            fragmentMeteostationLocalizationSettings.setParentTitle(getString(R.string.meteostation_localization_settings_parent_title));
            fragmentMeteostationDeviceInfo = new MeteostationDeviceInfo();
            fragmentMeteostationDeviceInfo.setParentTitle(getString(R.string.meteostation_device_info_parent_title));
            fragmentMeteostationFrequencyOffsetSettings = new MeteostationFrequencyOffsetSettings();
            fragmentMeteostationFrequencyOffsetSettings.setParentTitle(getString(R.string.meteostation_frequency_offset_settings_parent_title));

            // The temperature panel gets the shared click listener for every meteostation device.
            // Only non-WINDMASTER devices also get the long press that starts a measurement.
            layoutTemperature.setOnClickListener(windmasterListener);
            if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER) {
            layoutTemperature.setOnLongClickListener(view -> {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    // VibrationEffect needs API 26. Older devices fall back to the plain duration
                    // overload, which here buzzes for 250 ms instead of 100 ms.
                    // TimeUnit.MILLISECONDS.toMillis returns its argument unchanged.
                    if (Build.VERSION.SDK_INT >= 26) {
                        v.vibrate(VibrationEffect.createOneShot(TimeUnit.MILLISECONDS.toMillis(100), VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(TimeUnit.MILLISECONDS.toMillis(250));
                    }
                }
                writeStartMeasurement();
                // Returning true consumes the long press, so the click listener does not also fire
                // on release.
                return true;
            });
            }
            layoutPressure.setOnClickListener(windmasterListener);
            layoutHumidity.setOnClickListener(windmasterListener);
            layoutCurrentWind.setOnClickListener(windmasterListener);
            layoutEffectiveWind.setOnClickListener(windmasterListener);

            ImageView imgvWindRoseBar = (ImageView) findViewById(R.id.imgvWindRoseBar);
            ImageView imgvWindRose = (ImageView) findViewById(R.id.imgvWindRose);
            ImageView imgvSectors = (ImageView) findViewById(R.id.imgvSectors);
            ImageView imgvWindRoseGrid = (ImageView) findViewById(R.id.imgvWindRoseGrid);
            ImageView imgvTriangleMarker = (ImageView) findViewById(R.id.imgvTriangleMarker);
            ImageView imgvSectorHighlight = (ImageView) findViewById(R.id.imgvSectorHighlight);
            ImageView imgvEffWind = (ImageView) findViewById(R.id.imgvEffWind);
            ImageView imgvWindSpeedLabels = (ImageView) findViewById(R.id.imgvWindSpeedLabels);
            ImageView imgvCenterBlink = (ImageView) findViewById(R.id.imgvCenterBlink);
            CircleView circleView = (CircleView) findViewById(R.id.circleView);
            ImageView imgvWindRoseLegend = (ImageView) findViewById(R.id.imgvWindRoseLegend);
            ImageView imgvWindRoseModeButton = (ImageView) findViewById(R.id.imgvWindRoseModeButton);
            ImageView imgvCrosshair = (ImageView) findViewById(R.id.imgvCrosshair);

            TextView tvWindRoseMode = (TextView) findViewById(R.id.tvWindRoseMode);
            TextView tvWindRoseRotationAngle = (TextView) findViewById(R.id.tvWindRoseRotationAngle);

            // The wind rose control owns all of these views. Their order must match the
            // constructor's parameter order, since most of them share the ImageView type and a
            // swap would still compile.
            mWindRoseControl = new WindRoseControl(this, instance,
                                                   imgvWindRoseBar, imgvWindRose, imgvSectors, imgvWindRoseGrid, imgvTriangleMarker, imgvSectorHighlight,
                                                   imgvEffWind, imgvWindSpeedLabels, imgvCenterBlink, circleView, imgvWindRoseLegend,
                                                   imgvWindRoseModeButton, imgvCrosshair, tvWindRoseMode, tvWindRoseRotationAngle);
            mWindRoseControl.setOnEffWindChangeListener((effWindSpeed, effWindDir) -> {
                // The degree unit goes into the title only when the user chose degrees for wind
                // direction. Other choices, such as compass points, show the bare title. The check
                // compares localized strings, so it depends on both coming from the same
                // resources.
                if (instance.getWindDirectionLocalizationString().equals(getString(R.string.localization_wind_direction_array_degrees))) {
                    tvTitleEffectiveWindDirection.setText(getString(R.string.meteostation_new_title_effective_wind_direction) + ", " + getString(R.string.localization_wind_direction_array_degrees));
                } else {
                    tvTitleEffectiveWindDirection.setText(getString(R.string.meteostation_new_title_effective_wind_direction));
                }
                String windSpeedUnit = instance.getWindSpeedLocalizationString();
                tvTitleEffectiveWindSpeed.setText(getString(R.string.meteostation_new_title_effective_wind_speed) + ", " + windSpeedUnit);

                tvEffectiveWindDirection.setText(effWindDir);
                tvEffectiveWindSpeed.setText(effWindSpeed);
            });

            SwitchPanel4Elem switchPanel = (SwitchPanel4Elem) findViewById(R.id.switchPanel4Elem);
            // The four-way switch panel passes the chosen time frame straight on to the wind rose.
            switchPanel.setOnTimeFrameChangedListener(frameNum -> mWindRoseControl.onTimeFrameChanged(frameNum));

        } else {
            // The mapsforge graphic factory must be created before this layout is inflated. Its
            // map views need it at construction.
            AndroidGraphicFactory.createInstance(getApplication());
            setContentView(R.layout.activity_main);
            meteostationPanel = new MeteostationMenu();
            pickerMenu = new PickerMenu();

            mPager1 = (ViewPager) findViewById(R.id.viewpager1);
            mPager2 = (ViewPager) findViewById(R.id.viewpager2);
            mPagerAdapter1 = new ScreenSlidePagerAdapter1(getSupportFragmentManager());
            mPagerAdapter2 = new ScreenSlidePagerAdapter2(getSupportFragmentManager());
            mPager1.setAdapter(mPagerAdapter1);
            mPager2.setAdapter(mPagerAdapter2);
            tabLayout1 = (TabLayout) findViewById(R.id.tabLayout1);
            tabLayout1.setupWithViewPager(mPager1, true);

            // The pager fragments are created ahead of time, between startUpdate and finishUpdate.
            // This lets the controller models below register callbacks before the pagers ever show
            // them. The casts assume page 0 and 1 of the first adapter, and page 0 of the second,
            // are these exact fragment types.
            mPagerAdapter1.startUpdate(mPager1);
            m1stFragment = (PagerFragment_11)mPagerAdapter1.instantiateItem(mPager1, 0);
            m2ndFragment = (PagerFragment_12) mPagerAdapter1.instantiateItem(mPager1, 1);
            mPagerAdapter1.finishUpdate(mPager1);
            mPagerAdapter2.startUpdate(mPager2);
            m3rdFragment = (PagerFragment_21) mPagerAdapter2.instantiateItem(mPager2, 0);
            mPagerAdapter2.finishUpdate(mPager2);

            navigationTargetDistance = (TextView) findViewById(R.id.navigationTargetDistance);
            navigationTargetAzimuth = (TextView) findViewById(R.id.navigationTargetAzimuth);

            tvNavigationSettingsDistance = (TextView) findViewById(R.id.tvNavigationSettingsDistance);
            tvNavigationSettingsAzimuth = (TextView) findViewById(R.id.tvNavigationSettingsAzimuth);

            tvCorrectionsTargetDistance = (TextView) findViewById(R.id.tvCorrectionsTargetDistance);
            tvCorrectionsTargetAzimuth = (TextView) findViewById(R.id.tvCorrectionsTargetAzimuth);

            imgvCorrectionsElevationDirection = (ImageView) findViewById(R.id.imgvCorrectionsElevationDirection);
            tvCorrectionsElevationValueOld = (TextView) findViewById(R.id.tvCorrectionsElevationValueOld);
            tvCorrectionsElevationValueNew = (TextView) findViewById(R.id.tvCorrectionsElevationValueNew);
            tvCorrectionsElevationMeasureUnit = (TextView) findViewById(R.id.tvCorrectionsElevationMeasureUnit);
            tvCorrectionsElevationClicksValueOld = (TextView) findViewById(R.id.tvCorrectionsElevationClicksValueOld);
            tvCorrectionsElevationClicksValueNew = (TextView) findViewById(R.id.tvCorrectionsElevationClicksValueNew);


            imgvCorrectionsWindageDirection = (ImageView) findViewById(R.id.imgvCorrectionsWindageDirection);
            tvCorrectionsWindageValueOld = (TextView) findViewById(R.id.tvCorrectionsWindageValueOld);
            tvCorrectionsWindageValueNew = (TextView) findViewById(R.id.tvCorrectionsWindageValueNew);
            tvCorrectionsWindageMeasureUnit = (TextView) findViewById(R.id.tvCorrectionsWindageMeasureUnit);
            tvCorrectionsWindageClicksValueOld = (TextView) findViewById(R.id.tvCorrectionsWindageClicksValueOld);
            tvCorrectionsWindageClicksValueNew = (TextView) findViewById(R.id.tvCorrectionsWindageClicksValueNew);


            // These flags and models are static, so they outlive the activity and are shared by
            // every instance. Reset them on each create so a recreated activity does not see state
            // from the last one.
            isTemperatureCMSet = false;
            isPressureCMSet = false;
            isHumidityCMSet = false;
            isTargetDistanceCMSet = false;
            isWindSpeedCMSet = false;

            cmTemperature = new ControllerModel();
            cmPressure = new ControllerModel();
            cmHumidity = new ControllerModel();
            cmWindSpeed = new ControllerModel();
            cmTargetDistance = new ControllerModel();

            // Each model is keyed by its identity hash. Two models could in theory share a hash,
            // and the map would then keep only the later one. The public static codes let other
            // classes look up a model without holding a reference to it.
            cmTemperatureCode = cmTemperature.hashCode();
            cmPressureCode = cmPressure.hashCode();
            cmHumidityCode = cmHumidity.hashCode();
            cmWindSpeedCode = cmWindSpeed.hashCode();
            cmTargetDistanceCode = cmTargetDistance.hashCode();

            cms = new HashMap<>();
            cms.put(cmTemperatureCode, cmTemperature);
            cms.put(cmPressureCode, cmPressure);
            cms.put(cmHumidityCode, cmHumidity);
            cms.put(cmWindSpeedCode, cmWindSpeed);
            cms.put(cmTargetDistanceCode, cmTargetDistance);

            // Temperature, pressure and humidity report to the second fragment of the first pager.
            // Wind speed and target distance report to the fragment of the second pager.
            cmTemperature.registerCallBack(m2ndFragment);
            cmPressure.registerCallBack(m2ndFragment);
            cmHumidity.registerCallBack(m2ndFragment);
            cmWindSpeed.registerCallBack(m3rdFragment);
            cmTargetDistance.registerCallBack(m3rdFragment);

            // Readable and writable handles both come from one helper. The markers are loaded into
            // memory now; they are drawn on the map only once the map is ready.
            TargetMarkersDatabaseHelper targetMarkersDatabaseHelper = new TargetMarkersDatabaseHelper(this);
            mTargetMarkersDbReadable = targetMarkersDatabaseHelper.getReadableDatabase();
            mTargetMarkersDbWritable = targetMarkersDatabaseHelper.getWritableDatabase();
            targetMarkers = new HashMap<>();
            loadTargetMarkersFromDb();

            Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
            mapView = (MapView) findViewById(R.id.mapView);
            mapView.onCreate(savedInstanceState);
            // This runs after the map finishes loading, possibly after the activity has moved on.
            // The stored map stays null until then, so nothing may touch it earlier.
            mapView.getMapAsync(mapBoxMap -> {
                MainActivity.this.mapBoxMap = mapBoxMap;
                // The saved markers were loaded synchronously above, so by this point the map can
                // be filled from the in-memory table.
                if (targetMarkers.size() > 0) {
                    displayTargetMarkersFromDb();
                }
                enableLocationPlugin();
                MainActivity.this.mapBoxMap.addOnMapLongClickListener(mapLongClickListener);
                MainActivity.this.mapBoxMap.setOnMarkerClickListener(markerOnClickListener);
                MainActivity.this.mapBoxMap.setOnInfoWindowCloseListener(mOnInfoWindowCloseListener);
                // Info windows are replaced by an invisible view
                MainActivity.this.mapBoxMap.setInfoWindowAdapter(marker -> {
                    View view = new View(getApplicationContext());
                    view.setVisibility(View.GONE);
                    return view;
                });
                mapView.setOnTouchListener(mapOnTouchListener);

            });
        }

        // From here on, the code runs for both layouts. Any view missing from the current layout
        // is left null by findViewById, so code that uses these fields must allow for null.
        activity = this;
        textAtmosphereTemperature = (TextView) findViewById(R.id.tvAtmosphereTemperature);
        textAtmospherePressure = (TextView) findViewById(R.id.tvAtmospherePressure);
        textAtmospherePressureUnit = (TextView) findViewById(R.id.tvAtmospherePressureUnit);
        textAtmosphereHumidity = (TextView) findViewById(R.id.tvAtmosphereHumidity);
        textWindAzimuth = (TextView) findViewById(R.id.tvWindAzimuth);
        textWindSpeed = (TextView) findViewById(R.id.tvWindSpeed);
        textTargetDistance = (TextView) findViewById(R.id.textTargetDistance);
        textTargetElevation = (TextView) findViewById(R.id.textTargetElevation);
        textTargetWindage = (TextView) findViewById(R.id.textTargetWindage);
        textCurrentDistance = (TextView) findViewById(R.id.textCurrentDistance);
        textCurrentElevation = (TextView) findViewById(R.id.textCurrentElevation);
        textCurrentWindage = (TextView) findViewById(R.id.textCurrentWindage);
        textOrientationPitch = (TextView) findViewById(R.id.textOrientationPitch);
        textOrientationHeading = (TextView) findViewById(R.id.textOrientationHeading);
        textOrientationRoll = (TextView) findViewById(R.id.textOrientationRoll);

        textCompasAzimuth = (TextView) findViewById(R.id.textCompasAzimuth);
        textChargeLevel= (TextView) findViewById(R.id.textChargeLevel);
        textCurrentWeapon = (TextView) findViewById(R.id.tvWeaponName);
        textCurrentBullet = (TextView) findViewById(R.id.tvBulletName);
        textCurrentRangefinder = (TextView) findViewById(R.id.tvRangefinderName);

        textMilDotTargetElevation = (TextView) findViewById(R.id.textMilDotTargetElevation);
        textMilDotTargetWindage = (TextView) findViewById(R.id.textMilDotTargetWindage);

        rangefinderDistanceResult = false;

        updateDataFragment = new UpdateData();
        updateDataFragmentTitle = getString(R.string.update_data);
        updateDataFragment.setDialogTitle(updateDataFragmentTitle);
        // The update dialog is marked as running before it is shown. The tag check stops a second
        // copy from appearing when the activity is recreated while the first is still attached.
        updateDataExecuting = true;
        updateDataFragmentTag = "updateFragment";
        if (getFragmentManager().findFragmentByTag(updateDataFragmentTag) == null) {
            updateDataFragment.show(getFragmentManager(), updateDataFragmentTag);
        }
        if((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357))    {

            scanRange = (Button)findViewById(R.id.scanRange);
            scanRange.setOnClickListener(scanListener);

        }
        // All three WINDMASTER types get the status bar views. Only CALYPSO and FT205 have fan and
        // door icons, so these two stay null on a plain WINDMASTER.
        if(instance.getDeviceType() == Vampire.DeviceType.WINDMASTER || instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO || instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
            batteryView = (BatteryView) findViewById(R.id.batteryView);
            calibrationIcon = (ImageView) findViewById(R.id.calibrationIcon);
            ledIcon = (ImageView) findViewById(R.id.ledIcon);
            rfIcon = (ImageView) findViewById(R.id.rfIcon);
            rfTextView = (TextView) findViewById(R.id.rfTextView);
            batteryLevelTextView = (TextView) findViewById(R.id.batteryLevelTextView);
            rssiView = (RSSIView) findViewById(R.id.rssiView);
            if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER) {
                fanIcon = (ImageView) findViewById(R.id.fanIcon);
                doorIcon = (ImageView) findViewById(R.id.doorIcon);
            }
        }

        vampireCharacteristics = new VampireCharacteristics(this);
        vampireCharacteristics.setInstance(instance);
        parametersFragmentList = new ArrayList<>();

        Intent intent = getIntent();
        // With no extra given, the default is true, meaning no device. The BLE service is bound
        // only when a device was passed explicitly, together with its address.
        noDevice = intent.getBooleanExtra("NO_DEVICE", true);
        if (!noDevice) {
            mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
            bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
        //Adding Settings View Elements
        fragmentParameters = new Parameters();
        // The settings frame holds one fragment per layout: SettingsMeteostation for meteostation
        // devices, Parameters for the rest. fragmentParameters is created either way, but only the
        // second branch attaches it.
        if (!(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO) && !(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357) && !(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240) && !(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) && !(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {

            fragmentSettingsMeteostation = new SettingsMeteostation();
            parametersFragmentList.add(fragmentSettingsMeteostation);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mFrame, fragmentSettingsMeteostation);
            fragmentTransaction.commit();
        } else {
            parametersFragmentList.add(fragmentParameters);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
             fragmentTransaction.add(R.id.mFrame, fragmentParameters);
            fragmentTransaction.commit();
        }

        // check firmware preferences
        checkPreferencesFirmware();

        // Tabs creation
        createTabs();

        // The display tabs and map tools exist only on the map layout. They must run after
        // createTabs and after the map view has been created above.
        if ((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357))    {
            createDisplayTab();
            createNewDisplayTab();
            initializeMapTools();
        }
    }

    // Mapbox related variables
    private MapboxMap mapBoxMap;

    // Declaring objects and variables
    Vampire instance;

    // Marker and icon objects
    Marker mMarkerOnPolyline, mDraggingMarker, mClickedMarker, mZoomLensMarker;

    // Navigation settings labels
    TextView tvNavigationSettingsAzimuth, tvNavigationSettingsDistance;


    // Ends the activity entirely
    public void finishActivity() {
        // Cleared first so that the disconnect does not raise the connection-lost dialog.
        showConnLostDialog = false;
        mBluetoothLeService.disconnect();
        finish();
    }

    private void tryToAddTargetMarkerToMap(){
        // Waits until the origin point has been defined before the target marker can be added
        if (originLocation == null){ return; }

        // No new target marker while a header is being entered or a marker is dragged
        if (enteringHeader) { return; }
        if (markerDragging) { return; }

        // Detects the position of the target marker
        lastAddedTargetMarkerPosition = getPointLatLng(
                new LatLng(originLocation.getLatitude(), originLocation.getLongitude()),
                instance.getTargetDistance(),
                instance.getHeading());

        // Acquires a default header option for the new target marker (i.e, 1, 2, 3...)
        int iHeader = 1;
        // Picks the lowest unused numeric header: with headers 1 and 3, the new marker gets 2. The
        // search scans every marker for each candidate.
        while (checkTargetMarkerHeaderForDuplicate(String.valueOf(iHeader))){
            iHeader++;
        }
        // Adds target marker with default header
        addTargetMarkerToMap(String.valueOf(iHeader));
    }

    // Checks all target marker headers for a given string
    public boolean checkTargetMarkerHeaderForDuplicate(String proposedHeader){
        // Exact string match, so "1" and "01" count as different headers.
        for (Map.Entry<LatLng,TargetMarker> target : targetMarkers.entrySet()){
            // There exits a duplicate header
            if (target.getValue().getHeader().equals(proposedHeader)){
                return true;
            }
        }
        // No duplicate header
        return false;
    }

    // Defines header of a target marker
    private void requestTargetMarkerHeader(Marker newTargetMarker){
        if (mClickedMarker != null){
            mapBoxMap.deselectMarker(mClickedMarker);
        }
        // Dialog for entering a new target marker header
        if (enterHeaderDialog == null){
            enterHeaderDialog = new DialogEnterHeader(activity);
        }
        // Marker associated with the dialog window
        enterHeaderDialog.setMarker(newTargetMarker);
        enterHeaderDialog.show();
        enteringHeader = true;
    }

    private void requestMapTypeDialog(){
        // Dialog for choosing the map type
        if (enterMapTypeDialog == null){
            enterMapTypeDialog = new DialogMapType(activity);
        }
        // Displays the window
        enterMapTypeDialog.show();
        enteringMapType = true;
    }

    private void showDraggedMarker(){
        // Create custom red marker for dragged marker
        Icon my_icon = getIconWithCircles(true,Color.RED);
        // Add red marker on top of target marker
        MarkerOptions options = new MarkerOptions()
                .position(mDraggingMarker.getPosition())
                .setIcon(my_icon);
        // mDraggingMarker must already hold the pressed marker before this call. Its position is
        // read before being replaced by the new red marker, which sits at the same spot.
        mDraggingMarker = mapBoxMap.addMarker(options);
        // Keep track of original position of target marker
        beforeDragPosition = mDraggingMarker.getPosition();
        // Remove target marker from the hash map
        draggedTargetMarker = targetMarkers.remove(mDraggingMarker.getPosition());
        markerDragging = true;
        // The long-click listener is attached only once a drag is live.
        mapBoxMap.addOnMapLongClickListener(mapLongClickListener);
    }

    private void updateDraggedMarker(int xPos, int yPos){
        // Currently, the map does not scroll when the marker reaches the edge of the
        // MapBoxMap view

        // Update coordinates of the marker being dragged
        PointF screenPoint = new PointF(xPos, yPos);
        LatLng coordinates = mapBoxMap.getProjection().fromScreenLocation(screenPoint);
        mDraggingMarker.setPosition(coordinates);
        mapBoxMap.updateMarker(mDraggingMarker);
    }

    private void hideDraggedMarker(int xPos, int yPos){
        // Coordinates of the marker being dragged
        PointF screenPoint = new PointF(xPos, yPos);
        LatLng coordinates = mapBoxMap.getProjection().fromScreenLocation(screenPoint);

        // Discontinue the use of the standard marker
        mapBoxMap.removeMarker(mDraggingMarker);

        // Instantiate a new marker to emulate the standard marker
        Icon icon = getIconWithCircles(false,Color.RED);
        mDraggingMarker = mapBoxMap.addMarker(new MarkerOptions().position(coordinates).setIcon(icon));

        // Delete target marker from the database (its original position)
        deleteTargetMarkerFromDb(beforeDragPosition);

        // A new TargetMarker is built because the map key and the stored position must both equal
        // the dropped coordinates.
        TargetMarker targetMarkerDuplicate = new TargetMarker(draggedTargetMarker.getHeader(), coordinates);

        // Update the hash map
        targetMarkers.put(mDraggingMarker.getPosition(), targetMarkerDuplicate);
        // Insert new marker into the database
        insertTargetMarkerIntoDb(targetMarkerDuplicate);


        // Display the geofence status associated with the new target marker's coordinates
        RelativeLayout layoutNavigationSettings = findViewById(R.id.layoutNavigationSettings);
        String measure = instance.getDistanceLocalizationString();

        if (originLocation != null){
            // Calculates the distance from the origin to the marker
            float distance = getDistanceUsingLatLngPoints(originLocation.getLatitude(),
                    mDraggingMarker.getPosition().getLatitude(),
                    originLocation.getLongitude(),
                    mDraggingMarker.getPosition().getLongitude());
            // Calculates the azimuth from the origin to the marker
            int gpsAzimuth = getAzimuthUsingCoordinates(
                    originLocation.getLatitude(),
                    mDraggingMarker.getPosition().getLatitude(),
                    originLocation.getLongitude(),
                    mDraggingMarker.getPosition().getLongitude());
            // Distance is converted to the user's unit and rounded to whole units.
            tvNavigationSettingsDistance.setText(
                    Math.round(instance.toLocalizedDistance(distance)) + " " + measure);
            tvNavigationSettingsAzimuth.setText(gpsAzimuth + "\u00b0");
        }else{
            // Does not display distance or azimuth to target marker because the origin
            // has not been found yet
            tvNavigationSettingsDistance.setText("-- " + measure);
            tvNavigationSettingsAzimuth.setText("-- \u00b0");
        }
        layoutNavigationSettings.setVisibility(View.VISIBLE);

        // Make header selectable
        mClickedMarker = mDraggingMarker;
        mapBoxMap.selectMarker(mClickedMarker);

        // Clearing this field marks the end of the drag for updateStableMarkers, which skips
        // whatever mDraggingMarker refers to.
        mDraggingMarker = null;
    }

    private void showZoomLens(){
        mapBoxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // Keep the map snapshot for later lens updates
                mapboxMapBitmap = snapshot;

                // Location of the standard marker
                PointF screenCoordinates = mapBoxMap.getProjection().toScreenLocation(mDraggingMarker.getPosition());

                // Get a zoomed customized bitmap using the previously defined original image
                Bitmap circularZoom = getCircularBitmap(
                        getZoomedScreenshot(
                                Math.round(screenCoordinates.x),
                                Math.round(screenCoordinates.y),mapboxMapBitmap));

                Bitmap redZoom = addBorderToCircularBitmap(circularZoom, 5,
                        Color.BLACK);
                redZoom = addShadowToCircularBitmap(redZoom, 2, Color.GRAY);

                // Draws the target circles onto the lens itself. addCirclesToBitmap draws in place
                // and returns the same bitmap, so the recycle below frees the bitmap just handed
                // to IconFactory.
                redZoom = addCirclesToBitmap(redZoom, false, Color.RED);

                // Red custom bitmap zoomed icon definition
                Icon zoomedIcon = IconFactory.getInstance(getApplicationContext()).fromBitmap(redZoom);

                // Lens is placed 100 dp above the marker
                PointF destination = new PointF(
                        screenCoordinates.x,
                        screenCoordinates.y - dpToPx(100));

                // Display and center zoom lens
                LatLng destinationLatLng = mapBoxMap.getProjection().fromScreenLocation(destination);
                // The lens marker must exist before showDraggedMarker and updateStableMarkers,
                // because updateStableMarkers reads mZoomLensMarker's position while dragging.
                mZoomLensMarker = mapBoxMap.addMarker(new MarkerOptions()
                        .position(destinationLatLng)
                        .setIcon(zoomedIcon));

                // Avoiding memory leak
                redZoom.recycle();

                // New marker for dragging (above)
                showDraggedMarker();

                // Replace all stable markers with less visible ones if the lens detects them
                updateStableMarkers();
            }
        });
    }

    private void updateZoomLens(int xPos, int yPos){
        // Moves before the snapshot callback has fired are ignored. That also keeps
        // mapboxMapBitmap from being read while it is still null.
        if (mZoomLensMarker == null){
            return;
        }

        // Indicates screen location of lens
        // Lens is centered above red marker
        PointF newScreenPos = new PointF(xPos, yPos - dpToPx(100));
        // Lens
        LatLng reposition = mapBoxMap.getProjection().fromScreenLocation(newScreenPos);
        mZoomLensMarker.setPosition(reposition);

        // Specify bitmap to be displayed inside the lens
        Bitmap circularZoom = getCircularBitmap(
                getZoomedScreenshot(xPos, yPos, mapboxMapBitmap));
        Bitmap redZoom = addBorderToCircularBitmap(circularZoom, 5, Color.BLACK);
        redZoom = addShadowToCircularBitmap(redZoom, 2, Color.GRAY);

        redZoom = addCirclesToBitmap(redZoom, false, Color.RED);

        Icon zoomedIcon = IconFactory.getInstance(getApplicationContext()).fromBitmap(redZoom);
        mZoomLensMarker.setIcon(zoomedIcon);
        mapBoxMap.updateMarker(mZoomLensMarker);

        // Avoid memory leak
        redZoom.recycle();

        // Replace stable markers inside lens with less visible ones
        updateStableMarkers();
    }

    /**
     * A second call does nothing, because the reference is cleared after removal.
     */
    private void hideZoomLens(){
        // If the zoom lens is not being used, then nothing changes in this method
        if (mZoomLensMarker == null){
            return;
        }

        // REMOVE ZOOM LENS
        mZoomLensMarker.remove();
        mZoomLensMarker = null;

        // Restores normal visibility of all stable markers
        updateStableMarkers();
    }

    private void updateStableMarkers(){
        // Hides stable markers and the current location indicator inside the lens,
        // restores them otherwise
        ArrayList<Marker> markers = (ArrayList<Marker>) mapBoxMap.getMarkers();

        if (markerDragging){
            // Lens created, center position
            PointF lensPosition = mapBoxMap.getProjection().toScreenLocation(mZoomLensMarker.getPosition());

            // 60 dp matches half of the 120 dp lens, so "inside" means under the lens image.
            final float lensRadius = dpToPx(ZOOM_LENS_RADIUS_DP);
            for (Marker stableMarker : markers){
                // Ignoring moving markers
                if (stableMarker == mZoomLensMarker || stableMarker == mClickedMarker ||
                        stableMarker == mDraggingMarker || stableMarker == mMarkerOnPolyline){
                    continue;
                }
                // Position of Jth marker
                PointF destPosition = mapBoxMap.getProjection().toScreenLocation(stableMarker.getPosition());

                // Determining (via radius) if the Jth stable marker is within lens
                if (isMarkerInCircle(lensPosition, lensRadius, destPosition)) {
                    // Removing markers inside of the lens boundary by replacing them with invisible
                    // ones.
                    if (!stableMarker.getIcon().equals(
                            getIconFromDrawable(R.drawable.transparent_marker))){
                        stableMarker.setIcon(getIconFromDrawable(R.drawable.transparent_marker));
                    }
                }else{
                    // Restoring markers, if appropriate
                    if (!stableMarker.getIcon().equals(getIconWithCircles(false,Color.GRAY))){
                        stableMarker.setIcon(getIconWithCircles(false,Color.GRAY));
                    }
                }
            }
            // Hide the current location indicator, the polyline and its marker
            // if the current location or the polyline marker is inside the lens;
            // show them otherwise

            // Cancel immediately if resources are not available
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED){
                return;
            }
            // Cancel if the origin location is not known yet
            if (originLocation == null){
                return;
            }
            LatLng latlng = new LatLng(this.originLocation.getLatitude(),
                    this.originLocation.getLongitude());
            PointF locationPos = mapBoxMap.getProjection().toScreenLocation(latlng);
            // Location of the end of the polyline (marker on polyline)
            PointF polylineEnd = mapBoxMap.getProjection().toScreenLocation(mMarkerOnPolyline.getPosition());
            if (isMarkerInCircle(lensPosition,lensRadius,locationPos) ||
                    isMarkerInCircle(lensPosition,lensRadius,polylineEnd)) {
                // Ensuring that the indicator is switched off only once,
                // hence this if statement
                if (locationPlugin.getLocationLayerMode() != 0){
                    locationPlugin.setLocationLayerEnabled(0);
                    mPolyline.setColor(Color.TRANSPARENT);

                    // Change marker to transparent
                    mMarkerOnPolyline.setIcon(getIconFromDrawable(R.drawable.transparent_marker));
                }
            }else{
                // Ensuring the indicator exists
                if (locationPlugin.getLocationLayerMode() != 18){
                    locationPlugin.setLocationLayerEnabled(18);
                    mPolyline.setColor(ContextCompat.getColor(this, R.color.mapbox_blue));

                    // Restore marker to blue
                    mMarkerOnPolyline.setIcon(getIconWithCircles(false,ContextCompat.getColor(this, R.color.mapbox_blue)));
                }
            }
        }else{

            for (Marker stableMarker : markers){
                // Ignoring moving markers
                if (stableMarker == mZoomLensMarker || stableMarker == mClickedMarker ||
                        stableMarker == mDraggingMarker || stableMarker == mMarkerOnPolyline){
                    continue;
                }

                if (!stableMarker.getIcon().equals(getIconWithCircles(false,Color.GRAY))){
                    stableMarker.setIcon(getIconWithCircles(false,Color.GRAY));
                }
            }

            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED){
                return;
            }
            // Cancel if the location plugin is not initialised
            if (this.locationPlugin == null){
                return;
            }

            if (locationPlugin.getLocationLayerMode() != 18){
                locationPlugin.setLocationLayerEnabled(18);
                mPolyline.setColor(ContextCompat.getColor(this, R.color.mapbox_blue));

                // Restore marker to blue
                mMarkerOnPolyline.setIcon(getIconWithCircles(false,ContextCompat.getColor(this, R.color.mapbox_blue)));
            }
        }
    }

    // Determines if the Jth marker being stationary goes inside the lens
    // Formula utilizes screen position, not latlng position
    private boolean isMarkerInCircle(PointF circleCenter, float circleRadius,
                                     PointF destinationPoint){
        float deltaX = destinationPoint.x - circleCenter.x;
        float deltaY = destinationPoint.y - circleCenter.y;

        // Performing Pythagorean Theorem to detect magnitude between the two points,
        // then evaluating it to determine if it is within the zoom lens
        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // The boundary counts as inside. Screen pixels are used so that the lens radius does not
        // change with zoom.
        return circleRadius >= (float) distance;
    }

    private Bitmap getCircularBitmap(Bitmap bitmap){
        Bitmap output;
        // The output is square on the larger side. A non-square input drawn at 0,0 leaves the area
        // outside it transparent.
        int largestDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
        output = Bitmap.createBitmap(largestDimension, largestDimension, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final RectF rect = new RectF(0, 0, largestDimension, largestDimension);

        // The oval is drawn first so that SRC_IN keeps only source pixels that fall inside it.
        // This order is needed for the circular mask.
        canvas.drawOval(rect, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Avoiding memory leak
        bitmap.recycle();

        return output;

    }

    private Bitmap addBorderToCircularBitmap(Bitmap bitmap, int borderWidth, int color){
        // New bitmap size with border
        int newSize = bitmap.getWidth() + borderWidth * 2;

        Bitmap newBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // Drawing bitmap offset by the border width
        canvas.drawBitmap(bitmap, borderWidth, borderWidth, null);

        // Defining circular border
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        float cx = canvas.getWidth() / 2;
        float cy = canvas.getWidth() / 2;
        // Inset by half the stroke so the whole stroke stays inside the canvas. Integer division
        // makes a border of 5 inset by 2.
        float radius = canvas.getWidth() / 2 - borderWidth / 2;

        canvas.drawCircle(cx, cy, radius, paint);

        // Avoiding memory leak
        bitmap.recycle();

        return newBitmap;
    }

    private Bitmap addShadowToCircularBitmap(Bitmap bitmap, int shadowWidth, int color){
        // New bitmap size with shadow; assuming the bitmap is square
        int newSize = bitmap.getWidth() + shadowWidth * 2;

        Bitmap newBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // Drawing bitmap offset by the shadow width
        canvas.drawBitmap(bitmap, shadowWidth, shadowWidth, null);

        // Defining circular shadow
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shadowWidth);
        paint.setAntiAlias(true);

        // Uses the same half-stroke inset as the border, so the shadow ring hugs the new edge.
        canvas.drawCircle(newSize/2, newSize/2, newSize/2 - shadowWidth/2, paint);

        // Avoiding memory leak
        bitmap.recycle();

        return newBitmap;
    }

    private Bitmap addCirclesToBitmap(Bitmap bitmap, boolean isOriginal, int interiorColor){
        // Dividing marker size by two for the original red marker
        float markerSize = 1f;
        // A marker size of 0.5 halves every radius and stroke, giving a 14 dp canvas instead of 28
        // dp.
        if (isOriginal){markerSize /= 2f;}

        // Bitmap is null when only the marker icon itself is needed
        if (bitmap == null){
            // Create a bitmap where all pixels are transparent by default
            bitmap = Bitmap.createBitmap(Math.round(2 * markerSize * dpToPx(14)), Math.round(2 * markerSize * dpToPx(14)), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);

        // Scaling the circles to make the icon
        float cx = bitmap.getWidth()/2;
        float cy = bitmap.getHeight()/2;


        // White interior paint
        final Paint whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(markerSize * 2);

        // Colored interior paint
        final Paint coloredPaint = new Paint();
        coloredPaint.setAntiAlias(false);
        coloredPaint.setColor(interiorColor);
        coloredPaint.setStrokeWidth(markerSize * 2);

        // Black border paint
        final Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(markerSize * 2);

        // Drawing the largest black outline; outer edge has a radius of 11 DP,
        // scaled by the marker size
        float outerEdgeRadiusPx = dpToPx(11) * markerSize;
        canvas.drawCircle(cx, cy, outerEdgeRadiusPx, borderPaint);

        // Drawing the colored circle; outer edge has a radius of 10 DP
        float edgeRadiusPx = dpToPx(10) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, coloredPaint);

        // Drawing the white circle; outer edge has a radius of 8 DP
        edgeRadiusPx = dpToPx(8) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, whitePaint);

        // Drawing the colored circle; outer edge has a radius of 6 DP
        edgeRadiusPx = dpToPx(6) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, coloredPaint);

        // Drawing the white circle; outer edge has a radius of 4 DP
        edgeRadiusPx = dpToPx(4) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, whitePaint);

        // Drawing the colored circle; outer edge has a radius of 2 DP
        edgeRadiusPx = dpToPx(2) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, coloredPaint);

        return bitmap;
    }

    private Bitmap getZoomedScreenshot(int currentXPos, int currentYPos, Bitmap mapboxMapBitmap){
        int lensWidth = dpToPx(120), lensHeight = dpToPx(120);

        // The source window is half the lens size, centred on the touch point, so stretching it to
        // the full lens size gives a 2x zoom. Example: a 120 px lens takes a 60 px square from
        // x-30 to x+30.
        int x0 = currentXPos - lensWidth/4;
        int y0 = currentYPos - lensHeight/4;
        int x1 = x0 + lensWidth/2;
        int y1 = y0 + lensHeight/2;

        // Checking to see if the bitmap boundaries are outside of the map
        // This check happens once per axis
        // Particularly on the upper and left edges
        if (x0 < 0){
            x0 = 0;
        }
        if (y0 < 0){
            y0 = 0;
        }
        // On the lower and right edges
        if (x1 > mapboxMapBitmap.getWidth()){
            x1 = mapboxMapBitmap.getWidth();
        }
        if (y1 > mapboxMapBitmap.getHeight()){
            y1 = mapboxMapBitmap.getHeight();
        }

        // Small rectangular box
        final Rect rect = new Rect(x0, y0, x1, y1);

        // Zoomed in partially transparent bitmap
        Bitmap trueZoom = Bitmap.createScaledBitmap(Bitmap.createBitmap(mapboxMapBitmap, x0, y0, rect.width(), rect.height()), lensWidth, lensHeight, false);

        // Resized Bitmap
        Bitmap newBitmapZoom = Bitmap.createBitmap(lensWidth, lensHeight, Bitmap.Config.ARGB_8888);

        // Custom background for empty space in the lens
        newBitmapZoom.eraseColor(Color.GRAY);


        // Obtaining bitmap's pixels
        int[] pixels = new int[trueZoom.getWidth() * trueZoom.getHeight()];
        trueZoom.getPixels(pixels, 0, trueZoom.getWidth(), 0, 0,
                trueZoom.getWidth(), trueZoom.getHeight());
        // Centres the zoomed image in the lens. The offset is 0 whenever the crop was not clamped.
        newBitmapZoom.setPixels(pixels, 0, trueZoom.getWidth(),
                (lensWidth - trueZoom.getWidth()) / 2,
                (lensHeight - trueZoom.getHeight()) / 2,
                trueZoom.getWidth(),
                trueZoom.getHeight());

        // Avoiding memory leak
        trueZoom.recycle();

        return newBitmapZoom;
    }

    public int dpToPx(int dp){
        // Scales by the horizontal physical dpi against the 160 dpi baseline rather than by the
        // logical density bucket. At xdpi 320, dpToPx(100) returns 200.
        return Math.round(dp *
                (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public int pxToDp(int px){
        // Inverse of dpToPx, with the same xdpi/160 factor. Rounding means a round trip can differ
        // by one unit.
        return Math.round(px /
                (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void addTargetMarkerToMap(String targetMarkerHeader){
        // Target marker with header and position
        TargetMarker newTargetMarker = new TargetMarker(targetMarkerHeader, lastAddedTargetMarkerPosition);

        // Target markers drawn on the map
        if (targetMarkers.containsKey(lastAddedTargetMarkerPosition)){
            targetMarkers.remove(lastAddedTargetMarkerPosition);
            deleteTargetMarkerFromDb(lastAddedTargetMarkerPosition);
        }else{
            // Drawing target marker on map
            Icon grayTargetMarkerIcon = getIconWithCircles(false,Color.GRAY);
            mapBoxMap.addMarker(new MarkerOptions().position(lastAddedTargetMarkerPosition).setIcon(grayTargetMarkerIcon));
        }

        // Adding the new marker (and its position) to the hashmap
        targetMarkers.put(lastAddedTargetMarkerPosition, newTargetMarker);

        // Adding the new target marker to the database
        insertTargetMarkerIntoDb(newTargetMarker);
    }

    public void renameTargetMarker(Marker selectedMarker, String newHeader){
        // TargetMarker located in the HashMap
        TargetMarker selectedTargetMarker = targetMarkers.get(selectedMarker.getPosition());

        // Assign selectedTargetMarker a new String for a header
        selectedTargetMarker.setHeader(newHeader);

        // Delete that marker from the database and then insert again with updated header
        // from the global hashmap
        deleteTargetMarkerFromDb(selectedTargetMarker.getPosition());
        insertTargetMarkerIntoDb(selectedTargetMarker);

        // Update the hashmap as well
        targetMarkers.put(selectedTargetMarker.getPosition(), selectedTargetMarker);
    }

    private void deleteTargetMarkerFromDb(LatLng targetMarkerPosition){
        // Rows are matched by exact double equality on the decimal text of the coordinates. A
        // value that does not print back exactly will not match.
        String criteria = "latitude" + " == " + targetMarkerPosition.getLatitude() + " AND " +
                "longitude" + " == " + targetMarkerPosition.getLongitude();
        mTargetMarkersDbWritable.delete("table_target_markers", criteria,null);
    }

    private void insertTargetMarkerIntoDb(TargetMarker targetMarker){
        String targetMarkerHeader = targetMarker.getHeader();
        double latitude = targetMarker.getPosition().getLatitude();
        double longitude = targetMarker.getPosition().getLongitude();

        ContentValues content = new ContentValues();

        content.put("header", targetMarkerHeader);
        content.put("latitude", latitude);
        content.put("longitude", longitude);

        mTargetMarkersDbWritable.insert("table_target_markers", null, content);
    }

    // Loads the target markers saved in the database
    private void loadTargetMarkersFromDb(){
        Cursor cursor = mTargetMarkersDbReadable
                .rawQuery("SELECT * FROM table_target_markers", null);

        // Filling the hashmap with target markers
        while (cursor.moveToNext()){
            // Reads columns by index, so the table's column order must be header, latitude,
            // longitude. Equal coordinates collapse into one map entry.
            String header = cursor.getString(0);
            double latitude = cursor.getDouble(1);
            double longitude = cursor.getDouble(2);
            LatLng position = new LatLng(latitude, longitude);

            TargetMarker targetMarker = new TargetMarker(header, position);

            // Inserting target marker with position to the hashmap
            targetMarkers.put(position, targetMarker);
        }

        // Closing Cursor object
        cursor.close();
    }

    // Drawing target markers obtained from the database
    // Utilizes the global hashmap with target markers
    private void displayTargetMarkersFromDb(){
        // Gray marker icon, defined only once for all markers
        Icon grayTargetMarkerIcon = getIconWithCircles(false,Color.GRAY);

        // Every marker shares a single icon instance, which the equals checks in
        // updateStableMarkers rely on.
        for (final Map.Entry<LatLng, TargetMarker> currentMarker : targetMarkers.entrySet()) {
            // Display marker
            mapBoxMap.addMarker(new MarkerOptions().position(currentMarker.getKey())
                    .setIcon(grayTargetMarkerIcon));
        }
    }

    private Icon getIconFromDrawable(int id){
        Bitmap markerBitmap = getBitmap(id);
        return IconFactory.getInstance(getApplicationContext()).fromBitmap(markerBitmap);
    }

    private Icon getIconWithCircles(boolean isOriginal, int interiorColor){
        Bitmap markerBitmap = addCirclesToBitmap(null,
                isOriginal, interiorColor);
        return IconFactory.getInstance(getApplicationContext()).fromBitmap(markerBitmap);
    }

    // Calculate using coordinates what the azimuth is from the first point to the second
    private int getAzimuthUsingCoordinates(double lat1, double lat2, double lng1, double lng2){
        double phi = (lat1 + lat2) / 2;
        // Metres per degree of longitude shrink with the cosine of the mean latitude. At 60
        // degrees this gives 111135 * 0.5, which truncates to 55567. The int cast drops the
        // fraction before the value is used as a double.
        double mLong = (int) (111135 * Math.cos(Math.toRadians(phi)));
        double mLat = 111135;
        // Degrees are turned into approximate metres so that both axes share one scale. Lat and
        // lng are passed in interleaved order (lat1, lat2, lng1, lng2).
        double deltaY = (lat2 - lat1) * mLat;
        double deltaX = (lng2 - lng1) * mLong;
        // Bearing from north: acos(dy / distance) gives 0..180 degrees, 0 for due north and 90 for
        // due east. Coincident points give 0/0 and acos(NaN), which (int) Math.round turns into 0.
        int azimuth = (int) Math.round(Math.toDegrees(Math.acos((deltaY) /
                (Math.sqrt((deltaY * deltaY) + (deltaX * deltaX))))));

        // Westward targets lie in the second half of the circle
        if (lng2 < lng1){
            // acos cannot tell east from west, so a westward target is mirrored. Example: 90
            // becomes 270. The % 360 keeps a result of 0 at 0 rather than 360.
            azimuth = (360 - azimuth) % 360;
        }

        return azimuth;
    }

    boolean showConnLostDialog; //indicates that connection loss event should be shown and should disconnect the user

    //dialogs that can be closed with the back button:
    DialogEnterHeader enterHeaderDialog;

    //firmware (DFU) data:
    private int firmwareFileType; //indicates whether firmware or chart files are uploaded; used in DFU
    int mtuSize, cmdNum, firmwareFileChunkNum; //to send data via BLE and to manage firmware file binary tansmission via BLE

    //updating data (downloading charts files, installing charts files, etc.)
    UpdateData updateDataFragment;

    //approximate flat distance in meters between two points:
    private float getDistanceUsingLatLngPoints(double lat1, double lat2, double lng1, double lng2) {
        // Longitude degrees shrink with the cosine of latitude. At 60° this is about 55567 m,
        // while a degree of latitude stays 111135 m. The flat-plane result is only reliable for
        // short distances.
        int meterInDegree = (int)(111135 * Math.cos(Math.toRadians((lat1 + lat2) / 2))); //meters in one degree of longitude at the mean latitude
        double latDiff = 111135 * (lat2 - lat1);
        double lngDiff = meterInDegree * (lng2 - lng1);
        return (float) Math.sqrt(latDiff * latDiff + lngDiff * lngDiff);
    }
    private void enableLocationPlugin() {
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {

            // Create an instance of LOST location engine
            initializeLocationEngine();

            // The plugin is created only once and only after the map is ready; a later call only
            // re-initialises the engine.
            if (locationPlugin == null && mapBoxMap != null) {
                // Create a plugin, activate it
                LocationLayerOptions options = LocationLayerOptions.builder(this)
                        .accuracyAlpha(0) //circle around location
                        .build();
                locationPlugin = new LocationLayerPlugin(mapView, mapBoxMap, locationEngine, options);
                locationPlugin.setLocationLayerEnabled(4); //location layer mode

            }
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }
    @SuppressWarnings( {"MissingPermission"})
    private void initializeLocationEngine() {
        locationEngine = new LostLocationEngine(this);
        locationEngine.setPriority(3); //location engine priority
        locationEngine.addLocationEngineListener(this);
        locationEngine.activate();

        Location lastLocation = locationEngine.getLastLocation();

        // With no cached fix, the camera and polyline wait for the first onLocationChanged.
        if (lastLocation != null) {
            originLocation = lastLocation;
            setCameraPosition(lastLocation);
            updateTargetPolylineWithMarker();
        } else {
            locationEngine.addLocationEngineListener(this);
        }
    }

    private void updateTargetPolylineWithMarker() {
        // Both a location and a loaded map are required; otherwise nothing is drawn yet.
        if (originLocation == null) {
            return;
        }
        if (mapBoxMap == null) {
            return;
        }
        LatLng originLatLng = new LatLng(originLocation.getLatitude(), originLocation.getLongitude());
        LatLng endLatLng = getPointLatLng(originLatLng, instance.getTargetDistance(), instance.getHeading());

        // The polyline and end marker are created on the first call and moved on later calls, so
        // repeated fixes do not add duplicate overlays.
        if (mPolyline == null) {
            mPolyline = mapBoxMap.addPolyline(new PolylineOptions()
                    .add(originLatLng, endLatLng)
                    .color(ContextCompat.getColor(this, R.color.mapbox_blue))
                    .width(2));
            Icon icon = getIconWithCircles(false, ContextCompat.getColor(this, R.color.mapbox_blue));
            mMarkerOnPolyline = mapBoxMap.addMarker(new MarkerOptions().position(endLatLng).setIcon(icon));
        }
        else {
            List<LatLng> points = new ArrayList<>();
            points.add(originLatLng);
            points.add(endLatLng);
            mPolyline.setPoints(points);
            mapBoxMap.updatePolyline(mPolyline);
            mMarkerOnPolyline.setPosition(endLatLng);
        }
    }
    /**
     * Moves tDistance meters from the point along tAngle, measured in degrees clockwise from
     * north. 1000 m at 90° from the equator adds about 0.009° of longitude. This is a flat
     * approximation that degrades near the poles, where cos(lat1) approaches 0.
     */
    private LatLng getPointLatLng(LatLng latLng, float tDistance, int tAngle) { //calculating of end coordinates for polyline using translation calculation method:
        double lat1, long1, lat2, long2;
        lat1 = latLng.getLatitude();
        long1 = latLng.getLongitude();
        lat2 = lat1 + (tDistance * Math.cos(Math.toRadians(tAngle)) / 111135);
        long2 = long1 + tDistance * Math.sin(Math.toRadians(tAngle)) / (111321.390625 * Math.cos(Math.toRadians(lat1)));
        //wrapping coordinates that went out of range:
        if (Math.abs(lat2) > 90) {
            // Reflects across the pole: a latitude of 91 becomes 89, and -92 becomes -88.
            lat2 = Math.signum(lat2) * 180.0 - lat2;
        }
        if (Math.abs(long2) > 180.0) {
            // Wraps longitude once back into range: 190 becomes -170.
            long2 = long2 + Math.signum(long2) * (-360);
        }
        return new LatLng(lat2, long2);
    }
    private void setCameraPosition(Location location) {
        CameraPosition newCameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .build();
        if (mapBoxMap != null) {
            mapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition), 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsToExplain, int[] grantResults) {
        permissionsManager.onRequestPermissionsResult(requestCode, permissionsToExplain, grantResults);
    }
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            enableLocationPlugin();
        }
    }
    @Override
    @SuppressWarnings( {"MissingPermission"})
    public void onConnected() {
        locationEngine.requestLocationUpdates();
    }
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            originLocation = location;
            // The camera is centred only on the first fix, so later fixes do not pull the view
            // away from where the user has panned.
            if (!cameraPositionIsAdjusted) {
                cameraPositionIsAdjusted = true;
                setCameraPosition(location);
            }
            updateTargetPolylineWithMarker();

            String unitsText = instance.getDistanceLocalizationString();
            if (mClickedMarker != null) {
                if (originLocation != null) {
                    float distance = getDistanceUsingLatLngPoints(originLocation.getLatitude(), mClickedMarker.getPosition().getLatitude(), originLocation.getLongitude(), mClickedMarker.getPosition().getLongitude());
                    int azimuth = getAzimuthUsingCoordinates(originLocation.getLatitude(), mClickedMarker.getPosition().getLatitude(), originLocation.getLongitude(), mClickedMarker.getPosition().getLongitude());

                    //пересчет в соответствии с единицами измерения и округление:
                    tvNavigationSettingsDistance.setText(Math.round(instance.toLocalizedDistance(distance)) + " " + unitsText);
                    tvNavigationSettingsAzimuth.setText(azimuth + "\u00B0");
                }
                else { //or, if there's no location, print dashes:
                    tvNavigationSettingsDistance.setText("-- " + unitsText);
                    tvNavigationSettingsAzimuth.setText("-- °");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public void setMapType(int id) {
        mapBoxMap.setStyleUrl(getString(id));
    }

    public void pauseNotifications() {
        // For these device types, data-change notifications are turned off before firmware-update
        // notifications are turned on, so only update responses arrive during the transfer.
        if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST|| instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            mBluetoothLeService.setCharacteristicNotification(vampireCharacteristics.dataChange, false);
        }
        mBluetoothLeService.setCharacteristicNotification(vampireCharacteristics.firmwareUpdateData, true);
    }

    //firmware update functions
    public void setFirmwareFileType(int type) {
        firmwareFileType = type;
    }
    public int getFirmwareFileType() {
        return firmwareFileType;
    }
    public void loadFirmwareFile(String url) {
        //generating fragment with loading message:
        updateDataFragment = new UpdateData();
        updateDataFragmentTitle = getString(R.string.update_firmware_loading);
        updateDataFragment.setDialogTitle(updateDataFragmentTitle);
        updateDataExecuting = true;
        updateDataFragmentTag = "downloadFirmwareFragment";

        //показать окно загрузки
        if (getFragmentManager().findFragmentByTag(updateDataFragmentTag) == null) {
            updateDataFragment.show(getFragmentManager(), updateDataFragmentTag);
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference httpsReference = storage.getReferenceFromUrl(url);
        // The local file name is whatever follows the last '/' in the URL; a URL ending in '/'
        // gives an empty name.
        final String fileName = url.substring(url.lastIndexOf('/')+1);

        //creating local file
        File directory = new File(firmwareFolder);
        // The download target folder must exist before getFile writes into it.
        if (!directory.exists()) { //if there's no directory, create it
            directory.mkdirs();
        }
        File localFile = new File(firmwareFolder, fileName);

        //downloading file
        httpsReference.getFile(localFile).addOnSuccessListener(
                taskSnapshot -> {
                    Log.e("firebase", " local file created " + localFile.toString());
                    // local temp file has been created

                    closeUpdateDataFragment();

                    //starting to install firmware:
                    updateDataFragment = new UpdateData();
                    updateDataFragmentTitle =  getString(R.string.update_firmware_installing);
                    updateDataFragment.setDialogTitle(updateDataFragmentTitle);
                    updateDataExecuting = true;
                    updateDataFragmentTag = "installFirmwareFragment";

                    if (getFragmentManager().findFragmentByTag(updateDataFragmentTag) == null) {
                        updateDataFragment.show(getFragmentManager(), updateDataFragmentTag);
                    }
                    // Transfer state is reset before the header is written, so the header goes out
                    // with command number 0 and chunk numbering starts at 0.
                    setMTUSize(0);
                    setFirmwareUpdateCmdNum(0);
                    setFirmwareUpdateAck(false);
                    setFirmwareFile(localFile);
                    setFirmwareFileChunkNum(0);

                    //At first, we send to the device the information about overall firmware file binary file size:
                    byte[] fwSize = new byte[5];
                    // The length is cast to int, so files of 2 GB or more would not fit.
                    byte[] length = VampireCharacteristics.intToByteArray((int)getFirmwareFile().length(), 4);
                    System.arraycopy(length, 0, fwSize, 0, 4);

                    fwSize[4] = (byte)getFirmwareFileType(); //to distinguish firmwares from charts files

                    writeFirmware(fwSize);

                }).addOnFailureListener(exception -> {

                    Log.e("firebase", " firmware file download error " + exception.toString());
                    closeUpdateDataFragment();
                    showOkDialog(getString(R.string.update_firmware_load_error), "firmwareDownloadErrorFragment");

                }).addOnProgressListener(taskSnapshot -> {
                    // Multiplying by 100L before dividing keeps the percentage in long; a total
                    // byte count of zero would throw ArithmeticException.
                    int progress = Math.round(taskSnapshot.getBytesTransferred() * 100L / taskSnapshot.getTotalByteCount()); //percentage
                    updateDataSavedProgress = progress;
                    if (updateDataFragment != null) {
                        updateDataFragment.setValue(progress);
                    }
                });
    }
    void showOkDialog(String s, String tag) {
        DialogOk dialog = DialogOk.newInstance(s);
        dialog.show(getSupportFragmentManager(), tag);
    }
    /**
     * Sends non-chunk packets such as the size header at the start and the closing data at the
     * end. Returns silently on null data or when the firmware characteristic is not available.
     */
    public void writeFirmware(byte[] sendArray) { //если нужно отправить данные, отличные от блоков прошивки (то есть, в конце, а также в начале - заголовок с ее длиной)
        if (sendArray == null) {
            return;
        }
        BluetoothGattCharacteristic ch = vampireCharacteristics.firmwareUpdateData;
        if (ch == null) {
            return;
        }
        // Every firmware packet is one byte longer than its payload: byte 0 is the current command
        // number, the payload follows from byte 1.
        byte[] fullSendArray = new byte[sendArray.length + 1]; //first byte re-define as command number
        fullSendArray[0] = (byte)getFirmwareUpdateCmdNum();
        //add command number byte to our full packet of message to be sent:
        System.arraycopy(sendArray, 0, fullSendArray, 1, sendArray.length);
        mBluetoothLeService.writeCharacteristic(ch, fullSendArray);

    }
    public void setMTUSize(int size) {
        this.mtuSize = size;
    }
    public int getMTUSize() {
        return mtuSize;
    }
    public void setFirmwareUpdateCmdNum(int cmdNum) {
        this.cmdNum = cmdNum;
    }
    public int getFirmwareUpdateCmdNum() {
        return cmdNum;
    }
    public void setFirmwareUpdateAck(boolean ack) {
        this.ack = ack;
    }
    public boolean getFirmwareUpdateAck() {
        return ack;
    }
    public void setFirmwareFile(File file) {
        this.firmwareFile = file;
    }
    public File getFirmwareFile() {
        return firmwareFile;
    }
    public void setFirmwareFileChunkNum(int num) {
        this.firmwareFileChunkNum = num;
    }
    public int getFirmwareFileChunkNum() {
        return firmwareFileChunkNum;
    }
    public byte[] getChunkOfData(int chunkNum) {
        int firmwareSize = (int)getFirmwareFile().length();
        byte[] data;
        // Eight bytes below the MTU are reserved; the chunk itself carries a 4-byte chunk number
        // and writeFirmware prepends one command byte. The MTU must be set above 8 before chunks
        // are requested, or chunkSize is zero or negative.
        int chunkSize = getMTUSize() - 8; //правда, не настолько большая дельта, но все же! Ведь нам нужно 4 байта под номер комманды и 4 байта под номер блока

        // Marks the final chunk by index: with a 1000-byte file and MTU 108, chunkSize is 100, so
        // chunks 0..9 exist and chunk 9 clears firmwareTransmissionExecuting. The flag is cleared
        // before the chunk is read, so the caller sees it as "this is the last one".
        if (chunkNum == (int) Math.ceil((float) firmwareSize / chunkSize) - 1) { //выключаем отправку блоков, когда дошли до последней отправки
            firmwareTransmissionExecuting = false;
        }

        // Bytes 0..3 hold the chunk number and the file data starts at offset 4.
        data = new byte[chunkSize + 4]; // to pass firmware data via DFU
        int readBytes = 0;

        try (FileInputStream fis = new FileInputStream(getFirmwareFile());
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            // Seeks to the chunk's start; the long cast keeps chunkNum * chunkSize from
            // overflowing int on large files.
            bis.skip(chunkNum * (long)chunkSize); //переход на смещение
            readBytes = bis.read(data, 4, chunkSize); //чтение в массив со смещением 4 байта
        } catch 
            (IOException e) { 
            e.printStackTrace();
        }

        //добавем номер блока
        byte[] num = VampireCharacteristics.intToByteArray(chunkNum, 4);
        System.arraycopy(num, 0, data, 0, 4);

        // Integer arithmetic: with chunkNum 5, chunkSize 100 and a 1000-byte file this gives 50.
        // The product is int, so it can overflow for very large files, and firmwareSize of zero
        // would divide by zero.
        int percentage = (100 * chunkNum * chunkSize);
        percentage = Math.round(percentage / firmwareSize);
        updateDataSavedProgress = percentage;
        if (updateDataFragment != null) {
            updateDataFragment.setValue(percentage);
        }

        // Only the final chunk is shortened; earlier chunks keep the full chunkSize + 4 length.
        if (!firmwareTransmissionExecuting) {
            //the last chunk is trimmed to the bytes actually read
            data = Arrays.copyOfRange(data, 0, readBytes + 4);
        }

        return data;
    }

    @Override
    public void onBackPressed() {
        String tab = tabHost.getCurrentTabTag();
        Log.d("myLogs", "On back pressed. Tab: " + tab);

        //Dismissing fragments one by one. First of all, we should dismiss UpdateData to prevent mistakes when different fragments might be shown on top of each other:
        if (updateDataExecuting) {
            updateDataFragment.dismiss();
            updateDataFragment = null;
            moveTaskToBack(true);
        }
        else if (enteringHeader) { //header input dialog
            enteringHeader = false;
            enterHeaderDialog.dismiss();
        }
        else if (enteringMapType) { //map type dialog
            enteringMapType = false;
            enterMapTypeDialog.dismiss();
        }

        else if ("tag0".equals(tab)) { //main parameters; one menu
            if (getPickerMenuVisibility()) { //picker menu opened
                setPickerMenuVisibility(false);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(pickerMenu);
                fragmentTransaction.commit();
            } else if (getMeteostationPanelVisibility()) { //meteostation menu opened
                setMeteostationPanelVisibility(false);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(meteostationPanel);
                fragmentTransaction.commit();
            }
            else {
                // Clearing showConnLostDialog before the deliberate disconnect keeps the resulting
                // disconnect event from being reported as a lost connection.
                showConnLostDialog = false;
                mBluetoothLeService.disconnect();
                super.onBackPressed();
            }
        } else if ("tag1".equals(tab)) { //graphics menu
            if (instance.getDeviceType() != Vampire.DeviceType.WINDMASTER &&
                    instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_CALYPSO &&
                    instance.getDeviceType() != Vampire.DeviceType.WINDMASTER_FT205) { //Vampire graphics
                showConnLostDialog = false;
                mBluetoothLeService.disconnect();
                super.onBackPressed();
            }
            else { //meteostation
                if (fragmentChartsParameterSettings.isVisible()) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragmentChartsParameterSettings);
                    fragmentTransaction.commit();
                }
                else if (fragmentChartsMeasureUnitSettings.isVisible()) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragmentChartsMeasureUnitSettings);
                    fragmentTransaction.commit();
                }
                else if (fragmentMeteostationCharts != null && fragmentMeteostationCharts.isVisible()) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragmentMeteostationCharts);
                    fragmentTransaction.commit();
                }
                else {
                    showConnLostDialog = false;
                    mBluetoothLeService.disconnect();
                    super.onBackPressed();
                }
            }
        } else if ("tagcomb".equals(tab)) { //combined parameters; two menus
            // The list works as a back stack. With fewer than two entries there is no previous
            // screen to show, so back leaves the activity.
            if (parametersFragmentList.size() < 2) {
                showConnLostDialog = false;
                mBluetoothLeService.disconnect();
                super.onBackPressed();
            }
            else {
                Fragment fragment = parametersFragmentList.get(parametersFragmentList.size() - 1); //the last added fragment
                parametersFragmentList.remove(fragment); //delete fragment
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // After removing the top entry, the new last entry is shown again.
                fragmentTransaction.replace(R.id.mFrame, parametersFragmentList.get(parametersFragmentList.size() - 1)); //show the previose fragment from the list
                fragmentTransaction.commit();
            }
        } else if ("tag3".equals(tab)) { //a map tab
            showConnLostDialog = false;
            mBluetoothLeService.disconnect();
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }

        //Bluetooth connection:
        if (!noDevice) {
            // The flag guards against registering the GATT receiver twice across repeated resumes.
            if (!receiverRegistered) {
                receiverRegistered = true;
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            if(mBluetoothLeService != null){
                final boolean result = mBluetoothLeService.connect(mDeviceAddress);
                Log.d("myLogs", "Connect request result=" + result);
            }
        }

        //Magnitometr sensor processing:
        if (sensorManager != null) {
            sensorManager.registerListener(mSensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
        }

        // Rebuilds the progress dialog after the back button dropped it while an update was still
        // running, using the saved title and tag.
        if (updateDataExecuting && updateDataFragment == null) {
            updateDataFragment = new UpdateData();
            updateDataFragment.setDialogTitle(updateDataFragmentTitle);
            updateDataFragment.show(getFragmentManager(), updateDataFragmentTag);
        }
    }

    /**
     * Releases the map, the location updates and the sensor listener while the activity is not in
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
        // Fused location updates are used only by the Windmaster variants, so only they need to be
        // released here.
        if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
            instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO||
            instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
            // Updates are removed before the disconnect because they are tied to this client; an
            // unconnected client has nothing to remove.
            if ((googleApiClient != null) && (googleApiClient.isConnected())) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, mLocationListener);
                googleApiClient.disconnect();
            }
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * Requests a position every 5000 ms, and no faster than that, at balanced power accuracy.
     */
    private void startLocationUpdates() {
        locationRequest = new LocationRequest()
                .setPriority (LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(UPDATE_INTERVAL)			// 5 seconds, in milliseconds
                .setFastestInterval(FASTEST_INTERVAL); 	// 5 seconds, in milliseconds

        // If neither fine nor coarse location is granted, the method returns silently and no
        // updates are requested. Either permission alone is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, mLocationListener);
    }

    /**
     * Every fragment shown in the parameters frame is also appended to parametersFragmentList, so
     * the list records the order in which screens were opened. Showing the same fragment twice
     * adds it twice.
     */
    public void showParametersFragment(Fragment someFragment){
        Log.d("myLogs","showParametersFragment");
        parametersFragmentList.add(someFragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, someFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows the meteostation panel and fills it with converted readings. Temperature and
     * pressure are rounded to whole units, humidity gets a percent sign and wind speed uses the
     * shared formatter. For example, a converted temperature of 21.6 is shown as "22" plus the
     * unit string.
     */
    public void showMeteostationFragment(){
        Log.d("myLogs","showMeteostationFragment");
        setMeteostationPanelVisibility(true);
        // Detaching and then attaching the panel rebuilds its view; the transaction runs at once,
        // so the values set below go into that view, also on the first visit.
        fragmentTransaction = getSupportFragmentManager().beginTransaction().detach(meteostationPanel).attach(meteostationPanel);
        fragmentTransaction.replace(R.id.firstTabNew, meteostationPanel);
        fragmentTransaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        int temperature = Math.round(instance.toLocalizedTemperature(instance.getMeteostationTemperature()));
        meteostationPanel.setTemperature(temperature + " " + instance.getTemperatureLocalizationString());
        int pressure = Math.round(instance.toLocalizedPressure(instance.getMeteostationPressure()));
        meteostationPanel.setPressure(pressure + " " + instance.getPressureLocalizationString());
        int humidity = instance.getMeteostationHumidity();
        meteostationPanel.setHumidity(humidity + "%");
        float value = instance.getMeteostationWindSpeed();
        value = instance.toLocalizedWindSpeed(value);
        meteostationPanel.setWindSpeed(instance.formatter.format(value) + " " + instance.getWindSpeedLocalizationString());
        float wind = instance.getMeteostationWindAzimuth();
        meteostationPanel.setWindAzimuth(wind+"°");
    }

    //данная переменная обозначает находится ли сейчас активным меню выбора целей
    boolean pickerMenuVisible = false;

    void setPickerMenuVisibility(boolean value){
        pickerMenuVisible = value;
    }

    boolean getPickerMenuVisibility(){
        return pickerMenuVisible;
    }

    /**
     * Shows the picker with the current value, limits and step of the static cmTargetDistance
     * model. The title gets the localized distance unit appended after a comma.
     */
    public void showPickerMenuFragment(){
        Log.d("myLogs","showPickerMenuFragment");
        setPickerMenuVisibility(true);
        String title = getString(R.string.label_target_distance_picker_menu) + ", " + instance.getDistanceLocalizationString();
        float currentValue = cmTargetDistance.getCurrentValue();
        float minValue = cmTargetDistance.getMinValue();
        float maxValue = cmTargetDistance.getMaxValue();
        float step = cmTargetDistance.getStep();
        pickerMenu.setMainParameters(title, currentValue, minValue, maxValue, step);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.firstTabNew, pickerMenu);
        fragmentTransaction.commit();
    }

    /**
     * Charts replace the whole tab host rather than one tab frame, so they cover the tab bar as
     * well.
     */
    void showMeteostationChartsFragment(int firstGraphParameter){
        Log.d("myLogs","showMeteostationChartsFragment");
        fragmentMeteostationCharts.setFirstGraphParameter(firstGraphParameter);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.tabhost, fragmentMeteostationCharts);
        fragmentTransaction.commit();
    }

    /**
     * The settings fragment is added on top of the charts, not swapped in for them. The charts
     * stay underneath, and their current parameters are handed over before the fragment is shown.
     */
    void showChartsParameterSettingsFragment(){
        Log.d("myLogs","showChartsParameterSettingsFragment");
        fragmentChartsParameterSettings.setParametersList(fragmentMeteostationCharts.getFirstGraphParameter(), fragmentMeteostationCharts.getSecondGraphParameter(),fragmentMeteostationCharts.getFromSecondGraphButton());
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.tabhost, fragmentChartsParameterSettings);
        fragmentTransaction.commit();
    }

    /**
     * The unit list is refreshed before the isAdded check. A fragment that is already on screen
     * still gets the current parameters, and it is not added a second time.
     */
    void showChartsMeasureUnitSettingsFragment(){
        Log.d("myLogs","showChartsMeasureUnitSettingsFragment");
        fragmentChartsMeasureUnitSettings.setMeasureUnitsList(fragmentMeteostationCharts.getFirstGraphParameter(),fragmentMeteostationCharts.getSecondGraphParameter());
        if (fragmentChartsMeasureUnitSettings.isAdded()){
            return;
        }
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.tabhost, fragmentChartsMeasureUnitSettings);
        fragmentTransaction.commit();
    }

    public void addToParametersFragmentList(Fragment fragment){
        parametersFragmentList.add(fragment);
    }

    /**
     * This method and the similar show methods below share one pattern: record the fragment in
     * parametersFragmentList, then swap it into the mFrame parameters frame.
     */
    void showTemperatureMeasureTimerSettingsFragment(){
        Log.d("myLogs","showTemperatureMeasureTimerSettingsFragment");
        parametersFragmentList.add(fragmentTemperatureMeasureTimerSettings);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentTemperatureMeasureTimerSettings);
        fragmentTransaction.commit();
    }

    void showCompassSettingsFragment(){
        Log.d("myLogs","showCompassSettingsFragment");
        parametersFragmentList.add(fragmentCompassSettings);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentCompassSettings);
        fragmentTransaction.commit();
    }

    void showMeteostationLocalizationMenuFragment(){
        Log.d("myLogs","showMeteostationLocalizationMenuFragment");
        parametersFragmentList.add(fragmentMeteostationLocalizationMenu);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentMeteostationLocalizationMenu);
        fragmentTransaction.commit();
    }

    /**
     * The parameter is set after the fragment is recorded and before it is committed, so it is
     * already in place when the fragment builds its view.
     */
    public void showMeteostationLocalizationSettingsFragment(int parameter){
        Log.d("myLogs","showMeteostationLocalizationSettingsFragment");
        parametersFragmentList.add(fragmentMeteostationLocalizationSettings);
        fragmentMeteostationLocalizationSettings.setLocalizationParameter(parameter);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentMeteostationLocalizationSettings);
        fragmentTransaction.commit();
    }

    boolean meteostationPanelVisible = true;

    void setMeteostationPanelVisibility(boolean value){
        meteostationPanelVisible = value;
    }

    boolean getMeteostationPanelVisibility(){
        return meteostationPanelVisible;
    }

    void showTelemetryRadioChannelSettingsFragment(){
        Log.d("myLogs","showTelemetryRadioChannelSettingsFragment");
        parametersFragmentList.add(fragmentTelemetryRadioChannelSettings);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentTelemetryRadioChannelSettings);
        fragmentTransaction.commit();
    }

    void showMeteostationDeviceInfoFragment(){
        Log.d("myLogs","showMeteostationDeviceInfoFragment");
        parametersFragmentList.add(fragmentMeteostationDeviceInfo);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentMeteostationDeviceInfo);
        fragmentTransaction.commit();
    }

    public void showMeteostationFrequencyOffsetFragment(){
        Log.d("myLogs","showMeteostationFrequencyOffsetFragment");
        parametersFragmentList.add(fragmentMeteostationFrequencyOffsetSettings);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mFrame, fragmentMeteostationFrequencyOffsetSettings);
        fragmentTransaction.commit();
    }

    /**
     * Sets up the display tab for the current device type and attaches the custom drawn views to
     * their frames.
     */
    void createDisplayTab(){
        if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            //если это ВАмпир-СТ
        }
        else {
            //если это не Вампир-СТ, то убираются параметры целей
            LinearLayout currentParameters = (LinearLayout) findViewById(R.id.currentParameters);
            currentParameters.setVisibility(View.GONE);
            //и шкала дальности
            LinearLayout layoutTurretScale = (LinearLayout) findViewById(R.id.layoutTurretScale);
            layoutTurretScale.setVisibility(View.GONE);
            //и заменяется правило для параметров атмосферы. теперь над ними будут находиться еще и цели
            LinearLayout atmosphereParameters = (LinearLayout) findViewById(R.id.atmosphereParameters);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)atmosphereParameters.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.targetParameters);
        }

        turretScaleView = (TurretScaleView) findViewById(R.id.turretScale);
        drawCompas = new DrawCompas(this);
        chargeView = new ChargeView(this);
        displayOrientationAngle = new DisplayOrientationAngle(this);
        displayOrientationHorizontal = new DisplayOrientationHorizontal(this);
        milDot = (VampireMilDot) activity.findViewById(R.id.milDotView);
        compasArrow = (ImageView)findViewById(R.id.compasArrow);
        // The compass arrow image is turned by 180 degrees at start.
        compasArrow.setRotation(180);
        FrameLayout frameOrientation = (FrameLayout) findViewById(R.id.positionAngle);
        frameOrientation.addView(displayOrientationAngle);
        frameOrientationDirection = (ImageView) findViewById(R.id.positionCompas);
        FrameLayout frameHorizontal = (FrameLayout) findViewById(R.id.frameHorizontal);
        frameHorizontal.addView(displayOrientationHorizontal);
        FrameLayout frameCharge = (FrameLayout) findViewById(R.id.frameCharge);
        frameCharge.addView(chargeView);
        //стрелки горизонтальной и вертикальной поправок
        imageHorizontalCorrection = (ImageView)findViewById(R.id.horizontalCorrection);
        // Both correction arrows are drawn by the same routine. The vertical one is turned by -90
        // degrees so that it points along the other axis.
        imageHorizontalCorrection.setImageBitmap(drawWindArrow(0));
        verticalCorrection = (ImageView)findViewById(R.id.verticalCorrection);
        verticalCorrection.setImageBitmap(drawWindArrow(-90));

    }

    /**
     * This is the new layout's version of the device split. Non-ST devices drop the distance scale
     * and free the target block from its BELOW rule. ST devices hide the target block and move
     * first1 under the scale instead.
     */
    void createNewDisplayTab(){
        if (instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST && instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            //если это не Вампир-СТ
            //шкалу дистанции убираем
            LinearLayout layoutTurretScaleNew = (LinearLayout) findViewById(R.id.layoutTurretScaleNew);
            layoutTurretScaleNew.setVisibility(View.GONE);
            LinearLayout targetParametersNew = (LinearLayout) findViewById(R.id.targetParametersNew);
            RelativeLayout.LayoutParams targetParametersParams = (RelativeLayout.LayoutParams)targetParametersNew.getLayoutParams();
            targetParametersParams.removeRule(RelativeLayout.BELOW);
        }
        else{
            //если это Вампир-СТ
            //убираем параметры целей
            LinearLayout targetParameters = (LinearLayout)findViewById(R.id.targetParametersNew);
            targetParameters.setVisibility(View.GONE);
            LinearLayout first1 = (LinearLayout) findViewById(R.id.first1);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)first1.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTurretScaleNew);
        }
    }

    /**
     * All four map buttons share one listener, so it has to tell them apart by the view it
     * receives. mapBtnClickListener has to be assigned before this runs, or the buttons get no
     * listener.
     */
    void initializeMapTools(){
        mapToggleLayers = (FloatingActionButton) findViewById(R.id.mapToggleLayers);
        mapZoomIn = (FloatingActionButton) findViewById(R.id.mapZoomIn);
        mapZoomOut = (FloatingActionButton) findViewById(R.id.mapZoomOut);
        mapCenter = (FloatingActionButton) findViewById(R.id.mapCenter);
        mapToggleLayers.setOnClickListener(mapBtnClickListener);
        mapZoomIn.setOnClickListener(mapBtnClickListener);
        mapZoomOut.setOnClickListener(mapBtnClickListener);
        mapCenter.setOnClickListener(mapBtnClickListener);
    }

    /**
     * Inflates a two-line list item, sets both texts and the click listener, and appends it to
     * parent. It is inflated with attachToRoot false, so it gets the parent's layout params
     * without being attached twice. The item is returned so the caller can keep it.
     */
    public static View setItem(int layout, String desc, String desc2, View.OnClickListener listener, LinearLayout parent, LayoutInflater ltInflater) {
        View item = ltInflater.inflate(layout, parent, false);

        TextView tvDesc = (TextView) item.findViewById(R.id.tvName);
        tvDesc.setText(desc);

        TextView tvDesc2 = (TextView) item.findViewById(R.id.textInfo);
        tvDesc2.setText(desc2);

        item.setOnClickListener(listener);
        parent.addView(item);
        return item;
    }

    /**
     * Index 3 is the fourth tab, which is the parameters tab only in the Solo and ST layout built
     * in createTabs. The meteostation layout has only two tabs.
     */
    public void showNotificationOnParametersTab() {
        // Both badge methods store into the same notificationView field. Each hide method
        // therefore hides whichever badge was shown last, whatever its tab.
        View tabviewLayoutContainer = tabHost.getTabWidget().getChildTabViewAt(3);
        notificationView = new BadgeView(this, tabviewLayoutContainer.findViewById(R.id.layoutBadgeIcon));
        notificationView.setText(" ! ");
        notificationView.show();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = 25;
        notificationView.setLayoutParams(params);
    }

    /**
     * Index 1 is the parameters tab in the two-tab meteostation layout.
     */
    public void showNotificationOnSettingsMeteostationTab() {
        View tabviewLayoutContainer = tabHost.getTabWidget().getChildTabViewAt(1);
        notificationView = new BadgeView(this, tabviewLayoutContainer.findViewById(R.id.layoutBadgeIcon));
        notificationView.setText(" ! ");
        notificationView.show();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = 25;
        notificationView.setLayoutParams(params);
    }

    public void hideNotificationOnParametersTab() {
        notificationView.hide();
    }

    public void hideNotificationOnSettingsTab() {
        notificationView.hide();
    }

    /**
     * Blocks the calling thread for about s milliseconds, in 1 ms sleeps. Zero or a negative s
     * returns at once. An interrupt is only printed, and the loop keeps going until the count runs
     * out.
     */
    public void waitIdle(int s){
        while(s-- > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //записываем в устройство текущее оружие

    public void writeCurrentGun(int value){
        // Only gun slots 0 to 7 are accepted. Anything else is ignored without writing.
        if ((value < 0)||(value > 7)){
            return;
        }
        // If the characteristic has not been found on the device yet, nothing is sent.
        BluetoothGattCharacteristic temp = vampireCharacteristics.weaponsCurrentGun;
        if (temp == null){
            return;
        }
        // The slot is sent as a single byte.
        temp.setValue(VampireCharacteristics.intToByteArray(value,1));
        mBluetoothLeService.writeRepeatedCharacteristic(temp);
        // Only devices other than the ST also get their sight settings resent after a gun change.
        // The ballistic options are resent for every device type.
        if ((instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST)&&(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357)){
            mBluetoothLeService.updateSightSettings();
        }
        //здесь же отправляем характеристики оружия
        mBluetoothLeService.updateBcoptionCharacteristics();
    }

    /**
     * Builds the tabs for the device type. Solo and ST devices get display, corrections,
     * navigation and parameters tabs, in that order. Every other device is treated as a
     * meteostation and gets two tabs. The tab indices used by the badge methods depend on this
     * order.
     */
    void createTabs(){
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        if ((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO)||
                (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357)||
                (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240)||
                (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST)||
                (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)){
            //если это соло и СТ версия
            TabHost.TabSpec tabSpec;
            // первая вкладка
            tabSpec = tabHost.newTabSpec("tag0");
            tabSpec.setIndicator(createTabView(getResources().getString(R.string.tab_display_new), R.drawable.display_selector_new));
            tabSpec.setContent(R.id.firstTabNew);
            tabHost.addTab(tabSpec);
            // вторая вкладка
            tabSpec = tabHost.newTabSpec("tag1");
            tabSpec.setIndicator(createTabView(getResources().getString(R.string.tab_corrections), R.drawable.correction_selector));
            tabSpec.setContent(R.id.correctionsTab);
            tabHost.addTab(tabSpec);
            // третья вкладка
            tabSpec = tabHost.newTabSpec("tag3");
            tabSpec.setIndicator(createTabView(getResources().getString(R.string.tab_navigation), R.drawable.navigation_selector));
            tabSpec.setContent(R.id.mMap);
            tabHost.addTab(tabSpec);
            // четвертая вкладка "параметры оружия"
            tabSpec = tabHost.newTabSpec("tagcomb");
            tabSpec.setIndicator(createTabView(getResources().getString(R.string.tab_parameters), R.drawable.parameters_selector));
            tabSpec.setContent(R.id.mFrame);
            tabHost.addTab(tabSpec);
        }
        else{
            //в противном случае это метеостанция
            TabHost.TabSpec tabSpec;
            // первая вкладка
            tabSpec = tabHost.newTabSpec("tag1");
            tabSpec.setIndicator(createTabView(getResources().getString(R.string.meteostation_tag_meteostation), R.drawable.display_selector_meteostation));
            tabSpec.setContent(R.id.firstTab);
            tabHost.addTab(tabSpec);
            //вторая вкладка
            // вкладка "параметры оружия" здесь она используется для отображения характеристик метеостанции
            tabSpec = tabHost.newTabSpec("tagcomb");
            tabSpec.setIndicator(createTabView(getResources().getString(R.string.tab_parameters), R.drawable.parameters_selector));
            tabSpec.setContent(R.id.mFrame);
            tabHost.addTab(tabSpec);
        }
        // The listener is attached only after all tabs have been added.
        tabHost.setOnTabChangedListener(tabChangeListener);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Inflates the tab indicator with the tab widget as parent, only to get its layout params, and
     * does not attach it. The text size is fixed at 12 dp.
     */
    View createTabView(String tagId, int drawableId) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab, tabHost.getTabWidget(), false);
        TextView title = (TextView) view.findViewById(R.id.tabText);
        title.setText(tagId);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        ImageView icon = (ImageView) view.findViewById(R.id.tabIcon);
        icon.setImageResource(drawableId);
        return view;
    }

    /**
     * Decides the folder where received firmware is saved. The string "empty" is the default that
     * marks a preference that was never stored.
     */
    void checkPreferencesFirmware(){
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        String filePath = sharedPreferences.getString(getString(R.string.firmware_folder), "empty");
        if (filePath.equals("empty")) {//предпочтений нет создаем новые
            Log.d("myLogs", "Empty preferences");
            //проверим есть ли у нас sdcard
            String state = Environment.getExternalStorageState();
            // Only when external storage is mounted is a VampireFirmwares folder saved in the
            // preference and created if missing. Otherwise the storage root is used for this run
            // and nothing is stored, so the check runs again on the next call.
            if (state.equals(Environment.MEDIA_MOUNTED)) //значит есть
            {
                String folderToPath=Environment.getExternalStorageDirectory() + File.separator+"VampireFirmwares";
                Log.d("myLogs","Folder name: "+ folderToPath );
                //в предпочтения пишем имя фолдера в который будут сохранять полученные прошивки
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getString(R.string.firmware_folder), folderToPath);
                // commit writes the preference synchronously, before the folder is created.
                editor.commit(); // Запоминаем данные
                firmwareFolder=folderToPath;
                //проверяем есть ли ваш рабочий фолдер, если нет то создаем его
                File dir1 = new File(folderToPath);
                if(!dir1.exists()){
                    dir1.mkdirs();
                }
            }
            else{
                String folderToPath=""+Environment.getExternalStorageDirectory();
                firmwareFolder=folderToPath;
                Log.d("myLogs","No SDCARD");
            }
        }
        else {
            //предпочтения есть, просто используем их
            Log.d("myLogs", "File path: " + filePath);
            // A stored path is used as it is. It is not checked again for existence.
            firmwareFolder=filePath;
        }
    }

    // Writes weapon, atmosphere, wind and rangefinder values to Bluetooth characteristics
    // and updates the matching text views.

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
     * Sights here are indexed weapon * 8 + sight, 0..63, wider than the 0..7 used for the current
     * sight of a gun.
     */
    public void writeSightName(int sight_index, String sight_name) {
        // The range check runs before the null check, so an out-of-range index returns even when
        // the characteristic exists.
        if(!(sight_index>=0 && sight_index < WEAPON_AMOUNT * SIGHT_AMOUNT) ||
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
     * Payload is 2 bytes: the profile number, then the target mode in one byte.
     */
    public void writeRangefinderTarget(int profile, int value) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.rangefinderProfileTargetDeterminationWrite;

        if (characteristic == null)
            return;

        // Prepare values

        byte[] profileNumber = vampireCharacteristics.intToByteArray(profile, 1);
        byte[] targetBytes = vampireCharacteristics.intToByteArray(value, 1);

        // Init data
        byte[] data = new byte[targetBytes.length + 1];

        data[0] = profileNumber[0];
        System.arraycopy(targetBytes, 0, data, 1, targetBytes.length);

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
     * The direction is sent as one byte.
     */
    public void writeSpinDriftTwistDirection(int twistDirection) {
        BluetoothGattCharacteristic characteristic = vampireCharacteristics.spinDriftTwistDir;

        if (characteristic == null)
            return;

        byte[] data = vampireCharacteristics.intToByteArray(twistDirection, 1);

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

        /**
         * Volatile because RssiThread reads it off the UI thread; onDestroy sets it to null after
         * unbinding, and the polling loop takes the resulting NullPointerException as its signal
         * to stop.
         */
        public volatile BluetoothLeService mBluetoothLeService;
        /**
         * Cleared only by unblockBulletVelocityPointCountFlag in the code here; volatile because
         * it can be read and written from different threads.
         */
        private volatile boolean bulletVelocityPointsBlocking = false;

        /**
         * Sends the one-byte status as is, with no range check; returns without writing when the
         * characteristic has not been found.
         */
        public void writeCoriolisAuto(byte status)
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.coriolisAuto;
                if (characteristic == null) return;
                byte[] data = new byte[1];
                data[0] = status;
                Log.d("myLogs", "writeCoriolisAuto: "+VampireCharacteristics.byteArrayToHex(data));
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        void unblockBulletVelocityPointCountFlag()
        {
                bulletVelocityPointsBlocking = false;
        }

        /**
         * Point indices 0 to 4 are accepted, so at most five points. Payload is one index byte
         * then the float bytes from floatToByteArray, e.g. index 2 gives data[0] = 2 followed by
         * speed_b.
         */
        public void writeBulletVelocityPointSpeed(int pointIndex, float velocity)
        {
                if(pointIndex < 0 || pointIndex > 4) return;
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.bulletVelocityByPointV0Write;
                if (characteristic == null) return;
                byte[] point_index = VampireCharacteristics.intToByteArray(pointIndex, 1);
                byte[] speed_b = VampireCharacteristics.floatToByteArray(velocity);
                // Sized from speed_b rather than a fixed count, so the layout follows whatever
                // length floatToByteArray returns.
                byte[] data = new byte[1 + speed_b.length];
                data[0] = point_index[0];
                System.arraycopy(speed_b, 0, data, 1, speed_b.length);
                Log.d("myLogs", "writeBulletVelocityPointSpeed: "+VampireCharacteristics.byteArrayToHex(data));
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Same layout and 0 to 4 index range as writeBulletVelocityPointSpeed, with the
         * temperature in place of the speed.
         */
        public void writeBulletVelocityPointTemperature(int pointIndex, float temperature)
        {
                if(pointIndex < 0 || pointIndex > 4) return;
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.bulletVelocityByPointTV0Write;
                if (characteristic == null) return;
                byte[] point_index = VampireCharacteristics.intToByteArray(pointIndex, 1);
                byte[] temperature_b = VampireCharacteristics.floatToByteArray(temperature);
                byte[] data = new byte[1 + temperature_b.length];
                data[0] = point_index[0];
                System.arraycopy(temperature_b, 0, data, 1, temperature_b.length);
                Log.d("myLogs", "writeBulletVelocityPointTemperature: "+VampireCharacteristics.byteArrayToHex(data));
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Always writes the single fixed byte 90.
         */
        public void writeBulletVelocityPointAdd()
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.bulletVelocityByPointAdd;
                if (characteristic == null) return;
                byte[] data = new byte[1];
                data[0] = 90;
                Log.d("myLogs", "writeBulletVelocityPointAdd: "+VampireCharacteristics.byteArrayToHex(data));
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Changes only the local list, bounded by its current count rather than by 4, then
         * broadcasts the removed index; nothing is written to the device here.
         */
        void setBulletVelocityPointDelete(int pointIndex)
        {
                Log.d("myLogs", "setBulletVelocityPointDelete: "+pointIndex);
                if(pointIndex < 0 || pointIndex >= instance.getBulletVelocityCount()) return;
                instance.removeBulletVelocityPoint(pointIndex);
                Intent intent = new Intent("com.teltelin.vampire.vampire.BULLET_VELOCITY_DELETE_POINT_CHANGED");
                intent.putExtra("com.teltelin.vampire.vampire.BULLET_POINT_ID", pointIndex);
                sendBroadcast(intent);
        }

        /**
         * The payload is just the index byte; it has no value bytes after it, unlike the speed and
         * temperature writes.
         */
        public void writeBulletVelocityPointDelete(int pointIndex)
        {
                if(pointIndex < 0 || pointIndex > 4) return;
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.bulletVelocityByPointDel;
                if (characteristic == null) return;
                byte[] point_index = VampireCharacteristics.intToByteArray(pointIndex, 1);
                Log.d("myLogs", "writeBulletVelocityPointDelete: "+VampireCharacteristics.byteArrayToHex(point_index));
                characteristic.setValue(point_index);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * A read request uses the same index-plus-float layout as the write, with 0.0f filling the
         * value field.
         */
        public void writeBulletVelocityPointV0Req(int pointIndex)
        {
                if(pointIndex < 0 || pointIndex > 4) return;
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.bulletVelocityByPointV0ReqResp;
                if (characteristic == null) return;
                byte[] point_index = VampireCharacteristics.intToByteArray(pointIndex, 1);
                byte[] speed_b = VampireCharacteristics.floatToByteArray(0.0f);
                byte[] data = new byte[1 + speed_b.length];
                data[0] = point_index[0];
                System.arraycopy(speed_b, 0, data, 1, speed_b.length);
                Log.d("myLogs", "writeBulletVelocityPointV0Req: "+VampireCharacteristics.byteArrayToHex(data));
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Same request layout as writeBulletVelocityPointV0Req, aimed at the temperature point
         * characteristic.
         */
        public void writeBulletVelocityPointTV0Req(int pointIndex)
        {
                if(pointIndex < 0 || pointIndex > 4) return;
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.bulletVelocityByPointTV0ReqResp;
                if (characteristic == null) return;
                byte[] point_index = VampireCharacteristics.intToByteArray(pointIndex, 1);
                byte[] speed_b = VampireCharacteristics.floatToByteArray(0.0f);
                byte[] data = new byte[1 + speed_b.length];
                data[0] = point_index[0];
                System.arraycopy(speed_b, 0, data, 1, speed_b.length);
                Log.d("myLogs", "writeBulletVelocityPointTV0Req: "+VampireCharacteristics.byteArrayToHex(data));
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * true is sent as 1 and false as 0, in one byte.
         */
        public void writeLedStatus(boolean value)
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.systemLed;
                if (characteristic == null) return;
                int value_i = value?1:0;
                byte[] data = VampireCharacteristics.intToByteArray(value_i, 1);
                Log.d("myLogs", "Write systemLed characteristic: "+VampireCharacteristics.byteArrayToHex(data)+" Value: "+value);
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        public void writeRfStatus(boolean value)
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.systemRf;
                if (characteristic == null) return;
                int value_i = value?1:0;
                byte[] data = VampireCharacteristics.intToByteArray(value_i, 1);
                Log.d("myLogs", "Write systemRf characteristic: "+VampireCharacteristics.byteArrayToHex(data)+" Value: "+value);
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Sent in two bytes; the byte order and how values outside two bytes are handled depend on
         * intToByteArray.
         */
        public void writeRfFrequencyOffset(int offset)
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.systemRfFreqOffset;
                if (characteristic == null) return;
                byte[] data = VampireCharacteristics.intToByteArray(offset, 2);
                Log.d("myLogs", "Write systemRfFreqOffset characteristic: "+VampireCharacteristics.byteArrayToHex(data)+" Value: "+offset);
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Packed into one byte with no range check; what happens to values above one byte depends
         * on intToByteArray.
         */
        public void writeMeasurementInterval(int value)
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.measurementInterval;
                if (characteristic == null) return;
                byte[] data = VampireCharacteristics.intToByteArray(value, 1);
                Log.d("myLogs", "Write atmosphereExtendedMeasurementInterval characteristic: "+VampireCharacteristics.byteArrayToHex(data)+" Value: "+value);
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Always writes the value 1 in one byte; nothing in this method resets it to another
         * value.
         */
        public void writeStartMeasurement()
        {
                BluetoothGattCharacteristic characteristic = vampireCharacteristics.startMeasurement;
                if (characteristic == null) return;
                int value = 1;
                byte[] data = VampireCharacteristics.intToByteArray(value, 1);
                Log.d("myLogs", "Write atmosphereExtendedStartMeasurement characteristic: "+VampireCharacteristics.byteArrayToHex(data)+" Value: "+value);
                characteristic.setValue(data);
                mBluetoothLeService.writeRepeatedCharacteristic(characteristic);
        }

        /**
         * Builds the set of actions mGattUpdateReceiver listens for. CURRENT_WEAPON_CHANGED is
         * added twice; IntentFilter matches a repeated action the same as a single one.
         */
        private final static IntentFilter makeGattUpdateIntentFilter()
        {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                intentFilter.addAction("com.example.bluetooth.le.ACTION_START_READING_COMPLETED");
                intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_RSSI_LEVEL");
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction("android.location.PROVIDERS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.MODEL_NUMBER_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_PRESSURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_HUMIDITY_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_AUTO_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.WIND_SPEED_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.WIND_AZIMUTH_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.WIND_AZIMUTH_RELATIVE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_CURRENT_PROFILE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_GET_TARGET_DISTANCE");
                intentFilter.addAction("com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_WIND_DIRECTION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_MAIN_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CHARGE_LEVEL_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.COMPASS_CALIB_STATUS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.LED_STATUS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RF_STATUS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RF_FREQUENCY_OFFSET_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.TRUE_NORTH_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_TEMPERATURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.MEASUREMENT_STATUS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.DOOR_FAN_STATUS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.MEASUREMENT_INTERVAL_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.TARGET_DISTANCE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.TARGET_WINDAGE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.TARGET_ELEVATION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_DISTANCE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_ELEVATION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RANGE_EXTERN_ELEVATION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.RANGE_EXTERN_WINDAGE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.PITCH_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.HEADING_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.ROLL_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CLICKS_CURRENT_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CLICKS_TARGET_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CLICKS_ELEVATION_CORRECTION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.CLICKS_WINDAGE_CORRECTION_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.METEOSTATION_TEMPERATURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.METEOSTATION_PRESSURE_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.METEOSTATION_HUMIDITY_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.METEOSTATION_WIND_SPEED_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.METEOSTATION_WIND_AZIMUTH_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.METEOSTATION_STATUS_CHANGED");
                intentFilter.addAction("com.teltelin.vampire.vampire.DEV_INFO_FIRMWARE_REVISION");
                intentFilter.addAction("com.teltelin.vampire.vampire.DEV_INFO_HARDWARE_REVISION");
                intentFilter.addAction("com.teltelin.vampire.vampire.FIRMWARE_UPDATE_DATA");
                return intentFilter;
        }

        /**
         * Each component is null-checked because which ones exist depends on the device type and
         * on setup.
         */
        @Override
        protected void onStart()
        {
                super.onStart();
                // The Google API client is connected only for the Windmaster types; for other
                // types it is left as is even if it is set.
                if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER
                        || instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO
                        || instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205)
                {
                        if (googleApiClient != null)
                        {
                                googleApiClient.connect();
                        }
                }
                if (locationEngine != null)
                {
                        locationEngine.requestLocationUpdates();
                }
                if (locationPlugin != null)
                {
                        locationPlugin.onStart();
                }
                if (mapView != null)
                {
                        mapView.onStart();
                }
        }

        /**
         * super.onStop() is called first, then location updates stop, matching the request made in
         * onStart.
         */
        @Override
        protected void onStop()
        {
                super.onStop();
                if (locationEngine != null)
                {
                        locationEngine.removeLocationUpdates();
                }
                if (locationPlugin != null)
                {
                        locationPlugin.onStop();
                }
                // The update dialog is dismissed only when visible, and the reference is dropped
                // so a later onStop does not dismiss it again.
                if (updateDataFragment != null && updateDataFragment.isVisible())
                {
                        updateDataFragment.dismiss();
                        updateDataFragment = null;
                }
                if (mapView != null)
                {
                        mapView.onStop();
                }
        }

        @Override
        protected void onDestroy()
        {
                super.onDestroy();
                // Runs before the noDevice check, so mBluetoothLeService is assumed non-null at
                // this point.
                if(mBluetoothLeService.connectionLostDialog!=null)
                        mBluetoothLeService.connectionLostDialog.dismiss();
                Log.d("myLogs", "Main activity On Destroy");
                if (mapView != null)
                {
                        mapView.onDestroy();
                }
                if (locationEngine != null)
                {
                        locationEngine.deactivate();
                }
                // The receiver and service are only registered or bound when a device is present,
                // so they are released under the same noDevice condition; unregistering a receiver
                // that was never registered throws IllegalArgumentException.
                if (!noDevice)
                {
                        receiverRegistered = false;
                        unregisterReceiver(mGattUpdateReceiver);
                }
                // The Vampire Solo and ST types release the mapsforge graphic cache; every other
                // type releases the wind rose control instead, and only when one was created.
                if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO
                        || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357
                        || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240
                        || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST
                        || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)
                {
                        AndroidGraphicFactory.clearResourceMemoryCache();
                }
                else if (mWindRoseControl != null)
                {
                        mWindRoseControl.onExit();
                }
                // Unbinding comes after the receiver is unregistered, so no GATT broadcast is
                // handled against a service that is already unbound.
                if (!noDevice)
                {
                        unbindService(mServiceConnection);
                        // Clearing the reference makes RssiThread hit a NullPointerException on
                        // its next poll and stop, even before stopThread below takes effect.
                        mBluetoothLeService = null;
                }
                if (rssiThread != null)
                {
                        // Only sets the flag; a thread sleeping in its one-second wait stops on
                        // its next loop check, not at once.
                        rssiThread.stopThread();
                        rssiThread = null;
                }
        }

        @Override
        public void onLowMemory()
        {
                super.onLowMemory();
                if (mapView != null)
                {
                        mapView.onLowMemory();
                }
        }

    /**
     * The arrow is drawn pointing right in a 30x30 square and then rotated about its centre (15,
     * 15), so any angle stays inside the bitmap.
     */
    Bitmap drawWindArrow(int angle) {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(ContextCompat.getColor(this, R.color.display_view_background));

        canvas.drawColor(ContextCompat.getColor(this, R.color.display_view_background));

        Paint paint = new Paint();
        Matrix matrix = new Matrix();

        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        matrix.reset();
        matrix.setRotate(angle, 15F, 15F);
        path.reset();
        path.moveTo(5, 0);
        path.lineTo(24, 15);
        path.lineTo(5, 29);
        path.close();
        // Only the path is rotated, not the canvas, so the background fill stays unrotated.
        path.transform(matrix);

        canvas.drawPath(path, paint);
        return bitmap;
    }

    /** Advances the data synchronization progress by one characteristic **/
    void updateDataSynchronizationProgress() {
        // With no total set, there is nothing to divide by, so the call neither counts nor reports
        // progress.
        if (totalCharacteristicsAmount <= 0) {
            return;
        }
        // Pre-increment counts this characteristic before dividing; the float cast keeps the
        // fraction, e.g. 3 of 8 gives 37.5, rounded to 38 percent.
        int progress = Math.round((float) ++updatedCharacteristicsCount / totalCharacteristicsAmount * 100F);
        Log.d("myLogs", "updateDataSynchronizationProgress: " + progress + " " + updatedCharacteristicsCount
                + " " + totalCharacteristicsAmount);
        updateDataSavedProgress = progress;
        if (updateDataFragment != null) {
            updateDataFragment.setValue(progress);
        }
    }

    /**
     * This does not reset updatedCharacteristicsCount, so a new total is measured against the
     * count left from earlier calls.
     */
    void setTotalDataSynchronizationAmount(int totalCharacteristicsAmount) {
        this.totalCharacteristicsAmount = totalCharacteristicsAmount;
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width
     * and height.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Starts the thread that reads RSSI every second **/
    void startRssiThread() {
        rssiThread = new RssiThread();
        rssiThread.start();
    }

    /** Stopper for RSSI thread **/
    void stopRssiThread() {
        if (rssiThread != null) {
            rssiThread.stopThread();
            // Dropping the reference lets a later startRssiThread create a fresh thread. A stopped
            // thread may still finish its current sleep.
            rssiThread = null;
        }
    }

    /** Updates target elevation view **/
    void updateTargetElevation() {
        float tempTargetElevation = instance.getTargetElevation();
        float tempCurrentDistance = instance.getTargetDistance();
        float tempForCurrentMetric = instance.toLocalizedOffset(
                tempTargetElevation,
                tempCurrentDistance
        );

        //Calculations with clicks in elevation
        tempTargetElevation += instance.getClicksElevationCorrection() / 10F;
        float newOffset = instance.toLocalizedOffset(
                tempTargetElevation,
                tempCurrentDistance
        );

        // The sign only chooses the arrow direction; once the arrow is set, the magnitude is
        // shown.
        if (newOffset < 0) {
            newOffset *= -1;
            m1stFragment.updateElevationImageView(180);
            imgvCorrectionsElevationDirection.setRotation(270);
        }
        else {
            m1stFragment.updateElevationImageView(0);
            imgvCorrectionsElevationDirection.setRotation(90);
        }

        if (tempForCurrentMetric < 0) {
            tempForCurrentMetric *= -1;
        }

        // Magnitudes of 1000 or more are shown in thousands with a K suffix; e.g. 1500 becomes
        // "1.5K", depending on the formatter.
        m1stFragment.updateTargetElevation(
                instance.getOffsetLocalizationString(),
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsElevationValueOld.setText(
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsElevationMeasureUnit.setText(instance.getOffsetLocalizationString());
        tvCorrectionsElevationValueNew.setText(
                newOffset >= 1000
                ? floatOffsetToFormattedString(newOffset / 1000F) + "K"
                : floatOffsetToFormattedString(newOffset)
        );
    }

    private String floatOffsetToFormattedString(float data) {
        String value = "";

        // The formatter follows the offset unit. Codes outside 0..6 give an empty string.
        switch (instance.getLocalizationOffsetMain()) {
            case 0:
            case 1:
            case 2:
                value = instance.twistFormatter.format(data);
                break;
            case 3:
            case 4:
                value = instance.formatter.format(data);
                break;
            case 5:
            case 6:
                value = instance.formatterInt.format(data);
                break;
        }

        return value;
    }

    /** Updates target windage view **/
    void updateTargetWindage() {
        float tempCurrentDistance = instance.getTargetDistance();
        float tempTargetWindage = instance.getTargetWindage();
        float tempForCurrentMetric = instance.toLocalizedOffset(
                tempTargetWindage,
                tempCurrentDistance
        );
        tempTargetWindage += instance.getClicksWindageCorrection() / 10F;
        float newOffset = instance.toLocalizedOffset(
                tempTargetWindage,
                tempCurrentDistance
        );

        // A negative windage turns the arrows to the opposite side, and only the magnitude is
        // displayed.
        if (newOffset < 0) {
            newOffset *= -1;
            m1stFragment.updateWindageImageView(180);
            imgvCorrectionsWindageDirection.setRotation(180);

        }
        else {
            m1stFragment.updateWindageImageView(0);
            imgvCorrectionsWindageDirection.setRotation(0);
        }

        if (tempForCurrentMetric < 0) {
            tempForCurrentMetric *= -1;
        }

        m1stFragment.updateTargetWindage(
                instance.getOffsetLocalizationString(),
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsWindageValueOld.setText(
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsWindageMeasureUnit.setText(instance.getOffsetLocalizationString());
        tvCorrectionsWindageValueNew.setText(
                newOffset >= 1000
                ? floatOffsetToFormattedString(newOffset / 1000F) + "K"
                : floatOffsetToFormattedString(newOffset)
        );
    }

    void updateTargetElevationClicks() {
        if (m1stFragment != null) {
            // Negative counts are compared by magnitude, so -1200 also shows in thousands, as
            // "-1.2K".
            m1stFragment.updateTargetElevationClicks(
                    Math.abs(instance.getClicksTarget()) >= 1000
                    ? instance.formatter.format(((float)instance.getClicksTarget()) / 1000F) + "K"
                    : String.valueOf(instance.getClicksTarget())
            );
        }

        tvCorrectionsElevationClicksValueOld.setText(
                Math.abs(instance.getClicksTarget()) >= 1000
                ? instance.formatter.format(((float)instance.getClicksTarget()) / 1000F) + "K"
                : String.valueOf(instance.getClicksTarget())
        );

        // The new value is the target clicks plus the correction, formatted with the same K rule.
        tvCorrectionsElevationClicksValueNew.setText(
                Math.abs(instance.getClicksTarget() + instance.getClicksElevationCorrection()) >= 1000
                ? instance.formatter.format((float)(instance.getClicksTarget() + instance.getClicksElevationCorrection()) / 1000F) + "K"
                : String.valueOf(instance.getClicksTarget() + instance.getClicksElevationCorrection())
        );
    }

    /** Updates target windage clicks view **/
    void updateTargetWindageClicks() {
        //Clicks in windage
        float tempCurrentDistance = instance.getTargetDistance();
        float tempTargetWindage = instance.getTargetWindage();
        float tempForCurrentMetric = instance.toLocalizedOffset(
                tempTargetWindage,
                tempCurrentDistance
        );

        // The ratio starts from the target distance; some units scale it
        float ratio = tempCurrentDistance;
        float mlfloat = tempForCurrentMetric;
        int tempClicks;
        // The value is first rounded through the same formatter that displays it, so the click
        // count matches the number on screen.
        switch (instance.getLocalizationOffsetMain()) {
            case 0:
                mlfloat = Float.parseFloat(instance.twistFormatter.format(tempForCurrentMetric));
                ratio = 1F;
                break;
            case 1:
                mlfloat = Float.parseFloat(instance.twistFormatter.format(tempForCurrentMetric));
                ratio = 3.4377F;
                break;
            case 2:
                mlfloat = Float.parseFloat(instance.twistFormatter.format(tempForCurrentMetric));
                ratio = 3.6F;
                break;
            case 3:
                mlfloat = Float.parseFloat(instance.formatter.format(tempForCurrentMetric));
                ratio *= 0.03937F;
                break;
            case 4:
                mlfloat = Float.parseFloat(instance.formatter.format(tempForCurrentMetric));
                ratio /= 10F;
                break;
            case 5:
                mlfloat = Float.parseFloat(instance.formatterInt.format(tempForCurrentMetric));
                break;
            case 6:
                mlfloat = Float.parseFloat(instance.formatterInt.format(tempForCurrentMetric));
                // With ratio = 1 / click value the divisor becomes 1, so clicks equal the
                // formatted value itself.
                ratio = 1F / instance.getBcoptionsClickHValue();
                break;
            default:
                ratio = 1F;
                break;
        }
        // The divisor is the click value times a unit ratio, and the tiny addend tips exact halves
        // upward before rounding; e.g. case 0 with mlfloat 0.75 and click value 0.1 gives 7.5,
        // which rounds to 8.
        tempClicks = Math.round((mlfloat / (instance.getBcoptionsClickHValue() * ratio)) + 0.00001F);
        // This stores the count for other readers before the views are refreshed.
        instance.setWindageClicks(tempClicks);

        m1stFragment.updateTargetWindageClicks(
                Math.abs(tempClicks) >= 1000
                ? instance.formatter.format(((float)tempClicks) / 1000F) + "K"
                : String.valueOf(tempClicks)
        );

        tvCorrectionsWindageClicksValueOld.setText(
                Math.abs(tempClicks) >= 1000
                ? instance.formatter.format(((float)tempClicks) / 1000F) + "K"
                : String.valueOf(tempClicks)
        );

        tvCorrectionsWindageClicksValueNew.setText(
                Math.abs(tempClicks + instance.getClicksWindageCorrection()) >= 1000
                ? instance.formatter.format((float)(tempClicks + instance.getClicksWindageCorrection()) / 1000F) + "K"
                : String.valueOf(tempClicks + instance.getClicksWindageCorrection())
        );
    }

    /** Updates current elevation view **/
    void updateCurrentElevation() {
        float data = instance.getCurrentElevation();
        float currentDistance = instance.getCurrentDistance();
        data = instance.toLocalizedOffset(
                data,
                currentDistance
        );
        textCurrentElevation.setText(
                instance.getCurrentDistance() < 0
                ? "--"
                : instance.formatter.format(data) + " " + instance.getOffsetLocalizationString()
        );
    }

    void updateCurrentWindage() {
        float data = instance.getCurrentWindage();
        float currentDistance = instance.getCurrentDistance();
        data = instance.toLocalizedOffset(
                data,
                currentDistance
        );
        if (textCurrentWindage != null) {
            textCurrentWindage.setText(
                    instance.getCurrentDistance() < 0
                    ? "--"
                    : instance.formatter.format(data) + " " + instance.getOffsetLocalizationString()
            );
        }
    }

    void closeUpdateDataFragment() {
        Log.d("myLogs", "closeUpdateDataFragment");
        // The fragment is cleared, and the executing flag reset, only when it is visible. A hidden
        // fragment stays referenced.
        if ((updateDataFragment != null) && updateDataFragment.isVisible()) {
            updateDataFragment.dismiss();
            updateDataFragment = null;
            updateDataExecuting = false;
        }
    }

    //DATA SYNC
    boolean updateDataExecuting;

    public void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    //GET CLOCK ANGLE
    String getAngleClock(int angle) {
        // Reduces to (-359..359), then shifts negatives up so deltaAngle is 0..359; e.g. -90 gives
        // -90 % 360 = -90, then 270.
        angle = angle % 360;
        int deltaAngle = (angle < 0) ? (angle + 360) : angle;
        // Each step of 15 degrees is half a clock hour, so clock runs 0..24; e.g. 270 / 15 = 18,
        // and 355 rounds to 24.
        int clock = Math.round(deltaAngle / 15F);
        int minutes = 0;
        String hours;

        // An even count is a whole hour, an odd count a half hour; e.g. 18 gives 9 : 00, and 19
        // gives (19 - 1) / 2 = 9 with 30 minutes.
        if (clock %2 == 0) {
            clock = clock / 2;
        }
        else {
            minutes = 5;
            clock = (clock - 1) /2;
        }

        switch (clock) {
            // A count of 24 halves to 12, so angles near 360 show as 12 : 00, the same as 0.
            case (0):
            case (12):
                hours = "12";
                break;

            case (1):
                hours = "01";
                break;

            case (2):
                hours = "02";
                break;

            case (3):
                hours = "03";
                break;

            case (4):
                hours = "04";
                break;

            case (5):
                hours = "05";
                break;

            case (6):
                hours = "06";
                break;

            case (7):
                hours = "07";
                break;

            case (8):
                hours = "08";
                break;

            case (9):
                hours = "09";
                break;

            case (10):
                hours = "10";
                break;

            case (11):
                hours = "11";
                break;

            default:
                hours = "";
        }

        // The minutes variable only ever holds 0 or 5, so 5 is shown as ": 30", the half hour.
        return (minutes == 0) ? (hours + " : 00") : (hours + " : 30");
    }

    //INTERNET
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /* Firmware update */
    public boolean hasNewFirmware;

    private void checkStdFwUpdate() {
        if (firestore == null) {
            firestore = FirebaseFirestore.getInstance();
        }

        String currentStdFwRev = instance.getFirmwareRev();

        // The revision is parsed as a decimal number, so only revision strings that parse as
        // numbers can be checked.
        if (TextUtils.isEmpty(currentStdFwRev)) {
            // Missing firmware revision
            return;
        }

        final double currentStdFwRevNum = Double.parseDouble(currentStdFwRev);
        String collectionName = null;

        if (instance.getDeviceType() == null) {
            return;
        }

        // Each device type maps to its own firmware collection. Some types require a minimum
        // revision, below which the check stops.
        switch (instance.getDeviceType()) {
            case VAMPIRE_ST:
                if (currentStdFwRevNum < MIN_FW_REV_OF_ST_FOR_STD_FW_UPD) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_st);
                }

                break;

            case VAMPIRE_ST_SSD1357:
                collectionName = getString(R.string.firebase_collection_st_ssd1357);
                break;

            case VAMPIRE_SOLO:
                if (currentStdFwRevNum < MIN_FW_REV_OF_SOLO_FOR_STD_FW_UPD) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_solo);
                }

                break;

            case VAMPIRE_SOLO_SSD1357:
                collectionName = getString(R.string.firebase_collection_solo_ssd1357);
                break;

            case VAMPIRE_SOLO_OLED240:
                if (currentStdFwRevNum < MIN_FW_REV_OF_SOLO_OLED240_FOR_STD_FW_UPD) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_solo_oled240);
                }

                break;

            case WINDMASTER:
                if (currentStdFwRevNum < MIN_FW_REV_OF_WM_FOR_STD_FW_UPD) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_windmaster);
                }

                break;

            case WINDMASTER_CALYPSO:
                if (currentStdFwRevNum < MIN_FW_REV_OF_WM_CALYPSO_WM_FT205_FOR_STD_FW_UPD) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_windmaster_calypso);
                }
                break;

            case WINDMASTER_FT205:
                if (currentStdFwRevNum < MIN_FW_REV_OF_WM_CALYPSO_WM_FT205_FOR_STD_FW_UPD) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_windmaster_ft205);
                }
                break;

            default:
                break;
        }

        final ArrayList<FirmwareItem> firmwareItems = new ArrayList<>();

        final CollectionReference firmwareCollRef = firestore.collection(collectionName);
        final String VERSION = getString(R.string.firebase_field_version);

        // Only active entries are fetched, in ascending version order, so the list is stored from
        // oldest to newest.
        firmwareCollRef
                .whereEqualTo(getString(R.string.firebase_field_active), true)
                .orderBy(VERSION, Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    for (DocumentSnapshot item : queryDocumentSnapshots.getDocuments()) {

                        // The description field follows the app locale: Russian when it matches,
                        // otherwise English.
                        final String DESCRIPTION = getString(R.string.vampire_locale).equals(getString(R.string.locale_ru)) ?
                                getString(R.string.firebase_field_description_ru) :
                                getString(R.string.firebase_field_description_en);

                        FirmwareItem entry = new FirmwareItem(
                                item.getString(DESCRIPTION).replace("\\n", "\n"),
                                item.getString(getString(R.string.firebase_field_md5)),
                                item.getString(getString(R.string.firebase_field_url)),
                                String.valueOf(item.get(VERSION))
                        );
                        firmwareItems.add(entry);

                        Double itemVersion = item.getDouble(VERSION);
                        // Any stored version above the current revision flags new firmware. With
                        // ascending order, the last match left in newestFirmwareVersion is the
                        // highest.
                        if (itemVersion != null && itemVersion > Double.parseDouble(instance.getFirmwareRev())) {
                            this.hasNewFirmware = true;
                            this.newestFirmwareVersion = String.valueOf(item.get(VERSION));
                        }
                    }

                    // The update view is shown when any active firmware exists, even one that is
                    // not newer than the installed version.
                    if (firmwareItems.size() > 0) {
                        this.instance.setFirmwareItems(firmwareItems);
                        if ((instance.getDeviceType() == Vampire.DeviceType.WINDMASTER) || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO)
                                    || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205)) {
                            fragmentSettingsMeteostation.showUpdateFirmwareView(true);
                        }
                        else {
                            fragmentParameters.fragmentGeneralSettings.showUpdateFirmwareView(true);
                        }
                        setHasAvailableFirmwares(true);
                    }
                    if (this.hasNewFirmware) {
                        if ((instance.getDeviceType() == Vampire.DeviceType.WINDMASTER) || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO)
                                    || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205)) {
                            showNotificationOnSettingsMeteostationTab();
                        }
                        else {
                            showNotificationOnParametersTab();
                        }
                    }

                    // The check counts as done only after a successful query. A failure leaves the
                    // flag false.
                    this.firmwareUpdateChecked = true;

                    // The audio check runs only when online, not already done, and after the
                    // hardware version has arrived.
                    if (!isNetworkAvailable() || this.audioFirmwareUpdateChecked || !this.hardwareVersionReceived) {
                        // Skip audio firmware check
                        return;
                    }
                    // Audio firmware exists only for Vampire devices
                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        checkSndFwUpdate();
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure, the audio check is still attempted under the same conditions,
                    // but without the device-type filter used on success.
                    if (!isNetworkAvailable() || this.audioFirmwareUpdateChecked || !this.hardwareVersionReceived) {
                        // Skip audio firmware check
                        return;
                    }

                    checkSndFwUpdate();
                });
    }

    /**
     * The list must hold at least one item. Versions are compared numerically, and on equal
     * versions the first index wins.
     */
    public int getNewestFirmwareIndex() {
        ArrayList<FirmwareItem> firmwareItemList = instance.getFirmwareItems();
        Double tempVersion = Double.parseDouble(firmwareItemList.get(0).getVersion());
        int newestFirmwareIndex = 0;

        for (int i = 0; i < firmwareItemList.size(); i++) {
            double iterVersion = Double.parseDouble(firmwareItemList.get(i).getVersion());
            if (iterVersion > tempVersion)
            {
                tempVersion = iterVersion;
                newestFirmwareIndex = i;
            }
        }
        return newestFirmwareIndex;
    }


    private void checkSndFwUpdate() {

        final String hardRev = instance.getHardwareRev();
        final String firmRev = instance.getFirmwareRev();

        if (TextUtils.isEmpty(hardRev) || TextUtils.isEmpty(firmRev))
            return;

        // Both revisions must be numeric strings such as "4.71". Empty values return early above,
        // but any other non-numeric text throws NumberFormatException.
        final double hardRevDouble = Double.parseDouble(hardRev);
        final double firmRevDouble = Double.parseDouble(firmRev);

        // Sound firmware updates need a minimum hardware and firmware revision
        switch (instance.getDeviceType()) {

            case WINDMASTER:
            case WINDMASTER_CALYPSO:
            case WINDMASTER_FT205:
                return;

            case VAMPIRE_ST:
                // VAMPIRE_ST needs hardware 4.0 or higher and firmware 4.71 or higher. For
                // example, hardware 4.0 with firmware 4.70 returns without querying.
                if (hardRevDouble < MIN_HW_REV_OF_ST_FOR_SND_FW_UPD || firmRevDouble < MIN_FW_REV_OF_SOLO_OR_ST_FOR_SND_FW_UPD) {
                    return;
                }
                break;

            case VAMPIRE_SOLO:
                if (hardRevDouble < MIN_HW_REV_OF_SOLO_OR_SOLO_OLED240_FOR_SND_FW_UPD || firmRevDouble < MIN_FW_REV_OF_SOLO_OR_ST_FOR_SND_FW_UPD) {
                    return;
                }
                break;

            case VAMPIRE_SOLO_OLED240:
                // The OLED240 model has a lower firmware threshold (2.0) than the other Vampire
                // models.
                if (hardRevDouble < MIN_HW_REV_OF_SOLO_OR_SOLO_OLED240_FOR_SND_FW_UPD || firmRevDouble < MIN_FW_REV_OF_SOLO_OLED240_FOR_SND_FW_UPD) {
                    return;
                }
                break;
        }

        // Items are added in ascending version order because the query sorts them that way.
        final ArrayList<AudioFirmwareItem> audioFirmwareItems = new ArrayList<>();

        if (firestore == null)
            firestore = FirebaseFirestore.getInstance();

        firestore.collection(getString(R.string.firebase_collection_sound))
                .whereEqualTo(getString(R.string.firebase_field_active), true)
                .orderBy(getString(R.string.firebase_field_version), Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {

                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {

                        String descriptionField;

                        // The description language follows the app locale string. Any locale other
                        // than the Russian one gets the English field.
                        if (getString(R.string.vampire_locale).equals(getString(R.string.locale_ru))) {
                            descriptionField = getString(R.string.firebase_field_description_ru);
                        } else {
                            descriptionField = getString(R.string.firebase_field_description_en);
                        }

                        // Firestore text keeps line breaks as the two characters backslash and n,
                        // so they are turned into real newlines before display. A document that
                        // lacks the description field returns null here and throws.
                        audioFirmwareItems.add(new AudioFirmwareItem(documentSnapshot.getString(descriptionField).replace("\\n", "\n"),
                                documentSnapshot.getString(getString(R.string.firebase_field_md5)),
                                documentSnapshot.getString(getString(R.string.firebase_field_url)),
                                String.valueOf(documentSnapshot.get(getString(R.string.firebase_field_version)))));
                    }

                    // An empty result leaves hasAudioFirmwares and the update view as they were.
                    // It only marks the sound check as done.
                    if (audioFirmwareItems.size() > 0) {
                        hasAudioFirmwares = true;
                        instance.setAudioFirmwareItems(audioFirmwareItems);
                        fragmentParameters.fragmentGeneralSettings.showUpdateFirmwareView(true);

                        setHasAvailableFirmwares(true);
                    }

                    audioFirmwareUpdateChecked = true;
                    // The standard firmware check waits for the sound check to succeed. It runs
                    // only if no standard check has been done yet and the firmware version has
                    // already arrived, so both checks never run at the same time. A failed sound
                    // query starts none: a failed standard query starts the sound one, and the two
                    // would start each other without end.
                    if (isNetworkAvailable() && !firmwareUpdateChecked && firmwareVersionReceived) {
                        checkStdFwUpdate();
                    }
                });
    }

    public void setHasAvailableFirmwares(boolean hasAvailableFirmwares) {
        this.hasAvailableFirmwares = hasAvailableFirmwares;
    }

    public boolean getHasAvailableFirmwares() {
        return hasAvailableFirmwares;
    }

    public void changeAutoMode(int cmCode) {
        // Each tap flips the stored flag for this control. Then all three atmosphere auto flags
        // are sent together, so the device always gets a consistent set.
        boolean isAutoModeChecked = cms.get(cmCode).getAutoModeEnabled();

        isAutoModeChecked = !isAutoModeChecked;
        cms.get(cmCode).updateAutoModeEnabled(isAutoModeChecked);

        writeAtmosphereAuto(cms.get(cmTemperatureCode).getAutoModeEnabled(),
                cms.get(cmPressureCode).getAutoModeEnabled(),
                cms.get(cmHumidityCode).getAutoModeEnabled());
    }

    public void changeTemperature(int barProgress) {

        // The bar progress is an index, not a value. The model maps it to a real value in the
        // user's display units.
        float degree = cmTemperature.getRealValueByIndex(barProgress);

        // The UI state and the device both take the value converted back to base units.
        setAtmosphereTemperature(instance.fromLocalizedTemperature(degree));
        writeAtmosphereTemperature(instance.fromLocalizedTemperature(degree));
    }

    public void changePressure(int barProgress) {

        float pressure = cmPressure.getRealValueByIndex(barProgress);

        setAtmospherePressure(instance.fromLocalizedPressure(pressure));
        writeAtmospherePressure(instance.fromLocalizedPressure(pressure));
    }

    public void changeHumidity(int barProgress) {

        float humidity = cmHumidity.getRealValueByIndex(barProgress);

        // Humidity is handled as a whole number. For example, 45.5 rounds to 46 for both the
        // display and the device.
        setAtmosphereHumidity(Math.round(humidity));
        writeAtmosphereHumidity(Math.round(humidity));
    }

    public void changeTargetDistance(int barProgress) {

        float distance = cmTargetDistance.getRealValueByIndex(barProgress);
        // The target distance is stored in base units. The two labels convert it back to localized
        // units and round it for display.
        instance.setTargetDistance(instance.fromLocalizedDistance(distance));

        writeTargetDistance(instance.fromLocalizedDistance(distance));
        textTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));

        tvCorrectionsTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));
    }

    public void changeTargetDistance(float distance) {

        // This overload takes a value rather than a bar index, so the control model is updated
        // first to keep its bar in step.
        cmTargetDistance.updateCurrentValue(distance);
        instance.setTargetDistance(instance.fromLocalizedDistance(distance));

        writeTargetDistance(instance.fromLocalizedDistance(distance));
        textTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));

        tvCorrectionsTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));
    }

    public void changeWindSpeed(int barProgress) {

        float windSpeed = cmWindSpeed.getRealValueByIndex(barProgress);

        // Wind speed is converted to base units for both the local state and the device write.
        setWindSpeed(instance.fromLocalizedWindSpeed(windSpeed));
        writeWindSpeed(instance.fromLocalizedWindSpeed(windSpeed));
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    private class ScreenSlidePagerAdapter1 extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter1(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is PagerFragment_11, and every other position gives PagerFragment_12.
            // getCount limits the pager to two pages.
            if (position == 0) {
                return new PagerFragment_11();
            } else {
                return new PagerFragment_12();
            }
        }

        @Override
        public int getCount() {
            return NUM_FRAGMENTS_VIEWPAGER;
        }
    }

    private class ScreenSlidePagerAdapter2 extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new PagerFragment_21();
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    class ChargeView extends View {
        Paint p;
        Path path;
        int left = 1;
        int top = 8;
        int right;
        int bottom;
        int headTop;
        int headLeft;
        int headRight;
        int headWidth;
        int width;
        int height;
        int chargePersent;

        public ChargeView(Context context) {
            super(context);

            // Width and height are still zero when the constructor runs, so these values are
            // recomputed from the canvas in onDraw.
            right = width-2;
            bottom = height-2;
            headTop = 1;
            headWidth = width/5;
            headLeft = width/2-headWidth;
            headRight = width/2+headWidth;

            p = new Paint();
            path = new Path();
            left = 1;
            top = 8;
            headTop = 1;
            chargePersent = 0;
        }

        void setChargePersent(int chargePersent) {
            // The charge is clamped to 0..100, so the fill never goes outside the outline.
            if(chargePersent < 0)   chargePersent = 0;
            if(chargePersent > 100) chargePersent = 100;
            this.chargePersent = chargePersent;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();
            right = width-2;
            bottom = height-2;
            headWidth = width/5;
            headLeft = width/2-headWidth;
            headRight = width/2+headWidth;
            drawCharge(p, canvas);
        }

        void drawCharge(Paint p, Canvas canvas) {
            p.setStyle(Style.STROKE);
            // A charge of 15% or lower draws in red.
            p.setColor((chargePersent <= 15) ? Color.RED : Color.GREEN);
            p.setStrokeWidth(3);
            path.reset();
            path.moveTo (left, top);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, top);
            path.lineTo(headRight, top);
            path.lineTo(headRight, headTop);
            path.lineTo(headLeft, headTop);
            path.lineTo(headLeft, top);
            path.lineTo(left, top);
            canvas.drawPath(path, p);
            p.setStyle(Style.FILL_AND_STROKE);

            // The fill rises from the bottom in proportion to the charge. For example, with top 8,
            // bottom 98 and 50%, the fill starts at 98 - 90*50/100 = 53.
            canvas.drawRect(left,bottom-(bottom-top)*chargePersent/100, right, bottom, p);
            // The terminal cap is filled only at exactly 100%.
            if(chargePersent == 100) canvas.drawRect(headLeft,headTop, headRight, top, p);
        }
    }

    class DrawCompas extends View {
        Paint p = new Paint();
        Path path;
        int width;
        int height;
        Matrix matrix;

        public DrawCompas(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();
            matrix = new Matrix();
            path = new Path();
            drawCompas(p, canvas);
        }

        void drawCompas(Paint p, Canvas canvas) {
            int cx = width/2;
            int cy = height/2;
            int r=0;
            if(width < height){
                // The radius comes from the shorter side, less a 15 px margin, so the circle fits
                // the view.
                r = width/2-15;
            }
            else{
                r = height/2-15;
            }

            p.setColor(Color.WHITE);
            p.setStrokeWidth(3);
            p.setStyle(Style.STROKE);
            canvas.drawCircle((float)cx, (float)cy, (float)r, p);

            // The needle angle is set to 45 degrees on every draw, whatever value the field held
            // before.
            compasRotate = 45;
            matrix.reset();
            matrix.setRotate(compasRotate, cx, cy);
            p.setColor(Color.RED);
            p.setStyle(Style.FILL);
            path.reset();
            //Шеврон активная часть
            path.moveTo(cx-20, cy);
            path.lineTo(cx, cy-r);
            path.lineTo(cx+20, cy);
            path.close();

            // Both halves of the needle use the same rotation about the center, so they stay
            // opposite each other.
            path.transform(matrix);
            canvas.drawPath(path, p);
            p.setColor(Color.GRAY);
            p.setStyle(Style.FILL);
            path.reset();
            path.moveTo(cx-20, cy);
            path.lineTo(cx, cy+r);
            path.lineTo(cx+20, cy);
            path.close();
            path.transform(matrix);
            canvas.drawPath(path, p);
        }
    }

    class DisplayOrientationHorizontal extends View {
        int startXOffset;
        int sectorSize;
        int intervalSize;
        int angle;
        Paint p = new Paint();
        Path path = new Path();
        Matrix matrix = new Matrix();
        int width;
        int height;

        public DisplayOrientationHorizontal(Context context){
            super(context);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixel = metrics.widthPixels;
            // Sizes scale from a 1080 px wide screen. For example, a 720 px screen gives a sector
            // of 33 px and a gap of 6 px.
            sectorSize = 50*widthPixel/1080;
            intervalSize = 10*widthPixel/1080;
            angle = 0;
        }

        public void setAngle(int angle) {
            this.angle = angle;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();
            // Center the row of five sectors horizontally
            startXOffset = (width - (sectorSize*5 + intervalSize*4))/2 + sectorSize/2;
            drawOrientation(p, canvas);
        }

        void drawOrientation(Paint p, Canvas canvas) {
            p.setStyle(Style.FILL);
            p.setColor(Color.GRAY);
            p.setStrokeWidth(sectorSize);

            for(int i=0;i<5;++i) {
                canvas.drawPoint(startXOffset + i*(sectorSize + intervalSize), height/2, p);
            }

                // Only one sector is highlighted: below -3 is the far left, -3..-2 is the left,
                // -1..1 is the center, 2..3 is the right, and 4 or more is the far right.
                if(angle < -3) {
                    p.setColor(Color.RED);
                    canvas.drawPoint(startXOffset + (0)*(sectorSize + intervalSize), height/2, p);
                }
                else if(angle < -1) {
                    p.setColor(Color.YELLOW);
                    canvas.drawPoint(startXOffset + (1)*(sectorSize + intervalSize), height/2, p);
                }
                else if(angle < 2) {
                    p.setColor(Color.GREEN);
                    canvas.drawPoint(startXOffset + (2)*(sectorSize + intervalSize), height/2, p);
                }
                else if(angle < 4) {
                    p.setColor(Color.YELLOW);
                    canvas.drawPoint(startXOffset + (3)*(sectorSize + intervalSize), height/2, p);
                }
                else {
                    p.setColor(Color.RED);
                    canvas.drawPoint(startXOffset + (4)*(sectorSize + intervalSize), height/2, p);
                }
        }
    }

    public static class DisplayOrientationAngle extends View {
        int startX;
        int startY;
        int endX;
        int endY;
        int angleY;
        int angle;
        int strokeWidth = 3;
        Paint p = new Paint();
        Path path = new Path();
        Matrix matrix = new Matrix();
        int width;
        int height;

        public DisplayOrientationAngle(Context context){
            super(context);
            startX = 0;
            startY = 0+1;
            angle = 0;
        }

        public void setAngle(int angle) {
            // The angle is clamped to -10..10, which is the range that the height mapping in
            // drawOrientation covers.
            if(angle > 10) {
                this.angle = 10;
            }
            else if(angle < -10) {
                this.angle = -10;
            }
            else {
                this.angle = angle;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();

            endX = width - 1;
            endY = height - 2;
            drawOrientation(p, canvas);
        }

        void drawOrientation(Paint p, Canvas canvas) {
            p.setStyle(Style.FILL);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(strokeWidth);
            // Map the angle range -10..10 onto the view height
            angleY = (int)((angle+10) * (height)/20f);

            // The top and bottom lines mark the ends of the range, inset by 1 px and 2 px so the
            // stroke stays visible.
            canvas.drawLine(startX, startY, endX, startY, p);
            canvas.drawLine(startX, endY, endX, endY, p);

            canvas.drawLine(startX, angleY, endX, angleY, p);
        }
    }
}
