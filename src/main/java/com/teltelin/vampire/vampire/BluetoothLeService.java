/*
 * Keeps one GATT connection to the device and loads every value it offers into
 * VampireCharacteristics. The flow is connect, then onConnectionStateChange starts service
 * discovery, then onServicesDiscovered calls startReading. startReading maps the characteristics
 * by short code, queues the MTU request and the notification descriptors, then runs the start
 * reads, the group requests and the velocity points on one thread, broadcasts completion, and on a
 * weather meter starts the poll. dataReceived hands values on and advances the runnable that is
 * waiting. setMainActivity, setVampireCharacteristics and initialize must come before connect,
 * because the callbacks use both objects without null checks.
 */
package com.teltelin.vampire.vampire;

import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Service for managing connection and data communication with the GATT server of the device.
 *
 * GATT operations run one at a time from a queue that the callbacks drain. The *Repeated*
 * methods queue an operation; called off the main thread they also wait until it is done, so
 * the reading runnables go at the pace of the device. Values from reads and notifications go to
 * VampireCharacteristics.analyzeAvailableData.
 */
public class BluetoothLeService extends Service {

    /**
     * ACTION_GATT_DISCONNECTED goes out either at once or only after the connection-lost dialog is
     * confirmed. ACTION_GATT_RSSI_LEVEL carries the int RSSI under EXTRA_DATA.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_START_READING_COMPLETED = "com.example.bluetooth.le.ACTION_START_READING_COMPLETED";
    public static final String ACTION_GATT_RSSI_LEVEL = "com.example.bluetooth.le.ACTION_GATT_RSSI_LEVEL";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Values read once after connecting, device information and units first. Codes the device
     * does not offer are skipped.
     */
    static final String[] START_READ_UUIDS = {
            VampireUuids.DEVINFO_MODEL_NUMBER_UUID, VampireUuids.DEVINFO_SERIAL_NUMBER_UUID,
            VampireUuids.DEVINFO_FIRMWARE_REV_UUID, VampireUuids.DEVINFO_HARDWARE_REV_UUID,
            VampireUuids.DEVINFO_SOFTWARE_REV_UUID, VampireUuids.DEVINFO_MANUFACTURER_NAME_UUID,
            VampireUuids.DEVINFO_SYSTEM_ID_UUID, VampireUuids.DEVINFO_11073_CERT_DATA_UUID,
            VampireUuids.LOCALIZATION_LANGUAGE, VampireUuids.LOCALIZATION_DISTANCE,
            VampireUuids.LOCALIZATION_TEMPERATURE, VampireUuids.LOCALIZATION_ATMOSPHERE_PRESSURE,
            VampireUuids.LOCALIZATION_SPEED, VampireUuids.LOCALIZATION_WIND_SPEED,
            VampireUuids.LOCALIZATION_OFFSET_MAIN, VampireUuids.LOCALIZATION_OFFSET_ALT,
            VampireUuids.LOCALIZATION_CLICK_VALUE, VampireUuids.LOCALIZATION_BULLET_SIZE_UUID,
            VampireUuids.LOCALIZATION_BULLET_WEIGHT_UUID, VampireUuids.LOCALIZATION_TWIST_VALUE_UUID,
            VampireUuids.LOCALIZATION_HEIGHT_ABOVE_SIGHT_UUID,
            VampireUuids.SYSTEM_BAT_UUID, VampireUuids.SYSTEM_LED_ENABLE, VampireUuids.SYSTEM_RF_ENABLE,
            VampireUuids.SYSTEM_RF_FREQ_OFFSET, VampireUuids.SYSTEM_COMPASS_CALIB_STATUS,
            VampireUuids.DISPLAY_BRIGHTNESS_UUID, VampireUuids.DISPLAY_COLOR_MODE_UUID,
            VampireUuids.DISPLAY_ROTATE_UUID,
            VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, VampireUuids.ATMOSPHERE_PRESSURE_UUID,
            VampireUuids.ATMOSPHERE_HUMIDITY_UUID, VampireUuids.ATMOSPHERE_AUTO_UUID,
            VampireUuids.WIND_SPEED_UUID, VampireUuids.WIND_AZIMUTH_UUID, VampireUuids.WIND_AZIMUTH_REL_UUID,
            VampireUuids.CURRENT_TEMPERATURE_UUID, VampireUuids.MEASUREMENT_STATUS_UUID,
            VampireUuids.MEASUREMENT_INTERVAL_UUID, VampireUuids.DOOR_FAN_STATUS_UUID,
            VampireUuids.METEOSTATION_TEMPERATURE_UUID, VampireUuids.METEOSTATION_PRESSURE_UUID,
            VampireUuids.METEOSTATION_HUMIDITY_UUID, VampireUuids.METEOSTATION_WIND_SPEED_UUID,
            VampireUuids.METEOSTATION_WIND_AZIMUTH_UUID, VampireUuids.METEOSTATION_STATUS_UUID,
            VampireUuids.ORIENTATION_ROLL_UUID, VampireUuids.ORIENTATION_PITCH_UUID,
            VampireUuids.ORIENTATION_HEADING_UUID,
            VampireUuids.WEAPONS_CURRENT_GUN_UUID,
            VampireUuids.BCOPTIONS_BALLISTIC_COEFFICIENT_UUID, VampireUuids.BCOPTIONS_DRAG_FUNCTION_UUID,
            VampireUuids.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_UUID,
            VampireUuids.BCOPTIONS_MUZZLE_VELOCITY_UUID, VampireUuids.BCOPTIONS_V0_TEMPERATURE_UUID,
            VampireUuids.BCOPTIONS_ZERORANGE_UUID, VampireUuids.BCOPTIONS_USE_PARAMS_UUID,
            VampireUuids.BCOPTIONS_ZEROING_TEMPERATURE_UUID, VampireUuids.BCOPTIONS_ZEROING_ATM_PRESSURE_UUID,
            VampireUuids.BCOPTIONS_ZEROING_HUMIDITY_UUID, VampireUuids.BCOPTIONS_ZEROING_INCLINATION_UUID,
            VampireUuids.BCOPTIONS_TEMPERATURE_FUNCTION_UUID, VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID,
            VampireUuids.BCOPTIONS_POWDER_TEMPERATURE_UUID, VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID,
            VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID,
            VampireUuids.SPIN_DRIFT_CALIBER_UUID, VampireUuids.SPIN_DRIFT_TWIST_VAL_UUID,
            VampireUuids.SPIN_DRIFT_TWIST_DIR_UUID, VampireUuids.SPIN_DRIFT_BULL_WEIGHT_UUID,
            VampireUuids.SPIN_DRIFT_BULL_LEN_UUID, VampireUuids.SPIN_DRIFT_FGS_UUID,
            VampireUuids.CORIOLIS_AUTO_UUID, VampireUuids.CORIOLIS_LATITUDE_UUID, VampireUuids.CORIOLIS_AZIMUTH_UUID,
            VampireUuids.RANGE_TARGET_DISTANCE_UUID, VampireUuids.RANGE_TARGET_ELEVATION_UUID,
            VampireUuids.RANGE_TARGET_WINDAGE_UUID, VampireUuids.RANGE_CURRENT_DISTANCE_UUID,
            VampireUuids.RANGE_CURRENT_ELEVATION_UUID, VampireUuids.RANGE_CURRENT_WINDAGE_UUID,
            VampireUuids.RANGE_EXTERN_ELEVATION_UUID, VampireUuids.RANGE_EXTERN_WINDAGE_UUID,
            VampireUuids.RANGE_INTERVAL_UUID,
            VampireUuids.CLICKS_CURRENT_UUID, VampireUuids.CLICKS_TARGET_UUID, VampireUuids.CLICKS_INTERVAL_UUID,
            VampireUuids.RANGEFINDER_BUTTON_UUID, VampireUuids.RANGEFINDER_DISTANCE_RESET_UUID,
            VampireUuids.RANGEFINDER_CURRENT_NUM_PROFILE_UUID, VampireUuids.RANGEFINDER_CORRECTION_UUID,
            VampireUuids.RANGEFINDER_CORRECTION_DISTANCE_UUID
    };

