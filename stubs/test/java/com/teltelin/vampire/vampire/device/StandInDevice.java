/*
 * Stand-in for the Bluetooth LE device (the sight or the weather meter), test scope only.
 * Built on Robolectric's Bluetooth shadows (ShadowBluetoothAdapter, ShadowBluetoothDevice,
 * ShadowBluetoothGatt, ShadowBluetoothLeScanner). It advertises a name and an address to the scan,
 * offers the services and characteristics of VampireUuids, answers reads with the bytes it holds,
 * keeps what is written and notifies. It does no ballistics and holds no values of its own: every
 * byte it answers with was given by whoever started it (a test or the start command) or written
 * by the app.
 */
package com.teltelin.vampire.vampire.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.teltelin.vampire.vampire.VampireUuids;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * One device. Start it with {@link #advertise()}; the app then finds it in a scan and connects to
 * it with {@code BluetoothDevice.connectGatt}.
 *
 * <p>Services: every {@code *_SERVICE_UUID} / {@code *_SERV_UUID} of VampireUuids, each holding the
 * codes declared after it up to the next service (codes before the first service go into the first
 * one). Every characteristic can be read, written and notified and has the client configuration
 * descriptor. Four-digit codes are expanded with the Bluetooth base UUID
 * ({@code 0000XXXX-0000-1000-8000-00805f9b34fb}).
 *
 * <p>The app's GATT calls are answered as a device answers them: later, on the stand-in's own
 * thread (as Android delivers GATT callbacks on a binder thread), in the order they were made.
 * Connecting takes {@link #CONNECT_DELAY_MS} of the phone's clock (SystemClock, which Robolectric
 * advances when the main looper is run for a time), so the app's first layout comes before it. A
 * read of a characteristic for which the device holds no bytes is answered with
 * {@code GATT_READ_NOT_PERMITTED}. A write is kept (see {@link #getWritten}) and becomes the
 * bytes held, so a later read returns it, unless whoever started the device gave an answer for it
 * ({@link #setAnswer}, for the request characteristics). A notification reaches the app only after
 * it enabled it by writing the client configuration descriptor.
 */
public class StandInDevice {
    private static final String TAG = "StandInDevice";

    public static final long CONNECT_DELAY_MS = 100;

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString(VampireUuids.CLIENT_CHARACTERISTIC_CONFIG);

    private final String name;
    private final String address;
    private final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
    private final Map<UUID, List<byte[]>> written = new ConcurrentHashMap<>();
    private final Map<UUID, Function<byte[], byte[]>> answers = new ConcurrentHashMap<>();
    private final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private final AtomicInteger answerCount = new AtomicInteger();
    private volatile int rssi = -60;
    private volatile Link link;

    /** Delivers the answers, one at a time, in order. */
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stand-in device");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @param name    the advertised name (the launcher takes the device type from it)
     * @param address the device address, e.g. "C0:FF:EE:00:00:01"
     * @param values  the bytes the device holds, by characteristic UUID (see {@link #uuid}); copied
     */
    public StandInDevice(String name, String address, Map<UUID, byte[]> values) {
        this.name = name;
        this.address = address;
        for (Map.Entry<UUID, byte[]> entry : values.entrySet()) {
            this.values.put(entry.getKey(), entry.getValue().clone());
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** A four-digit code of VampireUuids as a full UUID; a full UUID string is taken as it is. */
    public static UUID uuid(String code) {
        if (code.length() == 4) {
            return UUID.fromString("0000" + code + "-0000-1000-8000-00805f9b34fb");
        }
        return UUID.fromString(code);
    }

    /** Bytes from hexadecimal digits (spaces allowed), e.g. "0A 1B". */
    public static byte[] hex(String text) {
        String digits = text.replaceAll("\\s", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Switches the phone's Bluetooth on, makes the device known under its address and name and
     * puts it in the scan: a scan started later finds it, and a scan already running gets it on
     * the main looper.
     *
     * @return the device, as the app gets it
     */
    public BluetoothDevice advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onConnectGatt);

        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()),
                rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        Handler main = new Handler(Looper.getMainLooper());
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            main.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
        }
        return device;
    }

    /** Flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private byte[] advertisingData() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[3 + 2 + nameBytes.length];
        data[0] = 2;
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = (byte) (nameBytes.length + 1);
        data[4] = 0x09;
        System.arraycopy(nameBytes, 0, data, 5, nameBytes.length);
        return data;
    }

    /** The bytes held for a characteristic (given, or last written), or null. */
    public byte[] getValue(String code) {
        byte[] value = values.get(uuid(code));
        return value == null ? null : value.clone();
    }

    /** Gives the device other bytes for a characteristic; the app sees them at its next read. */
    public void setValue(String code, byte[] value) {
        values.put(uuid(code), value.clone());
    }

    /** Everything the app wrote to a characteristic, oldest first. */
    public List<byte[]> getWritten(String code) {
        List<byte[]> list = written.get(uuid(code));
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** The last bytes the app wrote to a characteristic, or null. */
    public byte[] getLastWritten(String code) {
        List<byte[]> list = getWritten(code);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Whether the app enabled notifications of a characteristic (wrote its descriptor). */
    public boolean isSubscribed(String code) {
        return subscribed.contains(uuid(code));
    }

    /**
     * Holds new bytes for a characteristic and notifies the app of them, if it is connected and
     * has enabled notifications of that characteristic.
     *
     * @return whether the notification was sent
     */
    public boolean notify(String code, byte[] value) {
        return send(uuid(code), value.clone());
    }

    private boolean send(UUID uuid, byte[] bytes) {
        values.put(uuid, bytes);
        Link current = link;
        if (current == null || !current.connected || !subscribed.contains(uuid)) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = current.characteristics.get(uuid);
        current.deliver(() -> {
            characteristic.setValue(bytes.clone());
            current.app.onCharacteristicChanged(current.gatt, characteristic, bytes.clone());
        });
        return true;
    }

    /**
     * Makes the device answer the writes to a characteristic (a request): after each write it
     * holds {@code answer.apply(written bytes)} for that characteristic, and notifies it as
     * {@link #notify} does. A null answer keeps the written bytes, as without an answer.
     */
    public void setAnswer(String code, Function<byte[], byte[]> answer) {
        answers.put(uuid(code), answer);
    }

    /** The signal strength reported to the scan and to readRemoteRssi. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** The device drops the connection (switched off, out of range). */
    public void disconnect() {
        Link current = link;
        if (current != null) {
            air.execute(() -> current.shadow.notifyDisconnection(address));
        }
    }

    /** Whether the app is connected to the device. */
    public boolean isConnected() {
        Link current = link;
        return current != null && current.connected;
    }

    /** Waits until every answer asked for so far has been delivered. */
    public void awaitIdle() {
        try {
            air.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many answers (callbacks: connection, reads, writes, notifications...) the device has sent. */
    public int getAnswerCount() {
        return answerCount.get();
    }

    /** What the app's callbacks threw while the device answered (also logged). */
    public List<Throwable> getErrors() {
        return new ArrayList<>(errors);
    }

    /** Stops the device's thread. */
    public void shutdown() {
        air.shutdownNow();
    }

    /**
     * The services of VampireUuids with their characteristic codes, in declaration order (see the
     * class comment).
     */
    public static Map<String, List<String>> layout() {
        Map<String, List<String>> layout = new LinkedHashMap<>();
        List<String> leading = new ArrayList<>();
        List<String> current = null;
        try {
            for (Field field : VampireUuids.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                String code = (String) field.get(null);
                if (code.length() != 4) {
                    continue;
                }
                if (field.getName().endsWith("_SERVICE_UUID") || field.getName().endsWith("_SERV_UUID")) {
                    current = new ArrayList<>();
                    layout.put(code, current);
                    if (leading != null) {
                        current.addAll(leading);
                        leading = null;
                    }
                } else {
                    (current == null ? leading : current).add(code);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return layout;
    }

    /** Called by ShadowBluetoothDevice when the app calls connectGatt on this device. */
    private void onConnectGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link newLink = new Link(gatt, shadow, shadow.getGattCallback());
        for (Map.Entry<String, List<String>> entry : layout().entrySet()) {
            BluetoothGattService service = new BluetoothGattService(uuid(entry.getKey()),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String code : entry.getValue()) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(code),
                        BluetoothGattCharacteristic.PROPERTY_READ
                                | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ
                                | BluetoothGattCharacteristic.PERMISSION_WRITE);
                BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                characteristic.addDescriptor(descriptor);
                // ShadowBluetoothGatt answers no read of a characteristic whose value is null.
                characteristic.setValue(new byte[0]);
                service.addCharacteristic(characteristic);
                shadow.allowCharacteristicNotification(characteristic);
                newLink.characteristics.put(characteristic.getUuid(), characteristic);
            }
            shadow.addDiscoverableService(service);
        }
        shadow.setRssi(rssi);
        shadow.setGattCallback(newLink);
        subscribed.clear();
        link = newLink;
        connectWhenDue(shadow, SystemClock.uptimeMillis() + CONNECT_DELAY_MS);
    }

    /** The connection comes up after CONNECT_DELAY_MS of the phone's clock (the main looper's). */
    private void connectWhenDue(ShadowBluetoothGatt shadow, long due) {
        if (SystemClock.uptimeMillis() >= due) {
            shadow.notifyConnection(address);
        } else {
            air.schedule(() -> connectWhenDue(shadow, due), 5, TimeUnit.MILLISECONDS);
        }
    }

    private void keepWritten(UUID uuid, byte[] value) {
        written.computeIfAbsent(uuid, key -> new CopyOnWriteArrayList<>()).add(value);
        values.put(uuid, value.clone());
    }

    /**
     * One connection. ShadowBluetoothGatt calls it at once, on the app's thread, for each GATT
     * call of the app; it takes what the device does right then (the bytes of a read, keeping a
     * write) and hands the app's callback its answer later, on the device's thread.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
        volatile boolean connected;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
        }

        /** After close() the app gets nothing more, as on a phone. */
        void deliver(Runnable answer) {
            answerCount.incrementAndGet();
            air.execute(() -> {
                if (shadow.isClosed()) {
                    return;
                }
                try {
                    answer.run();
                } catch (Throwable t) {
                    errors.add(t);
                    Log.e(TAG, "the app's GATT callback threw", t);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                subscribed.clear();
            }
            deliver(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = values.get(characteristic.getUuid());
            if (value == null) {
                deliver(() -> app.onCharacteristicRead(gatt, characteristic, new byte[0],
                        BluetoothGatt.GATT_READ_NOT_PERMITTED));
                return;
            }
            byte[] bytes = value.clone();
            deliver(() -> {
                characteristic.setValue(bytes.clone());
                app.onCharacteristicRead(gatt, characteristic, bytes.clone(), BluetoothGatt.GATT_SUCCESS);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            keepWritten(uuid, value);
            deliver(() -> app.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
            Function<byte[], byte[]> answer = answers.get(uuid);
            byte[] bytes = answer == null ? null : answer.apply(value.clone());
            if (bytes != null) {
                send(uuid, bytes.clone());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue();
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (value != null && value.length > 0 && value[0] != 0) {
                    subscribed.add(uuid);
                } else {
                    subscribed.remove(uuid);
                }
            }
            deliver(() -> app.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue().clone();
            deliver(() -> app.onDescriptorRead(gatt, descriptor, BluetoothGatt.GATT_SUCCESS, value));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int ignored, int status) {
            int value = rssi;
            deliver(() -> app.onReadRemoteRssi(gatt, value, BluetoothGatt.GATT_SUCCESS));
        }

        /**
         * The MTU the app asked for is reported back as granted; on a phone the callback carries
         * the value negotiated with the device, which can be smaller.
         */
        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            deliver(() -> app.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS));
        }
    }
}
