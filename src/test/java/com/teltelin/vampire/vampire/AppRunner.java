package com.teltelin.vampire.vampire;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helps tests and the start command run the app under Robolectric: binds the real
 * BluetoothLeService, and runs the main looper while the device stand-in answers on its own
 * thread.
 */
final class AppRunner {
    private AppRunner() {
    }

    /**
     * Robolectric does not create a bound service by itself: this creates the real
     * BluetoothLeService and hands its binder to whoever binds it (MainActivity).
     */
    static BluetoothLeService bindBluetoothLeService() {
        Application application = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        IBinder binder = service.onBind(new Intent(application, BluetoothLeService.class));
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeService.class), binder);
        return service;
    }

    /**
     * Runs the main looper (its clock and the real one, 10 ms at a time) until the condition
     * holds or the time is up.
     *
     * @return whether the condition holds
     */
    static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for the given time. */
    static void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }
}
