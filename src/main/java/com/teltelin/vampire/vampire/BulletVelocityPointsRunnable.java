/*
 * Runs on a background thread. It asks a BluetoothLeService to read a characteristic, then
 * busy-waits until next() clears the blocking flag, making up to three attempts. After a
 * successful read it calls getVelocityPointsParameters. The characteristic and the service must be
 * set before run starts, or run returns at once. Interruption, whether seen between attempts or
 * during a sleep, ends run quietly.
 */
package com.teltelin.vampire.vampire;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class BulletVelocityPointsRunnable implements Runnable{
    boolean blocking;
    String threadMessage = "";
    BluetoothGattCharacteristic characteristic;
    BluetoothLeService bluetoothLeService;
    Thread thread;

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is kept so that the isInterrupted checks below refer to the thread actually
        // running this task.
        thread = Thread.currentThread();

        if (characteristic == null) {
            return;
        }

        if (bluetoothLeService == null) {
            return;
        }

        Log.d("myLogs", "Read in thread: " + threadMessage);

        boolean ok = false;
        for (int i = 0; i < 3; i++) {
            if (thread.isInterrupted()) {
                return;
            }
            Log.d("myLogs", "Read points count. Attempt: " + i);

            int timeoutCounter = 0;
            long start = System.currentTimeMillis();
            blocking = true;
            bluetoothLeService.readRepeatedCharacteristic(characteristic);
            // The loop polls in steps of about one millisecond. If next() never arrives, the
            // counter passes 150 and the loop clears the flag itself, leaving the counter at 151.
            while (blocking) {
                timeoutCounter++;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
                if (timeoutCounter > 150) {
                    blocking = false;
                }
            }
            long end = System.currentTimeMillis();
            Log.d("myLogs", "TIMEOUT " + threadMessage + ":" + (end - start));

            // A counter of 150 or less means next() ended the wait, so the read counts as
            // answered; otherwise the next attempt starts.
            if (timeoutCounter <= 150) {
                ok = true;
                break;
            }
        }
        if (!ok){
            Log.d("myLogs", "Didn't get velocity points count");
            return;
        }

        if (thread.isInterrupted()) {
            return;
        }

        bluetoothLeService.getVelocityPointsParameters();
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public void next() {
        blocking = false;
    }

    public void setThreadMessage(String message) {
        this.threadMessage = message;
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }
}