    /**
     * The group reads after the start reads: each group number 0..size-1 is written to the
     * REQ_RESP characteristic in turn (GroupsCharacteristicsRunnable).
     */
    static final String[] GROUP_UUIDS = {
            VampireUuids.WEAPONS_GUN_NAME_REQ_RESP_UUID, VampireUuids.WEAPONS_CURRENT_BULLET_GUN_REQ_RESP_UUID,
            VampireUuids.WEAPONS_CURRENT_SIGHT_GUN_REQ_RESP_UUID, VampireUuids.WEAPONS_BULLET_NAME_REQ_RESP_UUID,
            VampireUuids.WEAPONS_BULLET_STAT_REQ_RESP_UUID, VampireUuids.WEAPONS_SIGHT_NAME_REQ_RESP_UUID,
            VampireUuids.RANGEFINDER_PROFILE_NAME_REQ_RESP_UUID, VampireUuids.RANGEFINDER_PROFILE_PULSE_COUNT_REQ_RESP_UUID,
            VampireUuids.RANGEFINDER_PROFILE_TARGET_DETERMINATION_REQ_RESP_UUID
    };
    /**
     * This array runs parallel to GROUP_UUIDS by index. For example, entry 3 (bullet names) makes
     * WEAPON_AMOUNT * WEAPON_BULLET_AMOUNT requests, and each size is added to the progress total
     * in startReading.
     */
    static final int[] GROUP_SIZES = {
            MainActivity.WEAPON_AMOUNT, MainActivity.WEAPON_AMOUNT,
            MainActivity.WEAPON_AMOUNT, MainActivity.WEAPON_AMOUNT * MainActivity.WEAPON_BULLET_AMOUNT,
            MainActivity.WEAPON_AMOUNT * MainActivity.WEAPON_BULLET_AMOUNT, MainActivity.WEAPON_AMOUNT * MainActivity.SIGHT_AMOUNT,
            MainActivity.RANGEFINDER_PROFILE_AMOUNT, MainActivity.RANGEFINDER_PROFILE_AMOUNT,
            MainActivity.RANGEFINDER_PROFILE_AMOUNT
    };

