/*
 * Polls a set of BLE characteristics about once per second on a background thread until it is
 * interrupted. Both setters must be called before start(), because run exits at once when the list
 * is null or empty or the service is null.
 */
package com.teltelin.vampire.vampire;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class UpdateMeteostationThread extends Thread {

    ArrayList<BluetoothGattCharacteristic> updatedCharacteristics;
    BluetoothLeService bluetoothLeService;

    public void setUpdatedCharacteristics(ArrayList<BluetoothGattCharacteristic> data) {
        updatedCharacteristics = data;
    }

    public void setBluetoothLeService(BluetoothLeService data) {
        bluetoothLeService = data;
    }

    @Override
    public void run() {
        Log.d("myLogs", "UpdateMeteostationThread started");

        if (updatedCharacteristics == null || updatedCharacteristics.isEmpty() || bluetoothLeService == null) {
            Log.d("myLogs", "UpdateMeteostationThread finished");
            return;
        }

        while (true) {
            // сейчас тут запускаем чтение характеристики и ожидание таймаута

            long currentTime = System.currentTimeMillis();

            for (BluetoothGattCharacteristic characteristic : updatedCharacteristics ) {

                try {
                    // A failing read is logged and the loop moves on to the next characteristic,
                    // so one bad read does not stop polling.
                    bluetoothLeService.readRepeatedCharacteristic(characteristic);
                } catch (NullPointerException e) {
                    Log.d("myLogs", "Thread exception: " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            long durationValue = System.currentTimeMillis() - currentTime;
            // Pads each cycle to about one second, e.g. reads taking 200 ms lead to an 800 ms
            // sleep; a cycle of 950 ms or more starts the next one without sleeping.
            if (durationValue < 950) {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000 - durationValue);
                } catch (InterruptedException e) {
                    // An interrupt arriving during the sleep is what ends the loop.
                    Log.d("myLogs", "UpdateMeteostationThread interrupted");
                    break;
                }
            }

        }

        Log.d("myLogs", "UpdateMeteostationThread finished");
    }
}
