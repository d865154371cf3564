package com.teltelin.vampire.vampire;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;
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
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class MainActivity extends FragmentActivity implements LocationEngineListener, PermissionsListener {
    public static ControllerModel cmHumidity;
    public static int cmHumidityCode;
    public static ControllerModel cmPressure;
    public static int cmPressureCode;
    public static ControllerModel cmTargetDistance;
    public static int cmTargetDistanceCode;
    public static ControllerModel cmTemperature;
    public static int cmTemperatureCode;
    public static ControllerModel cmWindSpeed;
    public static int cmWindSpeedCode;
    public static boolean isHumidityCMSet;
    public static boolean isPressureCMSet;
    public static boolean isTargetDistanceCMSet;
    public static boolean isTemperatureCMSet;
    public static boolean isWindSpeedCMSet;
    MainActivity activity;
    TextView batteryLevelTextView;
    BatteryView batteryView;
    ImageView calibrationIcon;
    private HashMap<Integer, ControllerModel> cms;
    DatabaseControllerRunnable databaseControllerRunnable;
    ImageView doorIcon;
    ImageView fanIcon;
    ChartsMeasureUnitSettings fragmentChartsMeasureUnitSettings;
    ChartsParameterSettings fragmentChartsParameterSettings;
    CompassSettings fragmentCompassSettings;
    MeteostationDeviceInfo fragmentMeteostationDeviceInfo;
    MeteostationFrequencyOffsetSettings fragmentMeteostationFrequencyOffsetSettings;
    MeteostationLocalizationMenu fragmentMeteostationLocalizationMenu;
    MeteostationLocalizationSettings fragmentMeteostationLocalizationSettings;
    Parameters fragmentParameters;
    SettingsMeteostation fragmentSettingsMeteostation;
    TelemetryRadioChannelSettings fragmentTelemetryRadioChannelSettings;
    TemperatureMeasureTimerSettings fragmentTemperatureMeasureTimerSettings;
    FragmentTransaction fragmentTransaction;
    private GoogleApiClient googleApiClient;
    ImageView imgvCorrectionsElevationDirection;
    ImageView imgvCorrectionsWindageDirection;
    ImageView imgvCurrentWindSpeedMaxChange;
    ImageView imgvCurrentWindSpeedMinChange;
    ImageView imgvHumidityChange;
    ImageView imgvPressureChange;
    ImageView imgvTemperatureChange;
    Vampire instance;
    ImageView ledIcon;
    public PagerFragment_11 m1stFragment;
    public PagerFragment_12 m2ndFragment;
    public PagerFragment_21 m3rdFragment;
    private String mDeviceAddress;
    private ViewPager mPager1;
    private ViewPager mPager2;
    private PagerAdapter mPagerAdapter1;
    private PagerAdapter mPagerAdapter2;
    private SQLiteDatabase mTargetMarkersDbReadable;
    private SQLiteDatabase mTargetMarkersDbWritable;
    private WindRoseControl mWindRoseControl;
    private MapboxMap mapBoxMap;
    public MapView mapView;
    MeteostationMenu meteostationPanel;
    TextView navigationTargetAzimuth;
    TextView navigationTargetDistance;
    public boolean noDevice;
    ArrayList<Fragment> parametersFragmentList;
    PickerMenu pickerMenu;
    boolean rangefinderDistanceResult;
    ImageView rfIcon;
    TextView rfTextView;
    RSSIView rssiView;
    Button scanRange;
    SensorManager sensorManager;
    private TabLayout tabLayout1;
    private HashMap<LatLng, TargetMarker> targetMarkers;
    TextView textAtmosphereHumidity;
    TextView textAtmospherePressure;
    TextView textAtmospherePressureUnit;
    TextView textAtmosphereTemperature;
    TextView textChargeLevel;
    TextView textCompasAzimuth;
    TextView textCurrentBullet;
    TextView textCurrentDistance;
    TextView textCurrentElevation;
    TextView textCurrentRangefinder;
    TextView textCurrentWeapon;
    TextView textCurrentWindage;
    TextView textMilDotTargetElevation;
    TextView textMilDotTargetWindage;
    TextView textOrientationHeading;
    TextView textOrientationPitch;
    TextView textOrientationRoll;
    TextView textTargetDistance;
    TextView textTargetElevation;
    TextView textTargetWindage;
    TextView textWindAzimuth;
    TextView textWindSpeed;
    TextView tvCorrectionsElevationClicksValueNew;
    TextView tvCorrectionsElevationClicksValueOld;
    TextView tvCorrectionsElevationMeasureUnit;
    TextView tvCorrectionsElevationValueNew;
    TextView tvCorrectionsElevationValueOld;
    TextView tvCorrectionsTargetAzimuth;
    TextView tvCorrectionsTargetDistance;
    TextView tvCorrectionsWindageClicksValueNew;
    TextView tvCorrectionsWindageClicksValueOld;
    TextView tvCorrectionsWindageMeasureUnit;
    TextView tvCorrectionsWindageValueNew;
    TextView tvCorrectionsWindageValueOld;
    TextView tvCurrentWindDirection;
    TextView tvCurrentWindSpeed;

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

}