    /**
     * What UpdateMeteostationThread polls once a second on a weather meter.
     */
    static final String[] METEOSTATION_UUIDS = {
            VampireUuids.ATMOSPHERE_TEMPERATURE_UUID, VampireUuids.ATMOSPHERE_PRESSURE_UUID,
            VampireUuids.ATMOSPHERE_HUMIDITY_UUID, VampireUuids.WIND_SPEED_UUID,
            VampireUuids.WIND_AZIMUTH_UUID, VampireUuids.WIND_AZIMUTH_REL_UUID,
            VampireUuids.CURRENT_TEMPERATURE_UUID, VampireUuids.MEASUREMENT_STATUS_UUID,
            VampireUuids.DOOR_FAN_STATUS_UUID
    };

    /**
     * Values that depend on the current gun and bullet.
     */
    static final String[] BCOPTIONS_UUIDS = {
            VampireUuids.BCOPTIONS_BALLISTIC_COEFFICIENT_UUID, VampireUuids.BCOPTIONS_DRAG_FUNCTION_UUID,
            VampireUuids.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_UUID,
            VampireUuids.BCOPTIONS_MUZZLE_VELOCITY_UUID, VampireUuids.BCOPTIONS_V0_TEMPERATURE_UUID,
            VampireUuids.BCOPTIONS_ZERORANGE_UUID, VampireUuids.BCOPTIONS_USE_PARAMS_UUID,
            VampireUuids.BCOPTIONS_ZEROING_TEMPERATURE_UUID, VampireUuids.BCOPTIONS_ZEROING_ATM_PRESSURE_UUID,
            VampireUuids.BCOPTIONS_ZEROING_HUMIDITY_UUID, VampireUuids.BCOPTIONS_ZEROING_INCLINATION_UUID,
            VampireUuids.BCOPTIONS_TEMPERATURE_FUNCTION_UUID, VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID,
            VampireUuids.BCOPTIONS_POWDER_TEMPERATURE_UUID, VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID,
            VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID
    };

    /**
     * Values that depend on the current sight.
     */
    static final String[] SIGHT_UUIDS = {
            VampireUuids.BCOPTIONS_HEIGHT_ABOVE_SIGHT_UUID, VampireUuids.BCOPTIONS_CLICK_V_VALUE_UUID,
            VampireUuids.BCOPTIONS_CLICK_H_VALUE_UUID, VampireUuids.LOCALIZATION_CLICK_VALUE
    };

    /**
     * A GATT operation not answered within this time is given up, so the queue goes on.
     */
    private static final int OPERATION_TIMEOUT = 1000;
    /**
     * This value is requested once in startReading, ahead of the notification descriptors;
     * onMtuChanged stores the agreed size in mtuSize only on success.
     */
    private static final int REQUESTED_MTU = 247;

    /**
     * The type is used by startOperation to choose the GATT call, and by operationCompleted to
     * match a callback to the running operation together with its target.
     */
    private static final int OPERATION_READ = 0;
    private static final int OPERATION_WRITE = 1;
    private static final int OPERATION_DESCRIPTOR = 2;
    private static final int OPERATION_RSSI = 3;
    private static final int OPERATION_MTU = 4;

    /**
     * The target is a characteristic for reads and writes, a descriptor for descriptor writes, and
     * null for RSSI and MTU. startTime is set when the operation starts and drives the timeout.
     * The done latch is released on completion, refusal, timeout or clearing, so a waiter never
     * blocks past those events.
     */
    private class GattOperation {
        int type;
        Object target;
        byte[] value;
        long startTime;
        final CountDownLatch done = new CountDownLatch(1);

