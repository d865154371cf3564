package com.teltelin.vampire.vampire;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.teltelin.vampire.vampire.fragment.PagerFragment_11;
import com.teltelin.vampire.vampire.fragment.Parameters;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements LocationEngineListener, PermissionsListener {

    Parameters fragmentParameters;
    public PagerFragment_11 m1stFragment;

    ImageView imgvCorrectionsElevationDirection;
    ImageView imgvCorrectionsWindageDirection;

    TextView textCurrentElevation;
    TextView textCurrentWindage;
    TextView tvCorrectionsElevationClicksValueNew;
    TextView tvCorrectionsElevationClicksValueOld;
    TextView tvCorrectionsElevationMeasureUnit;
    TextView tvCorrectionsElevationValueNew;
    TextView tvCorrectionsElevationValueOld;
    TextView tvCorrectionsWindageClicksValueNew;
    TextView tvCorrectionsWindageClicksValueOld;
    TextView tvCorrectionsWindageMeasureUnit;
    TextView tvCorrectionsWindageValueNew;
    TextView tvCorrectionsWindageValueOld;

    RssiThread rssiThread;

    int updateDataSavedProgress;
    private volatile int updatedCharacteristicsCount = 0;
    private volatile int totalCharacteristicsAmount = 0;

    /**
     * The arrow is drawn pointing right in a 30x30 square and then rotated about its centre (15,
     * 15), so any angle stays inside the bitmap.
     */
    Bitmap drawWindArrow(int angle) {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(ContextCompat.getColor(this, R.color.display_view_background));

        canvas.drawColor(ContextCompat.getColor(this, R.color.display_view_background));

        Paint paint = new Paint();
        Matrix matrix = new Matrix();

        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        matrix.reset();
        matrix.setRotate(angle, 15F, 15F);
        path.reset();
        path.moveTo(5, 0);
        path.lineTo(24, 15);
        path.lineTo(5, 29);
        path.close();
        // Only the path is rotated, not the canvas, so the background fill stays unrotated.
        path.transform(matrix);

        canvas.drawPath(path, paint);
        return bitmap;
    }

    /** Advances the data synchronization progress by one characteristic **/
    void updateDataSynchronizationProgress() {
        // With no total set, there is nothing to divide by, so the call neither counts nor reports
        // progress.
        if (totalCharacteristicsAmount <= 0) {
            return;
        }
        // Pre-increment counts this characteristic before dividing; the float cast keeps the
        // fraction, e.g. 3 of 8 gives 37.5, rounded to 38 percent.
        int progress = Math.round((float) ++updatedCharacteristicsCount / totalCharacteristicsAmount * 100F);
        Log.d("myLogs", "updateDataSynchronizationProgress: " + progress + " " + updatedCharacteristicsCount
                + " " + totalCharacteristicsAmount);
        updateDataSavedProgress = progress;
        if (updateDataFragment != null) {
            updateDataFragment.setValue(progress);
        }
    }

    /**
     * This does not reset updatedCharacteristicsCount, so a new total is measured against the
     * count left from earlier calls.
     */
    void setTotalDataSynchronizationAmount(int totalCharacteristicsAmount) {
        this.totalCharacteristicsAmount = totalCharacteristicsAmount;
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width
     * and height.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Starts the thread that reads RSSI every second **/
    void startRssiThread() {
        rssiThread = new RssiThread();
        rssiThread.start();
    }

    /** Stopper for RSSI thread **/
    void stopRssiThread() {
        if (rssiThread != null) {
            rssiThread.stopThread();
            // Dropping the reference lets a later startRssiThread create a fresh thread. A stopped
            // thread may still finish its current sleep.
            rssiThread = null;
        }
    }

    /** Thread that reads RSSI from the BLE module every second until stopped **/
    class RssiThread extends Thread {
        private volatile boolean stopped = false;
        @Override
        public void run() {
            while (!stopped) {
                try {
                    mBluetoothLeService.readRssi();
                    Thread.sleep(1000);
                } catch (NullPointerException | InterruptedException ignored) {
                    stopped = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stopped = true;
        }
    }

    /** Updates target elevation view **/
    void updateTargetElevation() {
        float tempTargetElevation = instance.getTargetElevation();
        float tempCurrentDistance = instance.getTargetDistance();
        float tempForCurrentMetric = instance.toLocalizedOffset(
                tempTargetElevation,
                tempCurrentDistance
        );

        //Calculations with clicks in elevation
        tempTargetElevation += instance.getClicksElevationCorrection() / 10F;
        float dataForThousandth_Int = instance.toLocalizedOffset(
                tempTargetElevation,
                tempCurrentDistance
        );

        // The sign only chooses the arrow direction; once the arrow is set, the magnitude is
        // shown.
        if (dataForThousandth_Int < 0) {
            dataForThousandth_Int *= -1;
            m1stFragment.updateElevationImageView(180);
            imgvCorrectionsElevationDirection.setRotation(270);
        }
        else {
            m1stFragment.updateElevationImageView(0);
            imgvCorrectionsElevationDirection.setRotation(90);
        }

        if (tempForCurrentMetric < 0) {
            tempForCurrentMetric *= -1;
        }

        // Magnitudes of 1000 or more are shown in thousands with a K suffix; e.g. 1500 becomes
        // "1.5K", depending on the formatter.
        m1stFragment.updateTargetElevation(
                instance.getOffsetLocalizationString(),
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsElevationValueOld.setText(
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsElevationMeasureUnit.setText(instance.getOffsetLocalizationString());
        tvCorrectionsElevationValueNew.setText(
                dataForThousandth_Int >= 1000
                ? floatOffsetToFormattedString(dataForThousandth_Int / 1000F) + "K"
                : floatOffsetToFormattedString(dataForThousandth_Int)
        );
    }

    private String floatOffsetToFormattedString(float data) {
        String value = "";

        // The formatter follows the offset unit. Codes outside 0..6 give an empty string.
        switch (instance.getLocalizationOffsetMain()) {
            case 0:
            case 1:
            case 2:
                value = instance.twistFormatter.format(data);
                break;
            case 3:
            case 4:
                value = instance.formatter.format(data);
                break;
            case 5:
            case 6:
                value = instance.formatterInt.format(data);
                break;
        }

        return value;
    }

    /** Updates target windage view **/
    void updateTargetWindage() {
        float tempCurrentDistance = instance.getTargetDistance();
        float tempTargetWindage = instance.getTargetWindage();
        float tempForCurrentMetric = instance.toLocalizedOffset(
                tempTargetWindage,
                tempCurrentDistance
        );
        tempTargetWindage += instance.getClicksWindageCorrection() / 10F;
        float dataForThousandth_Int = instance.toLocalizedOffset(
                tempTargetWindage,
                tempCurrentDistance
        );

        // A negative windage turns the arrows to the opposite side, and only the magnitude is
        // displayed.
        if (dataForThousandth_Int < 0) {
            dataForThousandth_Int *= -1;
            m1stFragment.updateWindageImageView(180);
            imgvCorrectionsWindageDirection.setRotation(180);

        }
        else {
            m1stFragment.updateWindageImageView(0);
            imgvCorrectionsWindageDirection.setRotation(0);
        }

        if (tempForCurrentMetric < 0) {
            tempForCurrentMetric *= -1;
        }

        m1stFragment.updateTargetWindage(
                instance.getOffsetLocalizationString(),
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsWindageValueOld.setText(
                tempForCurrentMetric >= 1000
                ? floatOffsetToFormattedString(tempForCurrentMetric / 1000F) + "K"
                : floatOffsetToFormattedString(tempForCurrentMetric)
        );

        tvCorrectionsWindageMeasureUnit.setText(instance.getOffsetLocalizationString());
        tvCorrectionsWindageValueNew.setText(
                dataForThousandth_Int >= 1000
                ? floatOffsetToFormattedString(dataForThousandth_Int / 1000F) + "K"
                : floatOffsetToFormattedString(dataForThousandth_Int)
        );
    }

    void updateTargetElevationClicks() {
        if (m1stFragment != null) {
            // Negative counts are compared by magnitude, so -1200 also shows in thousands, as
            // "-1.2K".
            m1stFragment.updateTargetElevationClicks(
                    Math.abs(instance.getClicksTarget()) >= 1000
                    ? instance.formatter.format(((float)instance.getClicksTarget()) / 1000F) + "K"
                    : String.valueOf(instance.getClicksTarget())
            );
        }

        tvCorrectionsElevationClicksValueOld.setText(
                Math.abs(instance.getClicksTarget()) >= 1000
                ? instance.formatter.format(((float)instance.getClicksTarget()) / 1000F) + "K"
                : String.valueOf(instance.getClicksTarget())
        );

        // The new value is the target clicks plus the correction, formatted with the same K rule.
        tvCorrectionsElevationClicksValueNew.setText(
                Math.abs(instance.getClicksTarget() + instance.getClicksElevationCorrection()) >= 1000
                ? instance.formatter.format((float)(instance.getClicksTarget() + instance.getClicksElevationCorrection()) / 1000F) + "K"
                : String.valueOf(instance.getClicksTarget() + instance.getClicksElevationCorrection())
        );
    }

    /** Updates target windage clicks view **/
    void updateTargetWindageClicks() {
        //Clicks in windage
        float tempCurrentDistance = instance.getTargetDistance();
        float tempTargetWindage = instance.getTargetWindage();
        float tempForCurrentMetric = instance.toLocalizedOffset(
                tempTargetWindage,
                tempCurrentDistance
        );

        // The ratio starts from the target distance; some units scale it
        float ratio = tempCurrentDistance;
        float mlfloat = tempForCurrentMetric;
        int tempClicks;
        // The value is first rounded through the same formatter that displays it, so the click
        // count matches the number on screen.
        switch (instance.getLocalizationOffsetMain()) {
            case 0:
                mlfloat = Float.parseFloat(instance.twistFormatter.format(tempForCurrentMetric));
                ratio = 1F;
                break;
            case 1:
                mlfloat = Float.parseFloat(instance.twistFormatter.format(tempForCurrentMetric));
                ratio = 3.4377F;
                break;
            case 2:
                mlfloat = Float.parseFloat(instance.twistFormatter.format(tempForCurrentMetric));
                ratio = 3.6F;
                break;
            case 3:
                mlfloat = Float.parseFloat(instance.formatter.format(tempForCurrentMetric));
                ratio *= 0.03937F;
                break;
            case 4:
                mlfloat = Float.parseFloat(instance.formatter.format(tempForCurrentMetric));
                ratio /= 10F;
                break;
            case 5:
                mlfloat = Float.parseFloat(instance.formatterInt.format(tempForCurrentMetric));
                break;
            case 6:
                mlfloat = Float.parseFloat(instance.formatterInt.format(tempForCurrentMetric));
                // With ratio = 1 / click value the divisor becomes 1, so clicks equal the
                // formatted value itself.
                ratio = 1F / instance.getBcoptionsClickHValue();
                break;
            default:
                ratio = 1F;
                break;
        }
        // The divisor is the click value times a unit ratio, and the tiny addend tips exact halves
        // upward before rounding; e.g. case 0 with mlfloat 0.75 and click value 0.1 gives 7.5,
        // which rounds to 8.
        tempClicks = Math.round((mlfloat / (instance.getBcoptionsClickHValue() * ratio)) + 0.00001F);
        // This stores the count for other readers before the views are refreshed.
        instance.setWindageClicks(tempClicks);

        m1stFragment.updateTargetWindageClicks(
                Math.abs(tempClicks) >= 1000
                ? instance.formatter.format(((float)tempClicks) / 1000F) + "K"
                : String.valueOf(tempClicks)
        );

        tvCorrectionsWindageClicksValueOld.setText(
                Math.abs(tempClicks) >= 1000
                ? instance.formatter.format(((float)tempClicks) / 1000F) + "K"
                : String.valueOf(tempClicks)
        );

        tvCorrectionsWindageClicksValueNew.setText(
                Math.abs(tempClicks + instance.getClicksWindageCorrection()) >= 1000
                ? instance.formatter.format((float)(tempClicks + instance.getClicksWindageCorrection()) / 1000F) + "K"
                : String.valueOf(tempClicks + instance.getClicksWindageCorrection())
        );
    }

    /** Updates current elevation view **/
    void updateCurrentElevation() {
        float data = instance.getCurrentElevation();
        float currentDistance = instance.getCurrentDistance();
        data = instance.toLocalizedOffset(
                data,
                currentDistance
        );
        textCurrentElevation.setText(
                instance.getCurrentDistance() < 0
                ? "--"
                : instance.formatter.format(data) + " " + instance.getOffsetLocalizationString()
        );
    }

    void updateCurrentWindage() {
        float data = instance.getCurrentWindage();
        float currentDistance = instance.getCurrentDistance();
        data = instance.toLocalizedOffset(
                data,
                currentDistance
        );
        if (textCurrentWindage != null) {
            textCurrentWindage.setText(
                    instance.getCurrentDistance() < 0
                    ? "--"
                    : instance.formatter.format(data) + " " + instance.getOffsetLocalizationString()
            );
        }
    }

    void closeUpdateDataFragment() {
        Log.d("myLogs", "closeUpdateDataFragment");
        // The fragment is cleared, and the executing flag reset, only when it is visible. A hidden
        // fragment stays referenced.
        if ((updateDataFragment != null) && updateDataFragment.isVisible()) {
            updateDataFragment.dismiss();
            updateDataFragment = null;
            updateDataExecuting = false;
        }
    }

    //DATA SYNC
    boolean updateDataExecuting;

    UpdateData updateDataFragment;

    SettingsMeteostation fragmentSettingsMeteostation;

    Vampire instance;

    public void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    //GET CLOCK ANGLE
    String getAngleClock(int angle) {
        // Reduces to (-359..359), then shifts negatives up so deltaAngle is 0..359; e.g. -90 gives
        // -90 % 360 = -90, then 270.
        angle = angle % 360;
        int deltaAngle = (angle < 0) ? (angle + 360) : angle;
        // Each step of 15 degrees is half a clock hour, so clock runs 0..24; e.g. 270 / 15 = 18,
        // and 355 rounds to 24.
        int clock = Math.round(deltaAngle / 15F);
        int minutes = 0;
        String hours;

        // An even count is a whole hour, an odd count a half hour; e.g. 18 gives 9 : 00, and 19
        // gives (19 - 1) / 2 = 9 with 30 minutes.
        if (clock %2 == 0) {
            clock = clock / 2;
        }
        else {
            minutes = 5;
            clock = (clock - 1) /2;
        }

        switch (clock) {
            // A count of 24 halves to 12, so angles near 360 show as 12 : 00, the same as 0.
            case (0):
            case (12):
                hours = "12";
                break;

            case (1):
                hours = "01";
                break;

            case (2):
                hours = "02";
                break;

            case (3):
                hours = "03";
                break;

            case (4):
                hours = "04";
                break;

            case (5):
                hours = "05";
                break;

            case (6):
                hours = "06";
                break;

            case (7):
                hours = "07";
                break;

            case (8):
                hours = "08";
                break;

            case (9):
                hours = "09";
                break;

            case (10):
                hours = "10";
                break;

            case (11):
                hours = "11";
                break;

            default:
                hours = "";
        }

        // The minutes variable only ever holds 0 or 5, so 5 is shown as ": 30", the half hour.
        return (minutes == 0) ? (hours + " : 00") : (hours + " : 30");
    }

    //INTERNET
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /* Firmware update */
    public boolean hasNewFirmware;

    private boolean firmwareUpdateChecked;
    private boolean audioFirmwareUpdateChecked;
    private boolean hardwareVersionReceived;

    private FirebaseFirestore firestore;

    private void checkStdFwUpdate() {
        if (firestore == null) {
            firestore = FirebaseFirestore.getInstance();
        }

        String currentStdFwRev = instance.getFirmwareRev();

        // The revision is parsed as a decimal number, so only revision strings that parse as
        // numbers can be checked.
        if (TextUtils.isEmpty(currentStdFwRev)) {
            // Missing firmware revision
            return;
        }

        final double currentStdFwRevNum = Double.parseDouble(currentStdFwRev);
        String collectionName = null;

        if (instance.getDeviceType() == null) {
            return;
        }

        // Each device type maps to its own firmware collection. Some types require a minimum
        // revision, below which the check stops.
        switch (instance.getDeviceType()) {
            case VAMPIRE_ST:
                if (currentStdFwRevNum < 4.63) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_st);
                }

                break;

            case VAMPIRE_ST_SSD1357:
                collectionName = getString(R.string.firebase_collection_st_ssd1357);
                break;

            case VAMPIRE_SOLO:
                if (currentStdFwRevNum < 4.63) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_solo);
                }

                break;

            case VAMPIRE_SOLO_SSD1357:
                collectionName = getString(R.string.firebase_collection_solo_ssd1357);
                break;

            case VAMPIRE_SOLO_OLED240:
                if (currentStdFwRevNum < 2.0) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_solo_oled240);
                }

                break;

            case WINDMASTER:
                if (currentStdFwRevNum < 2.2) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_windmaster);
                }

                break;

            case WINDMASTER_CALYPSO:
                if (currentStdFwRevNum < 1.0) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_windmaster_calypso);
                }
                break;

            case WINDMASTER_FT205:
                if (currentStdFwRevNum < 1.0) {
                    // No supported std fw versions
                    return;

                } else {
                    collectionName = getString(R.string.firebase_collection_windmaster_ft205);
                }
                break;

            default:
                break;
        }

        final ArrayList<FirmwareItem> firmwareItems = new ArrayList<>();

        final CollectionReference firmwareCollRef = firestore.collection(collectionName);
        final String VERSION = getString(R.string.firebase_field_version);

        // Only active entries are fetched, in ascending version order, so the list is stored from
        // oldest to newest.
        firmwareCollRef
                .whereEqualTo(getString(R.string.firebase_field_active), true)
                .orderBy(VERSION, Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    for (DocumentSnapshot item : queryDocumentSnapshots.getDocuments()) {

                        // The description field follows the app locale: Russian when it matches,
                        // otherwise English.
                        final String DESCRIPTION = getString(R.string.vampire_locale).equals(getString(R.string.locale_ru)) ?
                                getString(R.string.firebase_field_description_ru) :
                                getString(R.string.firebase_field_description_en);

                        FirmwareItem entry = new FirmwareItem(
                                item.getString(DESCRIPTION).replace("\\n", "\n"),
                                item.getString(getString(R.string.firebase_field_md5)),
                                item.getString(getString(R.string.firebase_field_url)),
                                String.valueOf(item.get(VERSION))
                        );
                        firmwareItems.add(entry);

                        Double itemVersion = item.getDouble(VERSION);
                        // Any stored version above the current revision flags new firmware. With
                        // ascending order, the last match left in newestFirmwareVersion is the
                        // highest.
                        if (itemVersion != null && itemVersion > Double.parseDouble(instance.getFirmwareRev())) {
                            this.hasNewFirmware = true;
                            this.newestFirmwareVersion = String.valueOf(item.get(VERSION));
                        }
                    }

                    // The update view is shown when any active firmware exists, even one that is
                    // not newer than the installed version.
                    if (firmwareItems.size() > 0) {
                        this.instance.setFirmwareItems(firmwareItems);
                        if ((instance.getDeviceType() == Vampire.DeviceType.WINDMASTER) || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO)
                                    || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205)) {
                            fragmentSettingsMeteostation.showUpdateFirmwareView(true);
                        }
                        else {
                            fragmentParameters.fragmentGeneralSettings.showUpdateFirmwareView(true);
                        }
                        setHasAvailableFirmwares(true);
                    }
                    if (this.hasNewFirmware) {
                        if ((instance.getDeviceType() == Vampire.DeviceType.WINDMASTER) || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_CALYPSO)
                                    || (instance.getDeviceType() == Vampire.DeviceType.WINDMASTER_FT205)) {
                            showNotificationOnSettingsMeteostationTab();
                        }
                        else {
                            showNotificationOnParametersTab();
                        }
                    }

                    // The check counts as done only after a successful query. A failure leaves the
                    // flag false.
                    this.firmwareUpdateChecked = true;

                    // The audio check runs only when online, not already done, and after the
                    // hardware version has arrived.
                    if (!isNetworkAvailable() || this.audioFirmwareUpdateChecked || !this.hardwareVersionReceived) {
                        // Skip audio firmware check
                        return;
                    }
                    // Audio firmware exists only for Vampire devices
                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_SSD1357
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_SOLO_OLED240
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST
                            || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        checkSndFwUpdate();
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure, the audio check is still attempted under the same conditions,
                    // but without the device-type filter used on success.
                    if (!isNetworkAvailable() || this.audioFirmwareUpdateChecked || !this.hardwareVersionReceived) {
                        // Skip audio firmware check
                        return;
                    }

                    checkSndFwUpdate();
                });
    }

    public String newestFirmwareVersion;

    /**
     * The list must hold at least one item. Versions are compared numerically, and on equal
     * versions the first index wins.
     */
    public int getNewestFirmwareIndex() {
        ArrayList<FirmwareItem> firmwareItemList = instance.getFirmwareItems();
        Double tempVersion = Double.parseDouble(firmwareItemList.get(0).getVersion());
        int newestFirmwareIndex = 0;

        for (int i = 0; i < firmwareItemList.size(); i++) {
            double iterVersion = Double.parseDouble(firmwareItemList.get(i).getVersion());
            if (iterVersion > tempVersion)
            {
                tempVersion = iterVersion;
                newestFirmwareIndex = i;
            }
        }
        return newestFirmwareIndex;
    }
}
