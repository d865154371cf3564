package com.teltelin.vampire.vampire;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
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
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements LocationEngineListener, PermissionsListener
{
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
  public static ControllerModel cmHumidity;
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
  int mtuSize;
  int firmwareFileChunkNum;
  Vampire instance;
  File firmwareFile;
  String firmwareFolder;
  public String newestFirmwareVersion;
  TabHost tabHost;
  Handler handler;
  MainActivity activity;
  private final ServiceConnection mServiceConnection;
  private final BroadcastReceiver mGattUpdateReceiver;
  public volatile BluetoothLeService mBluetoothLeService;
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
  private volatile boolean bulletVelocityPointsBlocking = false;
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
  private MapboxMap mapBoxMap;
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
  private int firmwareFileType;
  private WindRoseControl mWindRoseControl;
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
  TextView tvNavigationSettingsAzimuth;
  TextView tvNavigationSettingsDistance;
  TextView tvCorrectionsTargetAzimuth;
  TextView tvCorrectionsTargetDistance;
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
  Corrections mCorrections;
  TurretScaleView turretScaleView;
  TextView textChargeLevel;
  boolean showConnLostDialog;
  UpdateData updateDataFragment;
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
  public boolean hasNewFirmware;
  boolean enteringMapType;
  boolean enteringHeader;
  PickerMenu pickerMenu;
  boolean pickerMenuVisible;
  MeteostationMenu meteostationPanel;
  boolean meteostationPanelVisible;
  FloatingActionButton mapCenter;
  FloatingActionButton mapZoomOut;
  FloatingActionButton mapZoomIn;
  FloatingActionButton mapToggleLayers;
  TextView textCurrentWeapon;
  TextView textCurrentBullet;
  TextView textCurrentRangefinder;
  Button scanRange;
  Marker mMarkerOnPolyline;
  Marker mDraggingMarker;
  Polyline mPolyline;
  boolean rangefinderDistanceResult;
  DatabaseControllerRunnable databaseControllerRunnable;
  Marker mClickedMarker;
  DialogEnterHeader enterHeaderDialog;
  DialogMapType enterMapTypeDialog;
  final String TAB0_TAG;
  final String TAB1_TAG;
  final String TAB3_TAG;
  final String TABCOMB_TAG;
  int updateDataSavedProgress;
  String updateDataFragmentTitle;
  String updateDataFragmentTag;
  boolean updateDataExecuting;
  ObjectAnimator animator;
  VampireMilDot milDot;
  int cmdNum;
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
  BlinkButton buttonBlinkThread;
  ChargeView chargeView;
  TextView tvTitleCurrentWindSpeed;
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
  Marker mZoomLensMarker;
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
   * This worker thread drives the button blink through the activity handler. It posts message 0
   * every half second, at most 20 times, so about ten seconds in all. It always posts message 1
   * when it finishes, whether it ran the full count or was stopped early.
   */
  class BlinkButton extends Thread
  {
    private volatile boolean stopped = false;

    public void run()
    {
      Log.d("myLogs", "Blink button start");
      int i = 0;
      while (true)
      {
        // The stop flag is checked once per pass, before each tick. A stop requested during the
        // sleep still lets the current tick finish, then the loop exits on the next check.
        if (!stopped)
        {
          Log.d("myLogs", "Blink button thread");
          // Message 0 is one blink tick for the handler. The handler must be assigned before the
          // thread starts, or this line throws and the thread dies without ever sending message 1.
          handler.sendEmptyMessage(0);
          // заснуть на полсекунды
          try
          {
            // An interrupt does not end the loop. It is only logged, and counting goes on, so an
            // interrupt shortens just that one half second wait.
            Thread.sleep(500);
          } catch (InterruptedException e)
          {
            Log.d("myLogs", "Button thread sleep error: " + e.getMessage());
          }
          i++;
          // если счетчик == 20
          if (i == 20)
          {
            break;
          }
        } else
          break;
      }
      // закрываем поток
      handler.sendEmptyMessage(1);
    }

    /**
     * This only sets the flag and does not interrupt the thread. Message 1 still arrives, up to
     * half a second later.
     */
    public void stopThread()
    {
      stopped = true;
      Log.d("myLogs", "Stop blink thread");
    }
  }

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

}
