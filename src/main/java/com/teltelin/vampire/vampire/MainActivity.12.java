package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.teltelin.vampire.vampire.fragment.PagerFragment_11;
import com.teltelin.vampire.vampire.fragment.PagerFragment_12;
import com.teltelin.vampire.vampire.fragment.PagerFragment_21;
import com.teltelin.vampire.vampire.fragment.Parameters;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main activity. Holds the handlers that push atmosphere, wind and target distance
 * values to the device, the sound firmware update check, the pager adapters, and the
 * custom views and background threads.
 */
public class MainActivity extends FragmentActivity implements LocationEngineListener, PermissionsListener {

    Vampire instance;
    private FirebaseFirestore firestore;
    private HashMap<Integer, ControllerModel> cms;
    public static ControllerModel cmTemperature;
    public static ControllerModel cmWindSpeed;
    public static ControllerModel cmTargetDistance;
    public static ControllerModel cmPressure;
    public static ControllerModel cmHumidity;

    public static int cmTemperatureCode;
    public static int cmPressureCode;
    public static int cmHumidityCode;

    TextView textTargetDistance, tvCorrectionsTargetDistance;

    public boolean hasAudioFirmwares;
    private boolean audioFirmwareUpdateChecked;

    Parameters fragmentParameters;
    private boolean firmwareUpdateChecked;
    private boolean firmwareVersionReceived;
    private boolean hasAvailableFirmwares;


    private void checkSndFwUpdate() {

        final String hardRev = instance.getHardwareRev();
        final String firmRev = instance.getFirmwareRev();

        if (TextUtils.isEmpty(hardRev) || TextUtils.isEmpty(firmRev))
            return;

        // Both revisions must be numeric strings such as "4.71". Empty values return early above,
        // but any other non-numeric text throws NumberFormatException.
        final double hardRevDouble = Double.parseDouble(hardRev);
        final double firmRevDouble = Double.parseDouble(firmRev);

        // Sound firmware updates need a minimum hardware and firmware revision
        switch (instance.getDeviceType()) {

            case WINDMASTER:
            case WINDMASTER_CALYPSO:
            case WINDMASTER_FT205:
                return;

            case VAMPIRE_ST:
                // VAMPIRE_ST needs hardware 4.0 or higher and firmware 4.71 or higher. For
                // example, hardware 4.0 with firmware 4.70 returns without querying.
                if (hardRevDouble < 4.0 || firmRevDouble < 4.71) {
                    return;
                }
                break;

            case VAMPIRE_SOLO:
                if (hardRevDouble < 2.0 || firmRevDouble < 4.71) {
                    return;
                }
                break;

            case VAMPIRE_SOLO_OLED240:
                // The OLED240 model has a lower firmware threshold (2.0) than the other Vampire
                // models.
                if (hardRevDouble < 2.0 || firmRevDouble < 2.0) {
                    return;
                }
                break;
        }

        // Items are added in ascending version order because the query sorts them that way.
        final ArrayList<AudioFirmwareItem> item = new ArrayList<>();

        if (firestore == null)
            firestore = FirebaseFirestore.getInstance();

        firestore.collection(getString(R.string.firebase_collection_sound))
                .whereEqualTo(getString(R.string.firebase_field_active), true)
                .orderBy(getString(R.string.firebase_field_version), Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {

                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {

                        String descriptionField;

                        // The description language follows the app locale string. Any locale other
                        // than the Russian one gets the English field.
                        if (getString(R.string.vampire_locale).equals(getString(R.string.locale_ru))) {
                            descriptionField = getString(R.string.firebase_field_description_ru);
                        } else {
                            descriptionField = getString(R.string.firebase_field_description_en);
                        }

                        // Firestore text keeps line breaks as the two characters backslash and n,
                        // so they are turned into real newlines before display. A document that
                        // lacks the description field returns null here and throws.
                        item.add(new AudioFirmwareItem(documentSnapshot.getString(descriptionField).replace("\\n", "\n"),
                                documentSnapshot.getString(getString(R.string.firebase_field_md5)),
                                documentSnapshot.getString(getString(R.string.firebase_field_url)),
                                String.valueOf(documentSnapshot.get(getString(R.string.firebase_field_version)))));
                    }

                    // An empty result leaves hasAudioFirmwares and the update view as they were.
                    // It only marks the sound check as done.
                    if (item.size() > 0) {
                        hasAudioFirmwares = true;
                        instance.setAudioFirmwareItems(item);
                        fragmentParameters.fragmentGeneralSettings.showUpdateFirmwareView(true);

                        setHasAvailableFirmwares(true);
                    }

                    audioFirmwareUpdateChecked = true;
                    // The standard firmware check waits for the sound check to finish, whether it
                    // succeeds or fails. It runs only if no standard check has been done yet and
                    // the firmware version has already arrived, so both checks never run at the
                    // same time.
                    if (isNetworkAvailable() && !firmwareUpdateChecked && firmwareVersionReceived) {
                        checkStdFwUpdate();
                    }
                })
                .addOnFailureListener(e -> {
                    // A failed sound query still lets the standard firmware check go ahead under
                    // the same conditions as on success. audioFirmwareUpdateChecked stays false
                    // here.
                    if (isNetworkAvailable() && !firmwareUpdateChecked && firmwareVersionReceived) {
                        checkStdFwUpdate();
                    }
                });
    }

