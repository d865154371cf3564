package com.teltelin.vampire.vampire;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.teltelin.vampire.vampire.dialog.DialogOk;
import com.teltelin.vampire.vampire.fragment.ChartsMeasureUnitSettings;
import com.teltelin.vampire.vampire.fragment.ChartsParameterSettings;
import com.teltelin.vampire.vampire.fragment.MeteostationMenu;
import com.teltelin.vampire.vampire.fragment.PickerMenu;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity  implements LocationEngineListener, PermissionsListener {
    public VampireCharacteristics vampireCharacteristics;

    private boolean receiverRegistered = false;
    TextView tvNavigationSettingsDistance;
    TextView tvNavigationSettingsAzimuth;

    public volatile BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    public boolean noDevice;
    private final BroadcastReceiver mGattUpdateReceiver;

    public MapView mapView;
    private MapboxMap mapBoxMap;
    private PermissionsManager permissionsManager;
    private LocationLayerPlugin locationPlugin;
    private LocationEngine locationEngine;
    private Location originLocation;
    Polyline mPolyline;
    Marker mMarkerOnPolyline;
    Marker mClickedMarker;
    private boolean cameraPositionIsAdjusted = false;

    Vampire instance;
    PickerMenu pickerMenu;
    MeteostationMenu meteostationPanel;
    SensorManager sensorManager;
    FragmentTransaction fragmentTransaction;
    TabHost tabHost;
    ChartsMeasureUnitSettings fragmentChartsMeasureUnitSettings;
    ChartsParameterSettings fragmentChartsParameterSettings;
    MeteostationCharts fragmentMeteostationCharts;
    ArrayList<Fragment> parametersFragmentList;
    private SensorEventListener mSensorEventListener;
    boolean showConnLostDialog; //indicates that connection loss event should be shown and should disconnect the user

    //dialogs that can be closed with the back button:
    DialogEnterHeader enterHeaderDialog;
    boolean enteringHeader;
    DialogMapType enterMapTypeDialog;
    boolean enteringMapType;

    //firmware (DFU) data:
    private int firmwareFileType; //indicates whether firmware or chart files are uploaded; used in DFU
    int mtuSize, cmdNum, firmwareFileChunkNum; //to send data via BLE and to manage firmware file binary tansmission via BLE
    public boolean firmwareTransmissionExecuting;
    boolean ack;
    File firmwareFile;
    String firmwareFolder;

    //updating data (downloading charts files, installing charts files, etc.)
    UpdateData updateDataFragment;
    boolean updateDataExecuting;
    String updateDataFragmentTag;
    String updateDataFragmentTitle;
    int updateDataSavedProgress;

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

}
