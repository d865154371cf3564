package com.teltelin.vampire.vampire;
import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teltelin.vampire.vampire.fragment.ChartsMeasureUnitSettings;
import com.teltelin.vampire.vampire.fragment.ChartsParameterSettings;
import com.teltelin.vampire.vampire.fragment.CompassSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationDeviceInfo;
import com.teltelin.vampire.vampire.fragment.MeteostationLocalizationMenu;
import com.teltelin.vampire.vampire.fragment.MeteostationLocalizationSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationMenu;
import com.teltelin.vampire.vampire.fragment.PickerMenu;
import com.teltelin.vampire.vampire.fragment.TelemetryRadioChannelSettings;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import java.io.File;
import java.util.ArrayList;

/**
 * Main screen for all supported device types. The device type reported by Vampire decides which
 * tabs, panels and location or sensor hooks are set up, so most methods here branch on it.
 */
public class MainActivity extends FragmentActivity
        implements LocationEngineListener, PermissionsListener {

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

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
                .setInterval(5000)			// 5 seconds, in milliseconds
                .setFastestInterval(5000); 	// 5 seconds, in milliseconds

        // If neither fine nor coarse location is granted, the method returns silently and no
        // updates are requested. Either permission alone is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, mLocationListener);
    }

    MainActivity activity;
    Vampire instance;
    private LocationListener mLocationListener;
    public volatile BluetoothLeService mBluetoothLeService;
    public VampireCharacteristics vampireCharacteristics;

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
     * Fills the meteostation panel with converted readings before showing it. Temperature and
     * pressure are rounded to whole units, humidity gets a percent sign and wind speed uses the
     * shared formatter. For example, a converted temperature of 21.6 is shown as "22" plus the
     * unit string.
     */
    public void showMeteostationFragment(){
        Log.d("myLogs","showMeteostationFragment");
        setMeteostationPanelVisibility(true);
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
        // Detaching and then attaching the panel in the same transaction rebuilds its view, so the
        // values set above are shown even when the panel is already on screen.
        fragmentTransaction = getSupportFragmentManager().beginTransaction().detach(meteostationPanel).attach(meteostationPanel);
        fragmentTransaction.replace(R.id.firstTabNew, meteostationPanel);
        fragmentTransaction.commit();
    }

    TabHost.OnTabChangeListener tabChangeListener;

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

    FragmentTransaction fragmentTransaction;

    private SensorEventListener mSensorEventListener;
    public MapView mapView;
    public static ControllerModel cmTargetDistance;
    MeteostationMenu meteostationPanel;
    ChargeView chargeView;
    TabHost tabHost;
    DrawCompas drawCompas;
    DisplayOrientationAngle displayOrientationAngle;
    DisplayOrientationHorizontal displayOrientationHorizontal;
    ImageView frameOrientationDirection;
    FloatingActionButton mapToggleLayers;
    FloatingActionButton mapZoomIn;
    FloatingActionButton mapZoomOut;
    FloatingActionButton mapCenter;
    ImageView compasArrow;
    SensorManager sensorManager;
    String firmwareFolder;
    ArrayList<Fragment> parametersFragmentList;
    ImageView imageHorizontalCorrection;
    ImageView verticalCorrection;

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
    VampireMilDot milDot;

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

    ChartsParameterSettings fragmentChartsParameterSettings;
    ChartsMeasureUnitSettings fragmentChartsMeasureUnitSettings;
    TemperatureMeasureTimerSettings fragmentTemperatureMeasureTimerSettings;
    CompassSettings fragmentCompassSettings;
    MeteostationLocalizationMenu fragmentMeteostationLocalizationMenu;
    MeteostationLocalizationSettings fragmentMeteostationLocalizationSettings;
    MeteostationCharts fragmentMeteostationCharts;
    MeteostationDeviceInfo fragmentMeteostationDeviceInfo;
    TelemetryRadioChannelSettings fragmentTelemetryRadioChannelSettings;
    MeteostationFrequencyOffsetSettings fragmentMeteostationFrequencyOffsetSettings;
    PickerMenu pickerMenu;

    View.OnClickListener mapBtnClickListener;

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


    BadgeView notificationView;
    TurretScaleView turretScaleView;

    /**
     * Index 3 is the fourth tab, which is the parameters tab only in the Solo and ST layout built
     * in createTabs. The meteostation layout has only two tabs.
     */
    public void showNotificationOnParametersTab() {
        // Both badge methods store into the same notificationView field. Each hide method
        // therefore hides whichever badge was shown last, whatever its tab.
        View tabviewLayoutContainer = (View) tabHost.getTabWidget().getChildTabViewAt(3);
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
        View tabviewLayoutContainer = (View) tabHost.getTabWidget().getChildTabViewAt(1);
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
}