    public void setHasAvailableFirmwares(boolean hasAvailableFirmwares) {
        this.hasAvailableFirmwares = hasAvailableFirmwares;
    }

    public boolean getHasAvailableFirmwares() {
        return hasAvailableFirmwares;
    }

    public void changeAutoMode(int rgId) {
        // Each tap flips the stored flag for this control. Then all three atmosphere auto flags
        // are sent together, so the device always gets a consistent set.
        boolean isAutoModeChecked = cms.get(rgId).getAutoModeEnabled();

        isAutoModeChecked = !isAutoModeChecked;
        cms.get(rgId).updateAutoModeEnabled(isAutoModeChecked);

        writeAtmosphereAuto(cms.get(cmTemperatureCode).getAutoModeEnabled(),
                cms.get(cmPressureCode).getAutoModeEnabled(),
                cms.get(cmHumidityCode).getAutoModeEnabled());
    }

    public void changeTemperature(int barProgress) {

        // The bar progress is an index, not a value. The model maps it to a real value in the
        // user's display units.
        float degree = cmTemperature.getRealValueByIndex(barProgress);

        setAtmosphereTemperature(degree);
        // The UI keeps the localized value, but the device is sent the value converted back to
        // base units.
        writeAtmosphereTemperature(instance.fromLocalizedTemperature(degree));
    }

    public void changePressure(int barProgress) {

        float pressure = cmPressure.getRealValueByIndex(barProgress);

        setAtmospherePressure(pressure);
        writeAtmospherePressure(instance.fromLocalizedPressure(pressure));
    }

    public void changeHumidity(int barProgress) {

        float humidity = cmHumidity.getRealValueByIndex(barProgress);

        // Humidity is handled as a whole number. For example, 45.5 rounds to 46 for both the
        // display and the device.
        setAtmosphereHumidity((int) Math.round(humidity));
        writeAtmosphereHumidity((int) Math.round(humidity));
    }