        GattOperation(int type, Object target, byte[] value) {
            this.type = type;
            this.target = target;
            this.value = value;
        }
    }

    /**
     * The queue and currentOperation are guarded by the service's monitor, through the
     * synchronized methods and the block in onCharacteristicWrite. A null currentOperation means
     * no GATT request is in flight, so at most one runs at a time.
     */
    private final LinkedList<GattOperation> operationQueue = new LinkedList<>();
    private GattOperation currentOperation;

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The address is kept so that a later connect to the same address reuses the existing
     * BluetoothGatt instead of creating a new one.
     */
    private String mBluetoothDeviceAddress;
    /**
     * These fields are volatile because GATT callbacks and close write them, while the reading
     * threads read mBluetoothGatt in nextOperation.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    /**
     * Set only by the connection callback. It tells a loss after a real connection, which takes
     * the dialog path, from a failed attempt.
     */
    private volatile boolean connected;

    MainActivity mainActivity;
    VampireCharacteristics vampireCharacteristics;

    /**
     * ATT MTU of the connection; 23 until the device agrees to a larger one.
     */
    volatile int mtuSize = 23;

    public AlertDialog connectionLostDialog;

    /**
     * stopThreads interrupts these threads. The two runnables are volatile because the reading
     * threads publish them and dataReceived reads them on the GATT callback thread.
     */
    private Thread readingThread;
    private UpdateMeteostationThread updateMeteostationThread;
    private Thread bulletVelocityPointsThread;
    private volatile GroupsCharacteristicsRunnable groupsRunnable;
    private volatile BulletVelocityPointsRunnable bulletVelocityPointsRunnable;

    /**
     * Message 3 from the reading runnables counts one more synchronized characteristic.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Handler runs on the main looper, so the activity's progress update always
            // happens on the UI thread.
            if (msg.what == 3 && mainActivity != null) {
                mainActivity.updateDataSynchronizationProgress();
            }
        }
    };

    /**
     * Used for binding within the same process: getService hands the caller this service instance
     * itself.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, BluetoothGatt.close() is called so that resources are
        // cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setVampireCharacteristics(VampireCharacteristics vampireCharacteristics) {
        this.vampireCharacteristics = vampireCharacteristics;
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return false if Bluetooth is not available.
     */
    public boolean initialize() {
        // The manager is fetched once, but the adapter is looked up again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.d("myLogs", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.d("myLogs", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the GATT server of the device with the given address. The result comes in
     * asynchronously through the callback.
     *
     * @return true if the connection is under way or already there.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.d("myLogs", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device: try to reconnect.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // If the link is already up, this returns true without starting a new attempt;
            // otherwise the existing gatt is asked to reconnect, and the outcome arrives in
            // onConnectionStateChange.
            return connected || mBluetoothGatt.connect();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d("myLogs", "Device not found. Unable to connect.");
            return false;
        }
        // autoConnect is false, so this is a direct connection attempt. The address is recorded so
        // that a repeat call with the same address takes the reconnect branch.
        mBluetoothDeviceAddress = address;
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d("myLogs", "Trying to create a new connection.");
        return true;
    }

    /**
     * Disconnects an existing connection or cancels a pending one. The result comes in
     * asynchronously through the callback.
     */
    public void disconnect() {
        // The STATE_DISCONNECTED callback that follows still sees connected as true, so whether a
        // dialog appears is up to mainActivity.showConnLostDialog.
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.disconnect();
    }

    /**
     * Threads are interrupted first and pending operations released next, so any runnable blocked
     * in queueOperation returns before the gatt is closed and dropped.
     */
    public void close() {
        stopThreads();
        clearOperations();
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        connected = false;
    }

    public void readRssi() {
        // The result is broadcast by onReadRemoteRssi. Called off the main thread, this waits like
        // the other queued operations.
        if (mBluetoothGatt == null) return;
        queueOperation(new GattOperation(OPERATION_RSSI, null, null));
    }

    public void readRepeatedCharacteristic(BluetoothGattCharacteristic characteristic) {
        // A null characteristic, meaning the device lacks that code, is silently skipped; this is
        // how readCharacteristics passes over absent codes.
        if (characteristic == null) return;
        queueOperation(new GattOperation(OPERATION_READ, characteristic, null));
    }

