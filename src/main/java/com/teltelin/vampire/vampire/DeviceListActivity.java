/*
 * Runs the device picker: a Bluetooth LE scan feeds a list that holds one entry per address and is
 * shown through a SimpleAdapter. A tap either opens the device at once or first pushes a PIN
 * fragment onto the back stack. Scanning follows the activity's visibility, starting in onResume
 * and stopping in onPause, and waits for the location permission; a granted permission result
 * starts it again. Opening a device stops the scan, stores the derived device type on the
 * application object and starts MainActivity with the address extra. Fragment callbacks and
 * back-stack changes drive the PIN container's visibility, not the click itself.
 */
package com.teltelin.vampire.vampire;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The launcher. It scans for Bluetooth LE devices and lists them by name and address. A tap sets
 * the device type from the advertised name and opens MainActivity connected to the device; a
 * device with a stored PIN opens only after PinRequestFragment has accepted it.
 */
public class DeviceListActivity extends FragmentActivity implements
        PinRequestFragment.OnCorrectPinEnterListener, PinRequestFragment.OnFragmentStateChangeListener {

    /**
     * The stored PINs: one string setting per device address, a four-digit PIN. A device without
     * one opens straight away.
     */
    public static final String PIN_PREFERENCES = "device_pins";

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";

    /**
     * Backing list of the adapter, in discovery order; each map holds KEY_NAME and KEY_ADDRESS.
     * Taps read it by position, so it must stay in step with what the adapter shows.
     */
    private final List<Map<String, String>> devices = new ArrayList<>();
    private SimpleAdapter devicesAdapter;
    private View pinContainer;
    /**
     * Non-null exactly while a scan is running: startScan uses it to avoid starting twice, and
     * stopScan clears it.
     */
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            // Drops repeat results. The scanner reports the same device many times, and each
            // address must appear only once in the list.
            for (Map<String, String> device : devices) {
                if (device.get(KEY_ADDRESS).equals(address)) {
                    return;
                }
            }
            // Prefers the name in the advertisement record, falls back to the cached device name,
            // and finally to the localized unknown-device label.
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (name == null) {
                name = result.getDevice().getName();
            }
            Map<String, String> device = new HashMap<>();
            device.put(KEY_NAME, name != null ? name : getString(R.string.device_list_unknown_device));
            device.put(KEY_ADDRESS, address);
            devices.add(device);
            // Without this notification the ListView keeps showing the old row count.
            devicesAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        ListView deviceList = findViewById(R.id.deviceList);
        devicesAdapter = new SimpleAdapter(this, devices, R.layout.item_device,
                new String[]{KEY_NAME, KEY_ADDRESS}, new int[]{R.id.deviceName, R.id.deviceAddress});
        deviceList.setAdapter(devicesAdapter);
        // position indexes devices directly, which works because the adapter was built on this
        // same list.
        deviceList.setOnItemClickListener((parent, view, position, id) -> onDeviceClick(devices.get(position)));

        // The PIN pad covers the list while it is shown; back removes it and uncovers the list.
        pinContainer = findViewById(R.id.pinContainer);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // A count of 0 means the PIN fragment was popped, either by back or by
            // onCorrectPinEntered.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                pinContainer.setVisibility(View.GONE);
            }
        });

        // Only asks for the permission. Scanning starts in onRequestPermissionsResult when it is
        // granted, or on the next onResume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @Nonnull String[] permissions, @Nonnull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because exactly one permission was requested.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Scanning finds nothing without the location permission, and needs Bluetooth switched on.
        if (scanner != null || adapter == null || !adapter.isEnabled()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getBluetoothLeScanner can return null, for example while Bluetooth is switching off.
        // scanner then stays null, and the next startScan tries again.
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            // Cleared so that the guard in startScan does not block the next scan.
            scanner = null;
        }
    }

    private void onDeviceClick(Map<String, String> device) {
        String address = device.get(KEY_ADDRESS);
        // The empty default means no PIN is stored for this address, so the device opens without
        // the pad.
        String pin = getSharedPreferences(PIN_PREFERENCES, MODE_PRIVATE).getString(address, "");
        if (pin.isEmpty()) {
            openDevice(address);
            return;
        }
        // The back-stack entry lets back dismiss the pad. The container becomes visible only when
        // the fragment resumes and calls onFragmentResumed.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.pinContainer, PinRequestFragment.newInstance(address, pin))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFragmentResumed() {
        pinContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCorrectPinEntered(@Nonnull String mac, @Nonnull String userPin) {
        // Pops the PIN fragment first, which hides the container through the back-stack listener,
        // and then opens the device.
        getSupportFragmentManager().popBackStack();
        openDevice(mac);
    }

    private void openDevice(String address) {
        // name stays empty if the address is no longer in the list; deviceTypeOf then yields
        // VAMPIRE_SOLO, because the single empty word matches no branch.
        String name = "";
        for (Map<String, String> device : devices) {
            if (device.get(KEY_ADDRESS).equals(address)) {
                name = device.get(KEY_NAME);
            }
        }
        // Stopped here so the scan is not left running while MainActivity connects; onPause would
        // stop it later as well.
        stopScan();
        Vampire.DeviceType deviceType = deviceTypeOf(name);
        Log.d("myLogs", "open " + address + " " + name + " as " + deviceType);
        ((Vampire) getApplication()).setDeviceType(deviceType);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("DEVICE_ADDRESS", address);
        intent.putExtra("NO_DEVICE", false);
        startActivity(intent);
    }

    /**
     * The device type from the advertised name, by its words (letters and digits, case ignored):
     * CALYPSO, FT205 or WINDMASTER give the weather meters; ST gives VAMPIRE_ST (VAMPIRE_ST_SSD1357
     * with SSD1357); OLED240 or SSD1357 give those Solo models; any other name is a VAMPIRE_SOLO.
     */
    static Vampire.DeviceType deviceTypeOf(String name) {
        // Locale.US keeps the upper-casing independent of the phone's language. Example:
        // "Vampire-ST ssd1357" splits into [VAMPIRE, ST, SSD1357] and gives VAMPIRE_ST_SSD1357,
        // while "Stable" stays the single word STABLE and does not count as ST.
        List<String> words = Arrays.asList(name.toUpperCase(Locale.US).split("[^A-Z0-9]+"));
        // The first matching branch wins, so "WINDMASTER CALYPSO" gives WINDMASTER_CALYPSO, not
        // WINDMASTER.
        if (words.contains("CALYPSO")) {
            return Vampire.DeviceType.WINDMASTER_CALYPSO;
        } else if (words.contains("FT205")) {
            return Vampire.DeviceType.WINDMASTER_FT205;
        } else if (words.contains("WINDMASTER")) {
            return Vampire.DeviceType.WINDMASTER;
        } else if (words.contains("ST")) {
            return words.contains("SSD1357") ? Vampire.DeviceType.VAMPIRE_ST_SSD1357 : Vampire.DeviceType.VAMPIRE_ST;
        } else if (words.contains("OLED240")) {
            return Vampire.DeviceType.VAMPIRE_SOLO_OLED240;
        } else if (words.contains("SSD1357")) {
            return Vampire.DeviceType.VAMPIRE_SOLO_SSD1357;
        }
        return Vampire.DeviceType.VAMPIRE_SOLO;
    }
}