    public void changeTargetDistance(int barProgress) {

        float distance = cmTargetDistance.getRealValueByIndex(barProgress);
        // The target distance is stored in base units. The two labels convert it back to localized
        // units and round it for display.
        instance.setTargetDistance(instance.fromLocalizedDistance(distance));

        writeTargetDistance(instance.fromLocalizedDistance(distance));
        textTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));

        tvCorrectionsTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));
    }

    public void changeTargetDistance(float distance) {

        // This overload takes a value rather than a bar index, so the control model is updated
        // first to keep its bar in step.
        cmTargetDistance.updateCurrentValue(distance);
        instance.setTargetDistance(instance.fromLocalizedDistance(distance));

        writeTargetDistance(instance.fromLocalizedDistance(distance));
        textTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));

        tvCorrectionsTargetDistance.setText(String.valueOf(Math.round(instance.toLocalizedDistance(instance.getTargetDistance()))
                + " " + instance.getDistanceLocalizationString()));
    }

    public void changeWindSpeed(int barProgress) {

        float windSpeed = cmWindSpeed.getRealValueByIndex(barProgress);

        // Wind speed is converted to base units for both the local state and the device write.
        setWindSpeed(instance.fromLocalizedWindSpeed(windSpeed));
        writeWindSpeed(instance.fromLocalizedWindSpeed(windSpeed));
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    private class ScreenSlidePagerAdapter1 extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter1(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is PagerFragment_11, and every other position gives PagerFragment_12.
            // getCount limits the pager to two pages.
            if (position == 0) {
                return new PagerFragment_11();
            } else {
                return new PagerFragment_12();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private class ScreenSlidePagerAdapter2 extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new PagerFragment_21();
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    }


    class RssiThread extends Thread {
        private volatile boolean stopped = false;

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // A null service shows up as a NullPointerException and stops the loop, as
                    // does an interrupt. Any other error is printed and polling goes on about once
                    // a second.
                    mBluetoothLeService.readRssi();
                    sleep(1000);
                } catch (NullPointerException | InterruptedException e) {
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

    public volatile BluetoothLeService mBluetoothLeService;

    class BlinkButton extends Thread {
        private volatile boolean stopped = false;
        @Override
        public void run() {
            Log.d("myLogs", "Blink button start");
                int i=0;
            // The loop sends message 0 every 500 ms for at most 20 ticks, which is about 10
            // seconds, unless stopThread ends it sooner. An interrupt only logs and does not stop
            // it.
            while (!stopped) {
                Log.d("myLogs", "Blink button thread");
                handler.sendEmptyMessage(0);

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    Log.d("myLogs", "Button thread sleep error: " + e.getMessage());
                }
                i++;
                if(i==20) break;
            }
            // Message 1 is always sent after the loop, whether it ended by the tick limit or by
            // stopThread.
            handler.sendEmptyMessage(1);
        }

        public void stopThread() {
            stopped = true;
            Log.d("myLogs","Stop blink thread");
        }
    }

    Handler handler;

    class ChargeView extends View {
        Paint p;
        Path path;
        int left = 1;
        int top = 8;
        int right;
        int bottom;
        int headTop;
        int headLeft;
        int headRight;
        int headWidth;
        int width;
        int height;
        int chargePersent;

        public ChargeView(Context context) {
            super(context);

            // Width and height are still zero when the constructor runs, so these values are
            // recomputed from the canvas in onDraw.
            right = width-2;
            bottom = height-2;
            headTop = 1;
            headWidth = width/5;
            headLeft = width/2-headWidth;
            headRight = width/2+headWidth;

            p = new Paint();
            path = new Path();
            left = 1;
            top = 8;
            headTop = 1;
            chargePersent = 0;
        }

        void setChargePersent(int chargePersent) {
            // The charge is clamped to 0..100, so the fill never goes outside the outline.
            if(chargePersent < 0)   chargePersent = 0;
            if(chargePersent > 100) chargePersent = 100;
            this.chargePersent = chargePersent;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();
            right = width-2;
            bottom = height-2;
            headWidth = width/5;
            headLeft = width/2-headWidth;
            headRight = width/2+headWidth;
            drawCharge(p, canvas);
        }

        void drawCharge(Paint p, Canvas canvas) {
            p.setStyle(Style.STROKE);
            // A charge of 15% or lower draws in red.
            p.setColor((chargePersent <= 15) ? Color.RED : Color.GREEN);
            p.setStrokeWidth(3);
            path.reset();
            path.moveTo (left, top);
            path.lineTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, top);
            path.lineTo(headRight, top);
            path.lineTo(headRight, headTop);
            path.lineTo(headLeft, headTop);
            path.lineTo(headLeft, top);
            path.lineTo(left, top);
            canvas.drawPath(path, p);
            p.setStyle(Style.FILL_AND_STROKE);

            // The fill rises from the bottom in proportion to the charge. For example, with top 8,
            // bottom 98 and 50%, the fill starts at 98 - 90*50/100 = 53.
            canvas.drawRect(left,bottom-(bottom-top)*chargePersent/100, right, bottom, p);
            // The terminal cap is filled only at exactly 100%.
            if(chargePersent == 100) canvas.drawRect(headLeft,headTop, headRight, top, p);
        }
    }


    int compasRotate;
    DrawCompas drawCompas;

    class DrawCompas extends View {
        Paint p = new Paint();
        Path path;
        int width;
        int height;
        Matrix matrix;

        public DrawCompas(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();
            matrix = new Matrix();
            path = new Path();
            drawCompas(p, canvas);
        }

        void drawCompas(Paint p, Canvas canvas) {
            int cx = width/2;
            int cy = height/2;
            int r=0;
            if(width < height){
                // The radius comes from the shorter side, less a 15 px margin, so the circle fits
                // the view.
                r = width/2-15;
            }
            else{
                r = height/2-15;
            }

            p.setColor(Color.WHITE);
            p.setStrokeWidth(3);
            p.setStyle(Style.STROKE);
            canvas.drawCircle((float)cx, (float)cy, (float)r, p);

            // The needle angle is set to 45 degrees on every draw, whatever value the field held
            // before.
            compasRotate = 45;
            matrix.reset();
            matrix.setRotate(compasRotate, cx, cy);
            p.setColor(Color.RED);
            p.setStyle(Style.FILL);
            path.reset();
            //Шеврон активная часть
            path.moveTo(cx-20, cy);
            path.lineTo(cx, cy-r);
            path.lineTo(cx+20, cy);
            path.close();

            // Both halves of the needle use the same rotation about the center, so they stay
            // opposite each other.
            path.transform(matrix);
            canvas.drawPath(path, p);
            p.setColor(Color.GRAY);
            p.setStyle(Style.FILL);
            path.reset();
            path.moveTo(cx-20, cy);
            path.lineTo(cx, cy+r);
            path.lineTo(cx+20, cy);
            path.close();
            path.transform(matrix);
            canvas.drawPath(path, p);
        }
    }

    class DisplayOrientationHorizontal extends View {
        int startXOffset;
        int sectorSize;
        int intervalSize;
        int angle;
        Paint p = new Paint();
        Path path = new Path();
        Matrix matrix = new Matrix();
        int width;
        int height;

        public DisplayOrientationHorizontal(Context context){
            super(context);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixel = metrics.widthPixels;
            // Sizes scale from a 1080 px wide screen. For example, a 720 px screen gives a sector
            // of 33 px and a gap of 6 px.
            sectorSize = 50*widthPixel/1080;
            intervalSize = 10*widthPixel/1080;
            angle = 0;
        }

        public void setAngle(int angle) {
            this.angle = angle;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();
            // Center the row of five sectors horizontally
            startXOffset = (width - (sectorSize*5 + intervalSize*4))/2 + sectorSize/2;
            drawOrientation(p, canvas);
        }

        void drawOrientation(Paint p, Canvas canvas) {
            p.setStyle(Style.FILL);
            p.setColor(Color.GRAY);
            p.setStrokeWidth(sectorSize);

            for(int i=0;i<5;++i) {
                canvas.drawPoint(startXOffset + i*(sectorSize + intervalSize), height/2, p);
            }

                // Only one sector is highlighted: below -3 is the far left, -3..-2 is the left,
                // -1..1 is the center, 2..3 is the right, and 4 or more is the far right.
                if(angle < -3) {
                    p.setColor(Color.RED);
                    canvas.drawPoint(startXOffset + (0)*(sectorSize + intervalSize), height/2, p);
                }
                else if(angle < -1) {
                    p.setColor(Color.YELLOW);
                    canvas.drawPoint(startXOffset + (1)*(sectorSize + intervalSize), height/2, p);
                }
                else if(angle < 2) {
                    p.setColor(Color.GREEN);
                    canvas.drawPoint(startXOffset + (2)*(sectorSize + intervalSize), height/2, p);
                }
                else if(angle < 4) {
                    p.setColor(Color.YELLOW);
                    canvas.drawPoint(startXOffset + (3)*(sectorSize + intervalSize), height/2, p);
                }
                else {
                    p.setColor(Color.RED);
                    canvas.drawPoint(startXOffset + (4)*(sectorSize + intervalSize), height/2, p);
                }
        }
    }

    public static class DisplayOrientationAngle extends View {
        int startX;
        int startY;
        int endX;
        int endY;
        int angleY;
        int angle;
        int strokeWidth = 3;
        Paint p = new Paint();
        Path path = new Path();
        Matrix matrix = new Matrix();
        int width;
        int height;

        public DisplayOrientationAngle(Context context){
            super(context);
            startX = 0;
            startY = 0+1;
            angle = 0;
        }

        public void setAngle(int angle) {
            // The angle is clamped to -10..10, which is the range that the height mapping in
            // drawOrientation covers.
            if(angle > 10) {
                this.angle = 10;
            }
            else if(angle < -10) {
                this.angle = -10;
            }
            else {
                this.angle = angle;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.display_view_background));
            width = canvas.getWidth();
            height = canvas.getHeight();

            endX = width - 1;
            endY = height - 2;
            drawOrientation(p, canvas);
        }

        void drawOrientation(Paint p, Canvas canvas) {
            p.setStyle(Style.FILL);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(strokeWidth);
            // Map the angle range -10..10 onto the view height
            angleY = (int)((angle+10) * (height)/20f);

            // The top and bottom lines mark the ends of the range, inset by 1 px and 2 px so the
            // stroke stays visible.
            canvas.drawLine(startX, startY, endX, startY, p);
            canvas.drawLine(startX, endY, endX, endY, p);

            canvas.drawLine(startX, angleY, endX, angleY, p);
        }
    }
}