    /**
     * Queues a write of the value the characteristic holds now.
     */
    public void writeRepeatedCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value is copied when the write is queued, so later changes to the characteristic's
        // value do not alter this write.
        if (characteristic == null || characteristic.getValue() == null) return;
        queueOperation(new GattOperation(OPERATION_WRITE, characteristic, characteristic.getValue().clone()));
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic == null || value == null) return;
        // The array is cloned, so the caller may reuse it. The characteristic's own value is set
        // only when startOperation runs this write.
        queueOperation(new GattOperation(OPERATION_WRITE, characteristic, value.clone()));
    }

    /**
     * Turns notifications (or indications, for a characteristic that only indicates) on or off,
     * locally and in the device's client configuration descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Local enabling takes effect at once. The descriptor write goes through addOperation
        // rather than queueOperation, so startReading, which runs inside a GATT callback, does not
        // wait on itself. A characteristic without the configuration descriptor is enabled only
        // locally.
        if (mBluetoothGatt == null || characteristic == null) return;
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(VampireUuids.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) return;
        byte[] value;
        if (!enabled) {
            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        }
        addOperation(new GattOperation(OPERATION_DESCRIPTOR, descriptor, value));
    }

    /**
     * Reads again what belongs to the current gun and bullet, velocity points included.
     */
    public void updateBcoptionCharacteristics() {
        // Off the main thread each read waits in turn; the velocity points then run on their own
        // thread.
        readCharacteristics(BCOPTIONS_UUIDS);
        startBulletVelocityPoints();
    }

    /**
     * Reads again what belongs to the current sight.
     */
    public void updateSightSettings() {
        readCharacteristics(SIGHT_UUIDS);
    }

    /**
     * Requests speed and temperature of every velocity point, once their count is known.
     */
    public void getVelocityPointsParameters() {
        // The count comes from an earlier read. Each point gets two index requests, so a count of
        // 3 writes V0(0), TV0(0), V0(1), TV0(1), V0(2), TV0(2) in that order.
        for (int i = 0; i < vampireCharacteristics.instance.getBulletVelocityCount(); i++) {
            mainActivity.writeBulletVelocityPointV0Req(i);
            mainActivity.writeBulletVelocityPointTV0Req(i);
        }
    }

    private void readCharacteristics(String[] uuids) {
        // Called off the main thread, the reads run strictly one after another, because each
        // queueOperation waits.
        for (String uuid : uuids) {
            readRepeatedCharacteristic(vampireCharacteristics.getCharacteristic(uuid));
        }
    }

    /**
     * Only codes the device offers make it into the list, so the list size is the number of reads
     * that will actually happen. startReading uses that size for the progress total.
     */
    private ArrayList<BluetoothGattCharacteristic> getCharacteristics(String[] uuids) {
        ArrayList<BluetoothGattCharacteristic> list = new ArrayList<>();
        for (String uuid : uuids) {
            BluetoothGattCharacteristic characteristic = vampireCharacteristics.getCharacteristic(uuid);
            if (characteristic != null) list.add(characteristic);
        }
        return list;
    }

    private boolean isWindmaster() {
        Vampire.DeviceType type = vampireCharacteristics.instance.getDeviceType();
        return type == Vampire.DeviceType.WINDMASTER
                || type == Vampire.DeviceType.WINDMASTER_CALYPSO
                || type == Vampire.DeviceType.WINDMASTER_FT205;
    }

    /**
     * Takes characters 4 to 8 of the UUID string in upper case; for example, "1234abcd-..." gives
     * "ABCD". This is the key used throughout VampireCharacteristics.
     */
    static String shortUuid(UUID uuid) {
        return uuid.toString().substring(4, 8).toUpperCase(Locale.US);
    }

    /**
     * After the services are known: notifications on, then everything read on a background
     * thread with progress, then the completion broadcast and the meteostation poll.
     */
    private void startReading(BluetoothGatt gatt) {
        // Every discovered characteristic is registered by short code before anything below looks
        // one up.
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                vampireCharacteristics.setCharacteristic(shortUuid(characteristic.getUuid()), characteristic);
            }
        }
        // The MTU request is queued before the descriptor writes, so it runs first.
        addOperation(new GattOperation(OPERATION_MTU, null, null));
        // Firmware update answers are turned on only for an update (MainActivity.pauseNotifications)
        for (BluetoothGattCharacteristic characteristic : vampireCharacteristics.characteristics.values()) {
            // Every characteristic that can notify or indicate is enabled, except
            // firmwareUpdateData.
            if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0
                    && characteristic != vampireCharacteristics.firmwareUpdateData) {
                setCharacteristicNotification(characteristic, true);
            }
        }

        final ReadCharacteristicsRunnable readCharacteristicsRunnable = new ReadCharacteristicsRunnable();
        readCharacteristicsRunnable.setUpdatedCharacteristics(getCharacteristics(START_READ_UUIDS));
        readCharacteristicsRunnable.setHandler(progressHandler);
        readCharacteristicsRunnable.setBluetoothLeService(this);
        // The progress total starts with the number of start reads the device offers.
        int total = readCharacteristicsRunnable.updatedCharacteristics.size();

        // weapons, bullets, sights and rangefinder profiles belong to the sights
        final ArrayList<GroupsCharacteristicsRunnable> groups = new ArrayList<>();
        // On a weather meter the condition fails at once, so no groups are built; a group whose
        // REQ_RESP code is absent is skipped and adds nothing to the total.
        for (int i = 0; i < GROUP_UUIDS.length && !isWindmaster(); i++) {
            BluetoothGattCharacteristic characteristic = vampireCharacteristics.getCharacteristic(GROUP_UUIDS[i]);
            if (characteristic == null) continue;
            GroupsCharacteristicsRunnable group = new GroupsCharacteristicsRunnable();
            group.setGroupCharacteristic(characteristic);
            group.setGroupSize(GROUP_SIZES[i]);
            group.setHandler(progressHandler);
            group.setBluetoothLeService(this);
            group.setThreadMessage(GROUP_UUIDS[i]);
            groups.add(group);
            total += GROUP_SIZES[i];
        }
        // The total is set before the thread starts, so every progress message has its
        // denominator. For example, 60 start reads present plus one group of size 5 gives 65.
        mainActivity.setTotalDataSynchronizationAmount(total);

        // The steps run in order on one thread. The interrupt checks between steps let stopThreads
        // end the sequence before the next step, and queueOperation restores the interrupt flag
        // for these checks to see.
        readingThread = new Thread(() -> {
            readCharacteristicsRunnable.run();
            for (GroupsCharacteristicsRunnable group : groups) {
                if (Thread.currentThread().isInterrupted()) return;
                // The group is published before it runs, so dataReceived can call next() on it
                // when an answer arrives.
                groupsRunnable = group;
                group.run();
            }
            groupsRunnable = null;
            if (Thread.currentThread().isInterrupted()) return;
            // Velocity points are skipped on a weather meter and when the device lacks the count
            // characteristic.
            BulletVelocityPointsRunnable points = isWindmaster() ? null : createBulletVelocityPointsRunnable();
            if (points != null) points.run();
            if (Thread.currentThread().isInterrupted()) return;
            // Completion is broadcast only if the thread was not interrupted during the steps
            // above.
            broadcastUpdate(ACTION_START_READING_COMPLETED);
            if (isWindmaster()) {
                // The poll thread is kept in a field so that stopThreads and close can interrupt
                // it.
                updateMeteostationThread = new UpdateMeteostationThread();
                updateMeteostationThread.setUpdatedCharacteristics(getCharacteristics(METEOSTATION_UUIDS));
                updateMeteostationThread.setBluetoothLeService(BluetoothLeService.this);
                updateMeteostationThread.start();
            }
        });
        readingThread.start();
    }

    /**
     * The runnable is stored in bulletVelocityPointsRunnable, so dataReceived can advance it when
     * the count value arrives. The method returns null if the device has no count characteristic.
     */
    private BulletVelocityPointsRunnable createBulletVelocityPointsRunnable() {
        BluetoothGattCharacteristic count = vampireCharacteristics.getCharacteristic(
                VampireUuids.BULLET_VELOCITY_BY_POINT_CNT_UUID);
        if (count == null) return null;
        BulletVelocityPointsRunnable runnable = new BulletVelocityPointsRunnable();
        runnable.setCharacteristic(count);
        runnable.setBluetoothLeService(this);
        runnable.setThreadMessage(VampireUuids.BULLET_VELOCITY_BY_POINT_CNT_UUID);
        bulletVelocityPointsRunnable = runnable;
        return runnable;
    }

    /**
     * Used after a gun or bullet change; it runs on a thread of its own instead of the reading
     * thread.
     */
    private void startBulletVelocityPoints() {
        BulletVelocityPointsRunnable runnable = createBulletVelocityPointsRunnable();
        if (runnable == null) return;
        bulletVelocityPointsThread = new Thread(runnable);
        bulletVelocityPointsThread.start();
    }

    /**
     * This only interrupts the threads and forgets them. A thread blocked in queueOperation leaves
     * its await with the interrupt flag set again.
     */
    private void stopThreads() {
        if (readingThread != null) readingThread.interrupt();
        if (updateMeteostationThread != null) updateMeteostationThread.interrupt();
        if (bulletVelocityPointsThread != null) bulletVelocityPointsThread.interrupt();
        readingThread = null;
        updateMeteostationThread = null;
        bulletVelocityPointsThread = null;
    }

    /**
     * Hands a value from the device to VampireCharacteristics and wakes a runnable that waits for
     * it. A value through the data change characteristic starts with the short code (2 bytes,
     * little-endian) of the characteristic it belongs to.
     */
    private void dataReceived(BluetoothGattCharacteristic characteristic, byte[] data) {
        // A value arriving before vampireCharacteristics is set, or with no data, is dropped.
        if (data == null || vampireCharacteristics == null) return;
        String serviceUuid = shortUuid(characteristic.getService().getUuid());
        String uuid = shortUuid(characteristic.getUuid());
        if (characteristic == vampireCharacteristics.dataChange) {
            if (data.length < 2) return;
            // The code is built high byte first. For example, data 34 12 AA gives the code "1234"
            // and the value AA. The service is taken from the inner characteristic when it is
            // known; otherwise the data change characteristic's own service is kept.
            uuid = String.format("%02X%02X", data[1] & 0xFF, data[0] & 0xFF);
            data = Arrays.copyOfRange(data, 2, data.length);
            BluetoothGattCharacteristic inner = vampireCharacteristics.getCharacteristic(uuid);
            if (inner != null) serviceUuid = shortUuid(inner.getService().getUuid());
        }
        vampireCharacteristics.analyzeAvailableData(serviceUuid, uuid, data);

        // The volatile field is read once into a local, so it cannot turn null between the check
        // and next(). A group advances only on an answer for its own REQ_RESP code.
        GroupsCharacteristicsRunnable group = groupsRunnable;
        if (group != null && uuid.equals(shortUuid(group.groupCharacteristic.getUuid()))) {
            group.next();
        }
        BulletVelocityPointsRunnable points = bulletVelocityPointsRunnable;
        if (points != null && uuid.equals(VampireUuids.BULLET_VELOCITY_BY_POINT_CNT_UUID)) {
            points.next();
        }
    }

    /**
     * REQ_RESP characteristics (the groups and the velocity points): the index written there is
     * answered with the indexed value, by a notification, or (when the characteristic cannot
     * notify) by reading it back.
     */
    private boolean isRequest(BluetoothGattCharacteristic characteristic) {
        String code = shortUuid(characteristic.getUuid());
        // A REQ_RESP code with only read and write properties, for example, gives true, so
        // onCharacteristicWrite queues a read-back. One that notifies answers by itself and gives
        // false.
        return (Arrays.asList(GROUP_UUIDS).contains(code)
                || code.equals(VampireUuids.BULLET_VELOCITY_BY_POINT_V0_REQ_RESP_UUID)
                || code.equals(VampireUuids.BULLET_VELOCITY_BY_POINT_TV0_REQ_RESP_UUID))
                && (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0;
    }

    /**
     * Connection loss the user did not ask for is shown in a dialog; the disconnect broadcast,
     * which closes the activity, goes out when it is confirmed.
     */
    private void connectionLost() {
        // With no activity, or with the dialog switched off, the disconnect broadcast goes out at
        // once.
        if (mainActivity == null || !mainActivity.showConnLostDialog) {
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
            return;
        }
        mainActivity.runOnUiThread(() -> {
            // A finishing activity cannot show the dialog, so the broadcast is sent directly
            // instead.
            if (mainActivity.isFinishing()) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                return;
            }
            connectionLostDialog = new AlertDialog.Builder(mainActivity)
                    .setMessage(R.string.connection_lost)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, id) -> broadcastUpdate(ACTION_GATT_DISCONNECTED))
                    .create();
            connectionLostDialog.show();
        });
    }

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    // Implements callback methods for GATT events.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connecting sets the flags, broadcasts, starts the RSSI thread on a weather meter,
            // and begins the discovery that leads to startReading.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt = gatt;
                connected = true;
                vampireCharacteristics.instance.setConnected(true);
                Log.d("myLogs", "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                if (isWindmaster()) {
                    mainActivity.startRssiThread();
                }
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The old value tells a loss after a real connection (the dialog path) from a
                // failed attempt, which is broadcast immediately.
                boolean wasConnected = connected;
                connected = false;
                vampireCharacteristics.instance.setConnected(false);
                Log.d("myLogs", "Disconnected from GATT server.");
                mainActivity.stopRssiThread();
                // Interrupting the threads and clearing the queue releases any runnable blocked in
                // queueOperation, so nothing waits on a link that is gone.
                stopThreads();
                clearOperations();
                if (wasConnected) {
                    connectionLost();
                } else {
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure discovery is only logged, so no reading starts and no completion is
            // broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGatt = gatt;
                startReading(gatt);
            } else {
                Log.d("myLogs", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                dataReceived(characteristic, characteristic.getValue());
            }
            operationCompleted(OPERATION_READ, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The answer to a request is read right after it, before anything queued later
            if (status == BluetoothGatt.GATT_SUCCESS && isRequest(characteristic)) {
                synchronized (BluetoothLeService.this) {
                    operationQueue.addFirst(new GattOperation(OPERATION_READ, characteristic, null));
                }
            }
            operationCompleted(OPERATION_WRITE, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queued operations, so they never complete or advance the queue
            // themselves.
            dataReceived(characteristic, characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write completes regardless of its status.
            operationCompleted(OPERATION_DESCRIPTOR, descriptor);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent = new Intent(ACTION_GATT_RSSI_LEVEL);
                intent.putExtra(EXTRA_DATA, rssi);
                sendBroadcast(intent);
            }
            // The null target matches the null target the RSSI operation was queued with.
            operationCompleted(OPERATION_RSSI, null);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // On failure mtuSize keeps its previous value.
                mtuSize = mtu;
            }
            operationCompleted(OPERATION_MTU, null);
        }
    };

    /**
     * Queues the operation and starts it if none is running.
     */
    private synchronized void addOperation(GattOperation operation) {
        // Checking for a stall first means a request whose callback never came cannot keep the new
        // one from starting.
        checkStalledOperation();
        operationQueue.add(operation);
        if (currentOperation == null) nextOperation();
    }

    /**
     * Like addOperation, but off the main thread it also waits until the operation is done or
     * given up. Not for use in the GATT callbacks, which would wait for themselves.
     */
    private void queueOperation(GattOperation operation) {
        addOperation(operation);
        // On the main thread the call returns at once, so the UI never blocks on the device.
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        try {
            // Polling every 100 ms runs the timeout check even when nothing else is queued. For
            // example, a request with no callback is given up on the first poll more than 1000 ms
            // after it started.
            while (!operation.done.await(100, TimeUnit.MILLISECONDS)) {
                checkStalledOperation();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the reading thread's isInterrupted checks see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts queued operations until one is under way; one the GATT refuses is dropped.
     */
    private synchronized void nextOperation() {
        // The loop keeps going past refused operations until one is actually in flight or the
        // queue is empty.
        while (currentOperation == null && !operationQueue.isEmpty()) {
            GattOperation operation = operationQueue.poll();
            BluetoothGatt gatt = mBluetoothGatt;
            currentOperation = operation;
            operation.startTime = System.currentTimeMillis();
            // A null gatt, after close, or a request the GATT refuses releases that operation's
            // waiter at once.
            if (gatt == null || !startOperation(gatt, operation)) {
                Log.d("myLogs", "GATT operation " + operation.type + " not started");
                operation.done.countDown();
                if (currentOperation == operation) currentOperation = null;
            }
        }
    }

    private boolean startOperation(BluetoothGatt gatt, GattOperation operation) {
        switch (operation.type) {
            case OPERATION_READ:
                return gatt.readCharacteristic((BluetoothGattCharacteristic) operation.target);
            case OPERATION_WRITE: {
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) operation.target;
                // The value is set only at start time, so several queued writes to the same
                // characteristic each send their own value.
                characteristic.setValue(operation.value);
                return gatt.writeCharacteristic(characteristic);
            }
            case OPERATION_DESCRIPTOR: {
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation.target;
                descriptor.setValue(operation.value);
                return gatt.writeDescriptor(descriptor);
            }
            case OPERATION_RSSI:
                return gatt.readRemoteRssi();
            case OPERATION_MTU:
                return gatt.requestMtu(REQUESTED_MTU);
        }
        // An unknown type counts as not started.
        return false;
    }

    private synchronized void operationCompleted(int type, Object target) {
        GattOperation operation = currentOperation;
        // Matching needs the same type and the same object. For example, a late
        // onCharacteristicRead for a timed-out read, arriving while a write runs, is ignored.
        if (operation == null || operation.type != type || operation.target != target) return;
        currentOperation = null;
        operation.done.countDown();
        nextOperation();
    }

    private synchronized void checkStalledOperation() {
        // The operation is given up once more than OPERATION_TIMEOUT ms have passed since it
        // started; its waiter is released and the next one is started.
        if (currentOperation != null
                && System.currentTimeMillis() - currentOperation.startTime > OPERATION_TIMEOUT) {
            Log.d("myLogs", "GATT operation " + currentOperation.type + " timed out");
            currentOperation.done.countDown();
            currentOperation = null;
            nextOperation();
        }
    }

    /**
     * Every waiter is released and the queue emptied. A request still in flight is not cancelled;
     * its late callback finds currentOperation null and is ignored.
     */
    private synchronized void clearOperations() {
        for (GattOperation operation : operationQueue) {
            operation.done.countDown();
        }
        operationQueue.clear();
        if (currentOperation != null) {
            currentOperation.done.countDown();
            currentOperation = null;
        }
    }
}
