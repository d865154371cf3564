/*
 * Background task that requests groups 0 to groupSize-1 one after another over Bluetooth LE. For
 * each group it sends handler message 3, writes the group number into the characteristic through
 * the service, and then polls in 1 ms sleeps until another thread calls next() or about 150 polls
 * pass. A timed-out write is retried, up to three attempts per group. The setters must be called
 * before the task runs, because it returns at once if the characteristic, handler or service is
 * missing. Interrupting the thread ends it between steps or during a wait.
 */
package com.teltelin.vampire.vampire;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

public class GroupsCharacteristicsRunnable implements Runnable {

    Handler handler;
    BluetoothLeService bluetoothLeService;
    BluetoothGattCharacteristic groupCharacteristic;
    String threadMessage = "";
    int groupSize = 0;
    Thread thread;
    /**
     * Set by run and cleared by next() from another thread, so it must be volatile for the polling
     * loop to see the change.
     */
    private volatile boolean blocking;

    public void setGroupCharacteristic(BluetoothGattCharacteristic groupCharacteristic) {
        this.groupCharacteristic = groupCharacteristic;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }
    public void setGroupSize(int groupSize) { this.groupSize = groupSize; }
    public void next() { this.blocking = false; }
    public void setThreadMessage(String threadMessage) { this.threadMessage = threadMessage; }
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        thread = Thread.currentThread();
        if ( groupCharacteristic == null ) return;
        if ( handler == null ) return;
        if ( bluetoothLeService == null ) return;

        Log.d("myLogs","Read in thread: " + threadMessage);

        for (int groupNumber = 0; groupNumber < groupSize; groupNumber++) {
            if ( thread.isInterrupted() ) return;
            // Sent once per group, before the retry attempts start.
            handler.sendEmptyMessage(3);

            for (int retry = 0; retry < 3; retry++) {
                if (thread.isInterrupted()) return;
                long startTime = System.currentTimeMillis();

                groupCharacteristic.setValue(VampireCharacteristics.intToByteArray(groupNumber, 1));
                // Set before the write so that a next() arriving while the write call is still
                // running is not overwritten afterwards.
                blocking = true;
                try { bluetoothLeService.writeRepeatedCharacteristic(groupCharacteristic); }
                catch ( NullPointerException npe ) { Log.d("myLogs","Thread exception: " + npe.getMessage() ); }
                catch ( Exception e ) { e.printStackTrace(); }
                int counter = 0;
                while ( blocking ) {
                    counter++;
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ie) {
                        return; // Была команда остановки, нужно прервать ожидание и выйти
                    }
                    // Past 150 polls, each sleeping at least 1 ms, the wait counts as a timeout.
                    // The flag is cleared here only to leave the loop.
                    if ( counter > 150 ) {
                        blocking = false;
                    }
                }
                Log.d("myLogs","TIMEOUT " + threadMessage +": " + (System.currentTimeMillis() - startTime) );
                // A count of 150 or less means next() ended the wait, so the group is done and no
                // retry is needed.
                if ( counter <= 150 ) break;
            }
        }
    }
}
