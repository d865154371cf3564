/*
 * Walks a list of GATT characteristics on a background-priority thread, sending message 3 to the
 * handler before each read and asking BluetoothLeService to read the characteristic. run returns
 * at once unless the handler, service and list have been set through the setters. An interrupt
 * stops it before the next read.
 */
package com.teltelin.vampire.vampire;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class ReadCharacteristicsRunnable implements Runnable {
	ArrayList<BluetoothGattCharacteristic> updatedCharacteristics;
	BluetoothLeService bluetoothLeService;
	Handler handler;
	Thread thread;

	public void setUpdatedCharacteristics(ArrayList<BluetoothGattCharacteristic> updatedCharacteristics) {
		this.updatedCharacteristics = updatedCharacteristics;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
		this.bluetoothLeService = bluetoothLeService;
	}
	@Override
	public void run() {

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Stored so the loop can check this thread's interrupt flag between reads.
			thread = Thread.currentThread();
			if ( handler == null)
				return;
			if (bluetoothLeService == null)
				return;
			if (updatedCharacteristics == null)
				return;


			Log.d("myLogs", "ReadCharacteristicsRunnable start");
			try {
				for (BluetoothGattCharacteristic character : this.updatedCharacteristics) {

					if (thread.isInterrupted()) {
						return;
					}
					handler.sendEmptyMessage(3);
					Log.d("myLogs", "ReadCharacteristicsRunnable read");
					bluetoothLeService.readRepeatedCharacteristic(character);
				}

			} catch (NullPointerException e) {
				Log.d("myLogs", "Thread exception: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}



	}

}
