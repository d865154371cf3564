/*
 * Exercises the firmware update flow end to end. The tests write JSON documents and storage files
 * into a temporary folder named by the firebase.stub.dir system property, start a MainActivity
 * session against a StandInDevice, tap through the update screens, and read back every packet
 * written to the firmware-update characteristic. A transfer is a header packet, numbered chunks
 * and a final MD5 packet, paced by acknowledgements the test programs on the device with
 * setAnswer. The property is set before each test and restored after it, so each test sees only
 * its own store. The last tests call activity methods directly to check version ordering and chunk
 * sizes.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static com.teltelin.vampire.vampire.AppRunner.openTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware jobs: the check for updates, installing firmware and installing audio
 * firmware, from the store (the Firebase stand-in on a temp folder) to the bytes that reach the
 * device stand-in's firmware-update characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
    private static final String FW = VampireUuids.FW_UPDATE_DATA_UUID;
    /**
     * The hex MD5 given in most documents; assertTransfer expects its 16 bytes in the final
     * packet.
     */
    private static final String MD5 = "0123456789abcdef0123456789abcdef";

    private File store;
    private String oldStore;

    @Before
    public void setUp() throws IOException {
        store = Files.createTempDirectory("firebase").toFile();
        // The previous value is kept so tearDown can put it back, or clear the property when none
        // was set.
        oldStore = System.getProperty("firebase.stub.dir");
        System.setProperty("firebase.stub.dir", store.getPath());
    }

    @After
    public void tearDown() {
        if (oldStore == null) {
            System.clearProperty("firebase.stub.dir");
        } else {
            System.setProperty("firebase.stub.dir", oldStore);
        }
    }

    // ---- store, device and screen helpers ----

    private void document(String collection, String id, boolean active, String version, String description,
                          String md5, String url) throws IOException {
        // The JSON is built by hand without escaping, so callers pass descriptions already escaped
        // for JSON. A null version leaves the key out entirely, which is how a document without a
        // version is made.
        String json = "{\"active\":" + active + (version == null ? "" : ",\"version\":" + version)
                + ",\"description_en\":\"" + description + "\",\"md5\":\"" + md5 + "\",\"url\":\"" + url + "\"}";
        // Each document is stored as firestore/<collection>/<id>.json under the store folder.
        File file = new File(store, "firestore/" + collection + "/" + id + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] storageFile(String path, int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte depends on its position, so a chunk sent twice, skipped or out of order
            // changes the reassembled bytes and fails the comparison.
            bytes[i] = (byte) (i * 7 + 1);
        }
        File file = new File(store, "storage/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static AppRunner.Session startSight(String name, String firmwareRev, String hardwareRev)
            throws IOException, InterruptedException {
        Properties values = AppRunner.values("sight");
        // The firmware and hardware revisions are set per test; store versions are compared
        // against the firmware revision.
        values.setProperty(VampireUuids.DEVINFO_FIRMWARE_REV_UUID, "s:" + firmwareRev);
        values.setProperty(VampireUuids.DEVINFO_HARDWARE_REV_UUID, "s:" + hardwareRev);
        return AppRunner.start(name, "C0:FF:EE:00:00:01", values);
    }

    /** The shown TextView with this text, or null. */
    private static TextView text(View root, String text) {
        // Matches only views that are shown, so text on hidden screens is not found; the search is
        // depth first and returns the first match.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (the clickable view) that shows the text. */
    private static void tap(MainActivity activity, String label) throws InterruptedException {
        View v = text(activity.getWindow().getDecorView(), label);
        assertNotNull("no row " + label, v);
        // The matching text view usually has no listener of its own, so the search climbs to the
        // nearest ancestor that has one, which is the row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
        AppRunner.run(200);
    }

    /** Answers the open apply/cancel dialog with one of its buttons. */
    private static void answerDialog(MainActivity activity, int button) throws InterruptedException {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog accept");
        assertNotNull("no dialog", dialog);
        // The title is checked so the tap cannot land on some other dialog shown under the same
        // tag.
        assertEquals(activity.getString(R.string.update_firmware_load_install),
                ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        dialog.getDialog().findViewById(button).performClick();
        AppRunner.run(200);
    }

    /** The badge shown on a tab, or null. */
    private static BadgeView badge(MainActivity activity, int tab) {
        // Walks the tab's view tree breadth first by appending children to the list while
        // iterating over it. Only a visible BadgeView counts, so a hidden one reads as no badge.
        View tabView = activity.tabHost.getTabWidget().getChildTabViewAt(tab);
        List<View> all = new ArrayList<>();
        all.add(tabView);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE) return (BadgeView) v;
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) all.add(((ViewGroup) v).getChildAt(j));
            }
        }
        return null;
    }

    private static android.app.DialogFragment progressDialog(MainActivity activity, String tag) {
        // The progress dialogs are kept by the framework FragmentManager, not the support one,
        // hence the android.app types here.
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** A device that acknowledges every firmware packet but the MD5 (command 2) with these bytes. */
    private static void acknowledgeChunks(StandInDevice device, byte[] ack) {
        // Command byte 2 gets no answer, so the transfer stops after the MD5 with the installing
        // dialog open until the test notifies.
        device.setAnswer(FW, request -> request[0] == 2 ? null : ack);
    }

    /** Header, chunks and MD5 as the device expects them: [cmd][payload]. */
    private static void assertTransfer(List<byte[]> written, byte[] file, int type, int chunkSize, String md5) {
        // The expected header is command 0, the file length in four bytes as intToByteArray lays
        // them out, and the file type.
        byte[] length = VampireCharacteristics.intToByteArray(file.length, 4);
        assertArrayEquals("header", new byte[] {0, length[0], length[1], length[2], length[3], (byte) type},
                written.get(0));
        // Ceiling division: 250 bytes at 100 per chunk gives 3 chunks, so 5 packets in all.
        int chunks = (file.length + chunkSize - 1) / chunkSize;
        assertEquals("header, chunks and MD5", 1 + chunks + 1, written.size());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < chunks; i++) {
            byte[] chunk = written.get(1 + i);
            assertEquals("command of chunk " + i, 1, chunk[0]);
            assertArrayEquals("number of chunk " + i, VampireCharacteristics.intToByteArray(i, 4),
                    Arrays.copyOfRange(chunk, 1, 5));
            // Skips the command byte and the four-byte chunk number; the rest of each chunk is
            // file data.
            received.write(chunk, 5, chunk.length - 5);
        }
        assertArrayEquals("the chunks carry the file once", file, received.toByteArray());
        byte[] last = written.get(written.size() - 1);
        assertEquals("command of the MD5", 2, last[0]);
        // hexStringToByteArray turns the 32 hex characters into the 16 bytes expected after
        // command 2.
        assertArrayEquals("MD5", VampireCharacteristics.hexStringToByteArray(md5), Arrays.copyOfRange(last, 1, last.length));
    }

    // ---- the jobs ----

    /**
     * The check for updates on a weather meter, offline at the start: when the network returns, a
     * newer active version shows the badge and the Settings row.
     */
    @Test
    public void checkForUpdatesShowsBadgeAndSettingsRow() throws Exception {
        document("firmwares_windmaster_calypso", "a", true, "1.3", "Old", MD5, "gs://b/fw/c_13.bin");
        // The Java literal puts \\n in the JSON text, which parses to a backslash and an n; the
        // screen must show this as a real line break.
        document("firmwares_windmaster_calypso", "b", true, "1.5", "Faster\\\\nwind", MD5, "gs://b/fw/c_15.bin");
        // Version 1.6 is higher but inactive, so 1.5 must be the version announced.
        document("firmwares_windmaster_calypso", "c", false, "1.6", "Draft", MD5, "gs://b/fw/c_16.bin");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network when the session starts, the check cannot run then; restoring the
        // network and sending CONNECTIVITY_ACTION afterwards triggers it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRunner.Session session = AppRunner.startWeatherMeter("Windmaster Calypso");
        MainActivity activity = session.activity;
        assertNull("a badge while offline", badge(activity, 1));
        assertFalse(activity.getHasAvailableFirmwares());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.run(200);
        BadgeView badge = badge(activity, 1);
        assertNotNull("no badge on the Settings tab", badge);
        assertEquals(" ! ", badge.getText().toString());
        openTab(activity, 1, 200);
        tap(activity, activity.getString(R.string.system_update_firmware_title));
        assertNull("the badge stays after opening the update", badge(activity, 1));

        View root = activity.getWindow().getDecorView();
        assertNotNull(text(root, activity.getString(R.string.update_firmware_newest_version) + " 1.5"));
        assertNotNull(text(root, "Faster\nwind"));
        assertNotNull(text(root, activity.getString(R.string.update_firmware_button_install)));
        assertNull("a weather meter has no sound firmware", text(root, activity.getString(R.string.update_firmware_sound)));
        // The check and the update screen write nothing to the device; firmware goes out only
        // after Install is confirmed.
        assertTrue(session.device.getWritten(FW).isEmpty());
        session.close();
    }

    /** "Install newest" downloads the newest version and sends header, chunks and MD5. */
    @Test
    public void installNewestSendsHeaderChunksAndMd5() throws Exception {
        document("firmwares_st", "a", true, "4.6", "Old", "00112233445566778899aabbccddeeff", "gs://b/fw/st_460.bin");
        document("firmwares_st", "b", true, "4.8", "New", MD5, "gs://b/fw/st_480.bin");
        byte[] firmware = storageFile("fw/st_480.bin", 250);
        // Revision 4.70 is below the store's 4.8, so the parameters tab carries a badge from the
        // start.
        AppRunner.Session session = startSight("Vampire ST", "4.70", "4.0");
        MainActivity activity = session.activity;
        StandInDevice device = session.device;
        // The device answers with [ack, MTU lo, MTU hi]: MTU 108 gives 100-byte chunks.
        acknowledgeChunks(device, new byte[] {1, 108, 0});

        assertNotNull("no badge on the parameters tab", badge(activity, 3));
        openTab(activity, 3, 200);
        tap(activity, activity.getString(R.string.parameters_basic));
        tap(activity, activity.getString(R.string.system_update_firmware_title));
        tap(activity, activity.getString(R.string.update_firmware_button_install));
        answerDialog(activity, R.id.btn_apply);

        // 250 bytes at 100 per chunk give header, 3 chunks and MD5, so a fifth write means the MD5
        // has been sent.
        assertTrue("no MD5 sent", AppRunner.runUntil(() -> device.getWritten(FW).size() >= 5, 5000));
        assertTransfer(device.getWritten(FW), firmware, 0, 100, MD5);
        // The download is saved in firmwareFolder under external storage, named after the last
        // part of its url.
        assertTrue(activity.firmwareFolder.startsWith(Environment.getExternalStorageDirectory().getPath()));
        File local = new File(activity.firmwareFolder, "st_480.bin");
        assertArrayEquals("the download in the firmware folder", firmware, Files.readAllBytes(local.toPath()));
        assertNull(progressDialog(activity, "downloadFirmwareFragment"));
        android.app.DialogFragment installing = progressDialog(activity, "installFirmwareFragment");
        assertNotNull("no installing dialog", installing);
        assertEquals(activity.getString(R.string.update_firmware_installing),
                ((TextView) installing.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(80, ((ProgressBar) installing.getView().findViewById(R.id.progressBar)).getProgress());

        // The device accepts the MD5: the installing dialog closes.
        device.notify(FW, new byte[] {1});
        assertTrue("the installing dialog stays", AppRunner.runUntil(
                () -> progressDialog(activity, "installFirmwareFragment") == null, 5000));
        assertTrue(device.getErrors().toString(), device.getErrors().isEmpty());
        session.close();
    }

    /**
     * Installing audio firmware on a Solo: SelectAudioFirmware › AudioFirmwareSettings sends the
     * chosen sound file with file type 1 and its MD5. The firmware on the store is not newer: no
     * badge, no "new" block, but the update row.
     */
    @Test
    public void audioFirmwareInstallsWithFileTypeOne() throws Exception {
        document("firmwares_solo", "a", true, "4.71", "Current", MD5, "gs://b/fw/solo_471.bin");
        document("firmwares_sound", "a", true, "1", "Voice", "ffeeddccbbaa99887766554433221100", "gs://b/snd/voice1.bin");
        document("firmwares_sound", "b", true, "2", "Voice 2", "00112233445566778899aabbccddeeff", "gs://b/snd/voice2.bin");
        byte[] sound = storageFile("snd/voice2.bin", 300);
        AppRunner.Session session = startSight("Vampire Solo", "4.71", "2.0");
        MainActivity activity = session.activity;
        StandInDevice device = session.device;
        // One-byte acks: the chunks follow the connection's MTU (247: 239-byte chunks).
        acknowledgeChunks(device, new byte[] {1});

        // The store's 4.71 equals the revision, so it is not newer and no badge appears.
        assertNull("a badge without newer firmware", badge(activity, 3));
        openTab(activity, 3, 200);
        tap(activity, activity.getString(R.string.parameters_basic));
        tap(activity, activity.getString(R.string.system_update_firmware_title));
        View root = activity.getWindow().getDecorView();
        assertNull(text(root, activity.getString(R.string.update_firmware_new_firmware)));
        tap(activity, activity.getString(R.string.update_firmware_sound));
        // Sound versions are listed as rows with the version label and number; choosing 2 selects
        // voice2.bin and shows its description.
        tap(activity, activity.getString(R.string.select_audio_firmware_version) + " 2");
        assertNotNull(text(root, "Voice 2"));
        tap(activity, activity.getString(R.string.update_firmware_button_install));
        answerDialog(activity, R.id.btn_apply);

        // 300 bytes at 239 per chunk need 2 chunks, so header, chunks and MD5 make 4 packets. The
        // header carries file type 1, and the MD5 is the chosen sound document's.
        assertTrue("no MD5 sent", AppRunner.runUntil(() -> device.getWritten(FW).size() >= 4, 5000));
        assertTransfer(device.getWritten(FW), sound, 1, 239, "00112233445566778899aabbccddeeff");
        session.close();
    }

    /**
     * Installing firmware through a chosen version (SelectFirmware › FirmwareSettings): Cancel sends
     * nothing; Apply with a file missing from the store shows the error dialog and sends nothing.
     */
    @Test
    public void failedDownloadShowsErrorDialog() throws Exception {
        document("firmwares_st", "a", true, "4.8", "New", MD5, "gs://b/fw/missing.bin");
        AppRunner.Session session = startSight("Vampire ST", "4.70", "4.0");
        MainActivity activity = session.activity;
        openTab(activity, 3, 200);
        tap(activity, activity.getString(R.string.parameters_basic));
        tap(activity, activity.getString(R.string.system_update_firmware_title));
        tap(activity, activity.getString(R.string.update_firmware_firmwares));
        tap(activity, activity.getString(R.string.select_firmware_version) + " 4.8");
        tap(activity, activity.getString(R.string.update_firmware_button_install));
        // Cancel must not start the download dialog; the same Install button is then tapped again
        // and Apply chosen.
        answerDialog(activity, R.id.btn_cancel);
        assertNull(progressDialog(activity, "downloadFirmwareFragment"));

        tap(activity, activity.getString(R.string.update_firmware_button_install));
        // The url names a storage file that was never written, so the download fails: the error
        // dialog shows and neither progress dialog remains.
        answerDialog(activity, R.id.btn_apply);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("firmwareDownloadErrorFragment");
        assertNotNull("no error dialog", error);
        assertEquals(activity.getString(R.string.update_firmware_load_error),
                ((TextView) error.getDialog().findViewById(R.id.tv_title)).getText().toString());
        assertNull(progressDialog(activity, "downloadFirmwareFragment"));
        assertNull(progressDialog(activity, "installFirmwareFragment"));
        assertTrue(session.device.getWritten(FW).isEmpty());
        session.close();
    }

    // ---- the rules ----

    /**
     * A store that can't be read fails both queries; the app answers after them (each started the
     * other's query again, without end, and the main looper never idled).
     */
    @Test
    public void failedChecksEnd() throws Exception {
        // With the property cleared the store cannot be read, so both the firmware query and the
        // sound query fail.
        System.clearProperty("firebase.stub.dir");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRunner.Session session = startSight("Vampire Solo", "5.12", "3.1");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        session.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, capped at 10000, so queries that keep restarting
        // each other end as a failed assertion instead of a hung test.
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the main looper does not idle", looper.isIdle());
        assertFalse(session.activity.getHasAvailableFirmwares());
        session.close();
    }

    /**
     * Which documents count: active ones with a version, in ascending numeric order; newer means
     * above the device's revision; the newest is the highest (the first of equals).
     */
    @Test
    public void newerMeansActiveVersionAboveTheRevision() throws Exception {
        document("firmwares_st", "a", true, "4.8", "A", MD5, "gs://b/fw/a.bin");
        document("firmwares_st", "b", true, "5", "Whole", MD5, "gs://b/fw/b.bin");
        document("firmwares_st", "c", true, "4.75", "C", MD5, "gs://b/fw/c.bin");
        document("firmwares_st", "d", false, "6.0", "Inactive", MD5, "gs://b/fw/d.bin");
        document("firmwares_st", "e", true, null, "No version", MD5, "gs://b/fw/e.bin");
        // 4.7 equals the revision 4.70 numerically, so it is listed but is not newer; 6.0 is
        // inactive and e has no version, so neither is listed.
        document("firmwares_st", "f", true, "4.7", "Same", MD5, "gs://b/fw/f.bin");
        AppRunner.Session session = startSight("Vampire ST", "4.70", "4.0");
        MainActivity activity = session.activity;
        Vampire instance = (Vampire) activity.getApplication();

        assertTrue(activity.hasNewFirmware);
        List<String> versions = new ArrayList<>();
        for (int i = 0; i < instance.getFirmwareItemsCount(); i++) versions.add(instance.getFirmwareVersion(i));
        // The order is numeric, so 4.75 sits between 4.7 and 4.8 and 5 comes last, which makes
        // index 3 the newest.
        assertEquals(Arrays.asList("4.7", "4.75", "4.8", "5"), versions);
        assertEquals(3, activity.getNewestFirmwareIndex());

        openTab(activity, 3, 200);
        tap(activity, activity.getString(R.string.parameters_basic));
        tap(activity, activity.getString(R.string.system_update_firmware_title));
        assertNotNull(text(activity.getWindow().getDecorView(),
                activity.getString(R.string.update_firmware_newest_version) + " 5"));

        // Equal highest versions: the first one counts.
        ArrayList<FirmwareItem> items = new ArrayList<>();
        items.add(new FirmwareItem("x", MD5, "gs://b/x", "4.75"));
        items.add(new FirmwareItem("y", MD5, "gs://b/y", "4.9"));
        items.add(new FirmwareItem("z", MD5, "gs://b/z", "4.90"));
        instance.setFirmwareItems(items);
        // 4.9 and 4.90 are equal numerically, and the first of them, index 1, is taken as the
        // newest.
        assertEquals(1, activity.getNewestFirmwareIndex());
        session.close();
    }

    /**
     * Acknowledgements pace the transfer: a refused chunk is sent again, the next one only after
     * an acknowledgement; a refused MD5 shows the installation error.
     */
    @Test
    public void acknowledgementsPaceTheTransfer() throws Exception {
        document("firmwares_st", "a", true, "4.8", "New", MD5, "gs://b/fw/st_480.bin");
        byte[] firmware = storageFile("fw/st_480.bin", 120);
        AppRunner.Session session = startSight("Vampire ST", "4.70", "4.0");
        MainActivity activity = session.activity;
        StandInDevice device = session.device;
        boolean[] refused = {false};
        // The answer tells the packets apart by the command byte in request[0]: 0 is the header, 2
        // the MD5, and anything else a chunk.
        device.setAnswer(FW, request -> {
            if (request[0] == 0) return new byte[] {1, 58, 0};           // MTU 58: 50-byte chunks
            if (request[0] == 2) return new byte[] {0};                  // the MD5 is refused
            // request[1] is the first byte of the chunk number, zero for chunk 0. Once the flag is
            // set, every later chunk is acknowledged, including the resent chunk 0.
            if (request[1] == 0 && !refused[0]) {                       // chunk 0, the first time
                refused[0] = true;
                return new byte[] {0};
            }
            return new byte[] {1};
        });
        openTab(activity, 3, 200);
        tap(activity, activity.getString(R.string.parameters_basic));
        tap(activity, activity.getString(R.string.system_update_firmware_title));
        tap(activity, activity.getString(R.string.update_firmware_button_install));
        answerDialog(activity, R.id.btn_apply);

        assertTrue("no installation error", AppRunner.runUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("firmwareInstallErrorFragment") != null, 5000));
        List<byte[]> written = device.getWritten(FW);
        // 120 bytes at 50 per chunk make 3 chunks, so the list is header, chunk 0, chunk 0 again,
        // chunk 1, chunk 2, MD5. Removing the repeat at index 2 leaves a normal transfer to
        // compare.
        assertArrayEquals("chunk 0 again", written.get(1), written.get(2));
        written.remove(2);
        assertTransfer(written, firmware, 0, 50, MD5);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("firmwareInstallErrorFragment");
        assertEquals(activity.getString(R.string.update_firmware_install_error),
                ((TextView) error.getDialog().findViewById(R.id.tv_title)).getText().toString());
        // After the MD5 is refused, the installing dialog is gone and only the install error
        // remains.
        assertNull(progressDialog(activity, "installFirmwareFragment"));
        session.close();
    }

    /**
     * Chunking: each chunk is [number (4 bytes)][MTU - 8 bytes of the file]; only the last one is
     * short, and it clears the sending flag. A file of whole chunks, a one-byte file.
     */
    @Test
    public void chunksCoverTheFileOnce() throws Exception {
        // The activity is only built, not set up: getChunkOfData is driven here by nothing but the
        // MTU, the file and the sending flag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        File file = File.createTempFile("firmware", ".bin");
        // MTU 58 leaves 50 bytes of file per chunk once 8 bytes are taken off.
        activity.setMTUSize(58);

        for (int length : new int[] {200, 1}) {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) bytes[i] = (byte) (i + 3);
            Files.write(file.toPath(), bytes);
            activity.setFirmwareFile(file);
            // The flag is set by hand before each file because the last chunk clears it.
            activity.firmwareTransmissionExecuting = true;
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // (200 + 49) / 50 gives 4 chunks for 200 bytes; (1 + 49) / 50 gives 1 chunk for a
            // single byte.
            int chunks = (length + 49) / 50;
            for (int n = 0; n < chunks; n++) {
                assertTrue("flag cleared before chunk " + n, activity.firmwareTransmissionExecuting);
                // The chunk returned here is the 4-byte number followed by the data, without the
                // command byte seen on the device.
                byte[] chunk = activity.getChunkOfData(n);
                assertArrayEquals(VampireCharacteristics.intToByteArray(n, 4), Arrays.copyOfRange(chunk, 0, 4));
                // Full chunks are 4 + 50 = 54 bytes, and the last holds the remainder: for the
                // 1-byte file, 4 + 1 - 50 × 0 = 5.
                assertEquals(n < chunks - 1 ? 54 : 4 + length - 50 * n, chunk.length);
                received.write(chunk, 4, chunk.length - 4);
            }
            assertFalse("the last chunk of " + length + " bytes keeps sending", activity.firmwareTransmissionExecuting);
            assertArrayEquals(bytes, received.toByteArray());
        }
        file.delete();
    }
}
