package com.teltelin.vampire.vampire;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teltelin.vampire.vampire.fragment.CompassSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationLocalizationSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationMenu;
import com.teltelin.vampire.vampire.fragment.PagerFragment_11;
import com.teltelin.vampire.vampire.fragment.PagerFragment_21;
import com.teltelin.vampire.vampire.fragment.PickerMenu;
import com.teltelin.vampire.vampire.fragment.TelemetryRadioChannelSettings;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends FragmentActivity
        implements LocationEngineListener, PermissionsListener {

    // Measurement bar controllers
    public static ControllerModel cmHumidity;
    public static ControllerModel cmPressure;
    public static ControllerModel cmTargetDistance;
    public static ControllerModel cmTemperature;
    public static ControllerModel cmWindSpeed;
    public static boolean isHumidityCMSet;
    public static boolean isPressureCMSet;
    public static boolean isTargetDistanceCMSet;
    public static boolean isTemperatureCMSet;
    public static boolean isWindSpeedCMSet;

    private GoogleApiClient googleApiClient;
    private Location location;

    private MapboxMap mapBoxMap;
    private Location originLocation;

    private HashMap<LatLng, TargetMarker> targetMarkers;
    private LatLng lastAddedTargetMarkerPosition;

    public MapView mapView;

    public PagerFragment_11 m1stFragment;

    public PagerFragment_21 m3rdFragment;

    private boolean hardwareVersionReceived;
    private boolean firmwareVersionReceived;
    private boolean firmwareUpdateChecked;
    private boolean audioFirmwareUpdateChecked;

    public boolean noDevice;

    Vampire instance;
    MainActivity activity;

    public boolean firmwareTransmissionExecuting;

    private String mDeviceAddress;

    public volatile BluetoothLeService mBluetoothLeService;

    /*
     * Windmaster specific controls
     */
    private WindRoseControl mWindRoseControl;

    /*
     * Map related controls
     */
    FloatingActionButton mapZoomIn;
    FloatingActionButton mapZoomOut;
    FloatingActionButton mapCenter;
    FloatingActionButton mapToggleLayers;

    // Helpers
    Corrections mCorrections;
    DisplayOrientationAngle displayOrientationAngle;
    DisplayOrientationHorizontal displayOrientationHorizontal;
    DatabaseControllerRunnable databaseControllerRunnable;
    CompassSettings fragmentCompassSettings;
    TelemetryRadioChannelSettings fragmentTelemetryRadioChannelSettings;
    SettingsMeteostation fragmentSettingsMeteostation;
    MeteostationCharts fragmentMeteostationCharts;
    MeteostationLocalizationSettings fragmentMeteostationLocalizationSettings;
    MeteostationMenu meteostationPanel;
    boolean enteringMapType;
    PickerMenu pickerMenu;
    boolean pickerMenuVisible;

    ImageView fanIcon;
    ImageView doorIcon;

    ChargeView chargeView;
    BatteryView batteryView;
    TextView batteryLevelTextView;

    ImageView rfIcon;
    ImageView ledIcon;
    TextView rfTextView;

    ImageView compasArrow;
    TextView textCompasAzimuth;
    ImageView calibrationIcon;
    private boolean compassCalibrationAlertShown;

    ImageView frameOrientationDirection;

    Button scanRange;
    RSSIView rssiView;
    TurretScaleView turretScaleView;

    // scan button animation
    BlinkButton buttonBlinkThread;

    ObjectAnimator animator;

    // Map markers
    Marker mDraggingMarker;
    Marker mClickedMarker;
    Marker mMarkerOnPolyline;
    Marker mZoomLensMarker;

    TextView textAtmosphereTemperature;
    TextView textAtmospherePressure;
    TextView textAtmospherePressureUnit;
    TextView tvTitlePressure;
    //
    TextView textCurrentWeapon;
    TextView textCurrentBullet;
    //
    TextView textWindAzimuth;
    TextView textWindSpeed;
    //
    TextView textOrientationHeading;
    TextView textOrientationPitch;
    TextView textOrientationRoll;
    //
    TextView textAtmosphereHumidity;
    //
    TextView textTargetDistance;
    //
    TextView textCurrentRangefinder;
    TextView textCurrentDistance;

    TextView textChargeLevel;

    /*
     * Corrections fragment TextViews
     */
    TextView tvCorrectionsTargetDistance;
    TextView tvCorrectionsTargetAzimuth;
    TextView tvCorrectionsElevationValueOld;
    TextView tvCorrectionsElevationValueNew;
    TextView tvCorrectionsWindageValueOld;
    TextView tvCorrectionsWindageValueNew;
    TextView tvCorrectionsElevationClicksValueOld;
    TextView tvCorrectionsElevationClicksValueNew;
    TextView tvCorrectionsWindageClicksValueOld;
    TextView tvCorrectionsWindageClicksValueNew;
    // TextViews and ImageViews under meteostation layout
    TextView tvTitleCurrentWindSpeed;
    TextView tvTitleCurrentWindDirection;
    TextView tvTitleEffectiveWindSpeed;
    TextView tvTitleEffectiveWindDirection;
    TextView tvCurrentWindSpeed;
    TextView tvCurrentWindDirection;
    TextView tvCurrentWindSpeedMax;
    TextView tvCurrentWindSpeedMin;
    TextView tvTemperatureChange;
    TextView tvPressureChange;
    TextView tvHumidityChange;
    ImageView imgvTemperatureChange;
    ImageView imgvPressureChange;
    ImageView imgvHumidityChange;
    ImageView imgvCurrentWindSpeedMaxChange;
    ImageView imgvCurrentWindSpeedMinChange;

    TextView navigationTargetDistance;
    TextView navigationTargetAzimuth;

    /*
     * Map navigation setting window
     */
    TextView tvNavigationSettingsDistance;
    TextView tvNavigationSettingsAzimuth;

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
                        ((float[]) event.values.clone())[0];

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
                            activity.showMeteostationChartsFragment(2);
                            break;
                        }

                        case R.id.layoutTemperature: {
                            activity.showMeteostationChartsFragment(1);
                            break;
                        }

                        case R.id.layoutHumidity: {
                            activity.showMeteostationChartsFragment(3);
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
                    requestTargetMarkerHeader(marker);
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
                    if (updateDataFragment.isVisible()) {
                        updateDataFragment.dismiss();
                    }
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
                    if (updateDataFragment.isVisible()) {
                        updateDataFragment.dismiss();
                    }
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
                    textCurrentWeapon.setText(((Weapon) instance.getWeaponList().get(instance.getCurrentGun())).getName());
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
                     String temperatureUnit;
                     String formattedTemperatureString;

                     temperatureUnit = instance.getPressureLocalizationString();
                     // The variable names say temperature, but this branch handles pressure in the
                     // chosen unit.
                     float temperatureValue = instance.toLocalizedPressure(
                                                         instance.getPressure() );
                     if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                         instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {

                         int temp = Math.round(temperatureValue);

                         textAtmospherePressure.setText(String.valueOf(temp));

                         if(!isPressureCMSet) {
                             isPressureCMSet = true;

                             // The pressure bar spans 500..900 for mmHg and 667..1199 for hPa or
                             // mbar; another unit string leaves the bar unconfigured while the
                             // flag is still set.
                             if(temperatureUnit.equals(getString(R.string.localization_atmosphere_array_mm_hg))) {
                                 cmPressure.setMainParameters(
                                         temperatureValue,
                                         500.0f,
                                         900.0f,
                                         1.0f,
                                         getString(R.string.label_pressure) +
                                         ", " + temperatureUnit);

                             } else if(temperatureUnit.equals(getString(R.string.localization_atmosphere_array_hpa)) ||
                                       temperatureUnit.equals(getString(R.string.localization_atmosphere_array_mbar))) {
                                 cmPressure.setMainParameters(
                                         temperatureValue,
                                         667.0f,
                                         1199.0f,
                                         1.0f,
                                         getString(R.string.label_pressure) +
                                         ", " + temperatureUnit);
                             }
                         } else {
                             cmPressure.updateCurrentValue(temperatureValue);
                         }

                     } else {

                         tvTitlePressure.setText(getString(R.string.meteostation_new_title_pressure) + ", " + temperatureUnit);

                         String pressureText = textAtmospherePressure.getText().toString();
                         float change;
                         // Here only empty text counts as a start from zero; "--" would fail the
                         // parse.
                         if (pressureText.length() == 0) {
                             change = temperatureValue;
                         } else {
                             change = temperatureValue - Float.parseFloat(textAtmospherePressure.getText().toString());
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

                         formattedTemperatureString = instance.formatter.format(temperatureValue);
                         textAtmospherePressure.setText(formattedTemperatureString);

                     }

                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_HUMIDITY_CHANGED".equals(action)) {
                    // Humidity is shown in percent with no unit conversion.
                    float temperatureValue = instance.getHumidity();

                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240 ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                        instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) {

                        int temp = Math.round(temperatureValue);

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
                            change = temperatureValue;
                        } else {
                            change = temperatureValue - Float.parseFloat(textAtmosphereHumidity.getText().toString());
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
                        textAtmosphereHumidity.setText(String.valueOf(Math.round(temperatureValue)));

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

                        String formattedTemperatureString = instance.formatter.format(
                                                            instance.toLocalizedWindSpeed(
                                                            instance.getWindSpeed()));
                        textWindSpeed.setText(formattedTemperatureString);

                        String sl = instance.getWindSpeedLocalizationString();

                        if(!isWindSpeedCMSet) {
                            isWindSpeedCMSet = true;

                            // The wind bar ranges cover the same top speed in each unit: 30 m/s,
                            // 98.4 ft/s, 108 km/h, 67.1 mph, with steps of 0.1.
                            if(sl.equals(getString(R.string.localization_wind_speed_array_m_s))) {
                                // The value is formatted and parsed back, so the bar starts at the
                                // displayed precision.
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                                                instance.toLocalizedWindSpeed(
                                                                instance.getWindSpeed()))),
                                                                0.0f,
                                                                30.0f,
                                                                0.1f,
                                                                sl);

                            } else if(sl.equals(getString(R.string.localization_wind_speed_array_ft_s))) {
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                              instance.toLocalizedWindSpeed(
                                              instance.getWindSpeed()))),
                                              0.0f,
                                              98.4f,
                                              0.1f,
                                              sl);
                            } else if(sl.equals(getString(R.string.localization_wind_speed_array_km_h))) {
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                              instance.toLocalizedWindSpeed(
                                              instance.getWindSpeed()))),
                                              0.0f,
                                              108.0f,
                                              0.1f,
                                              sl);
                            } else if(sl.equals(getString(R.string.localization_wind_speed_array_mph_short))) {
                                cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                              instance.toLocalizedWindSpeed(
                                              instance.getWindSpeed()))),
                                              0.0f,
                                              67.1f,
                                              0.1f,
                                              sl);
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
                    textCurrentRangefinder.setText( ((RangefinderProfileSettings) instance.getRangefinderProfiles()
                                                             .get(instance.getRangefinderCurrentProfile()))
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
                    String temperatureUnit = instance.getDistanceLocalizationString();

                    // On a unit change the distance bar is set up again with a range in the new
                    // unit: 10..2500 meters or 11..2734 yards.
                    if(temperatureUnit.equals(getString(R.string.localization_distance_array_meters_short))) {
                        cmTargetDistance.setMainParameters(
                                        Math.round(
                                                   instance.toLocalizedDistance(
                                                   instance.getTargetDistance())),
                                        10.0f,
                                        2500.0f,
                                        1.0f,
                                        getString(R.string.label_target_distance) +
                                        ", " + temperatureUnit);

                    } else if(temperatureUnit.equals(getString(R.string.localization_distance_array_yards_short))) {
                        cmTargetDistance.setMainParameters(
                                        Math.round(
                                                   instance.toLocalizedDistance(
                                                   instance.getTargetDistance())),
                                        11.0f,
                                        2734.0f,
                                        1.0f,
                                        getString(R.string.label_target_distance) +
                                        ", " + temperatureUnit);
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

                    String temperatureUnit = instance.getPressureLocalizationString();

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
                            temperatureUnit = getResources().getString(R.string.display_atmosphere_value);
                            textAtmospherePressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        } else {
                            textAtmospherePressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
                        }
                        textAtmospherePressureUnit.setText(temperatureUnit);

                        if(temperatureUnit.equals(getString(R.string.localization_atmosphere_array_mm_hg))) {
                            cmPressure.setMainParameters(
                                             instance.toLocalizedPressure(
                                             instance.getPressure()),
                                             500.0f,
                                             900.0f,
                                             1.0f,
                                             getString(R.string.label_pressure) +
                                             ", " + temperatureUnit);
                        } else if(temperatureUnit.equals(getString(R.string.localization_atmosphere_array_hpa)) ||
                                temperatureUnit.equals(getString(R.string.localization_atmosphere_array_mbar))) {
                            cmPressure.setMainParameters(
                                             instance.toLocalizedPressure(
                                             instance.getPressure()),
                                             667.0f,
                                             1199.0f,
                                             1.0f,
                                             getString(R.string.label_pressure) +
                                             ", " + temperatureUnit);
                        }

                        isPressureCMSet = true;

                        // update Meteostation panel
                        int meteostationPressure = Math.round(
                                                       instance.toLocalizedPressure(
                                                       instance.getMeteostationPressure()));
                        meteostationPanel.setPressure(meteostationPressure + " "
                                                      + instance.getPressureLocalizationString());

                    } else {

                        tvTitlePressure.setText(getString(R.string.meteostation_new_title_pressure) + ", " + temperatureUnit);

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
                         String temperatureUnit = instance.getWindSpeedLocalizationString();

                         if(temperatureUnit.equals(getString(R.string.localization_wind_speed_array_m_s))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                                             instance.toLocalizedWindSpeed(
                                                             instance.getWindSpeed()))),
                                                             0.0f,
                                                             30.0f,
                                                             0.1f,
                                                             temperatureUnit);
                         } else if(temperatureUnit.equals(getString(R.string.localization_wind_speed_array_ft_s))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                            instance.toLocalizedWindSpeed(
                                            instance.getWindSpeed()))),
                                            0.0f,
                                            98.4f,
                                            0.1f,
                                            temperatureUnit);
                         } else if(temperatureUnit.equals(getString(R.string.localization_wind_speed_array_km_h))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                            instance.toLocalizedWindSpeed(
                                            instance.getWindSpeed()))),
                                            0.0f,
                                            108.0f,
                                            0.1f,
                                            temperatureUnit);
                         } else if(temperatureUnit.equals(getString(R.string.localization_wind_speed_array_mph_short))) {
                             cmWindSpeed.setMainParameters(Float.parseFloat(instance.formatter.format(
                                            instance.toLocalizedWindSpeed(
                                            instance.getWindSpeed()))),
                                            0.0f,
                                            67.1f,
                                            0.1f,
                                            temperatureUnit);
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
                        boolean isConnected = instance.getCompassCalibStatus();

                        int r = isConnected ? R.color.meteostation_green : R.color.meteostation_red;
                        calibrationIcon.setColorFilter(ContextCompat.getColor(context, r));

                        // The calibration alert appears at most once per activity instance, the
                        // first time calibration is reported missing.
                        if(!compassCalibrationAlertShown && isConnected == false) {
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
                        boolean isConnected = instance.getLedEnabled();

                        ledIcon.setVisibility( isConnected ?  ImageView.VISIBLE : ImageView.GONE );

                        if(fragmentSettingsMeteostation != null && fragmentSettingsMeteostation.isAdded()) {
                            fragmentSettingsMeteostation.setLedEnabled(isConnected);
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.RF_STATUS_CHANGED".equals(action)) {

                    if (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO ||
                        instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205) {
                        boolean isConnected = instance.getRfEnabled();

                        rfIcon.setVisibility(isConnected ? ImageView.VISIBLE : ImageView.GONE);
                        rfTextView.setVisibility(isConnected ? ImageView.VISIBLE : ImageView.GONE);

                        if (fragmentTelemetryRadioChannelSettings != null && fragmentTelemetryRadioChannelSettings.isAdded()) {
                            fragmentTelemetryRadioChannelSettings.setRfEnabled(isConnected);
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

                        int magneticHeading = Math.round(instance.getMagneticDeclination());

                        // Switching true north on subtracts the rounded declination from both
                        // azimuths, and switching it off adds it back. The results are wrapped
                        // into 0..359; for example, 5 minus 8 gives 357.
                        if (isTrueNorthEnabled) {
                            windAzimuth -= magneticHeading;
                            windAzimuthRelative -= magneticHeading;
                        } else {
                            windAzimuth += magneticHeading;
                            windAzimuthRelative += magneticHeading;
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
                    int mi = instance.getMeasurementInterval();
                    fragmentSettingsMeteostation.setMeasurementInterval(mi);


                } else if("com.teltelin.vampire.vampire.TARGET_DISTANCE_CHANGED".equals(action)) {

                    String temperatureUnit = instance.getDistanceLocalizationString();

                    // The first distance event sets up the bar's range; later events only move its
                    // value.
                    if(!isTargetDistanceCMSet) {
                        isTargetDistanceCMSet = true;

                        if(temperatureUnit.equals(getString(R.string.localization_distance_array_meters_short))) {
                            cmTargetDistance.setMainParameters(Math.round(
                                    instance.toLocalizedDistance(
                                    instance.getTargetDistance())),
                                    10.0f,
                                    2500.0f,
                                    1.0f,
                                    getString(R.string.label_target_distance) +
                                    ", " + temperatureUnit);

                        } else if(temperatureUnit.equals(getString(R.string.localization_distance_array_yards_short))) {
                            cmTargetDistance.setMainParameters(Math.round(
                                    instance.toLocalizedDistance(
                                    instance.getTargetDistance())),
                                    11.0f,
                                    2734.0f,
                                    1.0f,
                                    getString(R.string.label_target_distance) +
                                    ", " + temperatureUnit);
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
                                if(getFirmwareFileType() == 0) {
                                    writeFirmware(VampireCharacteristics.hexStringToByteArray(instance.
                                                    getFirmwareMD5(instance.getCurrentFirmwareIndex())
                                                    ));
                                } else if(getFirmwareFileType() == 1) {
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
}
