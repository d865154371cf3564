package com.teltelin.vampire.vampire;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.Log;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class MainActivity extends FragmentActivity
        implements LocationEngineListener, PermissionsListener
{
        UpdateData updateDataFragment;
        public VampireCharacteristics vampireCharacteristics;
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
        RssiThread rssiThread;
        private final ServiceConnection mServiceConnection;
        private final BroadcastReceiver mGattUpdateReceiver;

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

        // Polls the RSSI once a second until stopped or the service is gone.
        class RssiThread extends Thread
        {
                /**
                 * Volatile so that stopThread, called from another thread, is seen by the loop.
                 */
                private volatile boolean stopped = false;

                @Override
                public void run()
                {
                        while (!stopped)
                        {
                                try
                                {
                                        // Throws NullPointerException once onDestroy has cleared
                                        // mBluetoothLeService; that exception ends the loop below
                                        // rather than being logged.
                                        mBluetoothLeService.readRssi();
                                        Thread.sleep(1000);
                                }
                                catch (NullPointerException | InterruptedException e)
                                {
                                        stopped = true;
                                }
                                catch (Exception o)
                                {
                                        o.printStackTrace();
                                }
                        }
                }

                public void stopThread()
                {
                        stopped = true;
                }
        }

        public MapView mapView;
        private WindRoseControl mWindRoseControl;
        private LocationEngine locationEngine;
        private LocationLayerPlugin locationPlugin;
        private GoogleApiClient googleApiClient;
        public boolean noDevice;
        Vampire instance;

        private boolean receiverRegistered = false;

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

}
