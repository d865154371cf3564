/*
 * Turns a stream of wind samples into a wind rose drawn across several stacked image views. Each
 * sample is stored with its arrival time. Every update counts the samples of the chosen time
 * window into a 24 by 5 grid of azimuth and speed ranges, and derives from it the shown sectors,
 * the speed scale labels and an effective wind. Drawing goes through SKWindRose and SKWMCompass,
 * which receive a fresh canvas for each view. Sectors are redrawn incrementally by comparing the
 * new sector list with the previous one. Target mode uses each sample's relative azimuth and keeps
 * the rose still; compass mode uses the absolute azimuth and turns the views with the phone's
 * heading.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WindRoseControl {
    /**
     * 24 azimuth ranges give 15 degrees per range (360 / 24); range i is centred on 15 * i
     * degrees.
     */
    private static final int AZIMUTH_RANGES_COUNT = 24;
    /**
     * Speed ranges per azimuth range; any speed above the top range is clamped into index 4.
     */
    private static final int SPEED_RANGES_COUNT = 5;
    /**
     * Window lengths in milliseconds, picked by findFirstValidElementIndex from the current
     * TimeFrame; the 20 minute one also bounds how long samples are kept.
     */
    private static final int TIME_FRAME_1_MINUTE_MS = (int) TimeUnit.MINUTES.toMillis(1);
    private static final int TIME_FRAME_5_MINUTES_MS = (int) TimeUnit.MINUTES.toMillis(5);
    private static final int TIME_FRAME_10_MINUTES_MS = (int) TimeUnit.MINUTES.toMillis(10);
    private static final int TIME_FRAME_20_MINUTES_MS = (int) TimeUnit.MINUTES.toMillis(20);
    private Context context;
    private Vampire vampire;
    private ImageView windRoseBarIv;
    private ImageView windRoseIv;
    private ImageView sectorsIv;
    private ImageView windRoseGridIv;
    private ImageView triangleMarkerIv;
    private ImageView sectorHighlightIv;
    private ImageView effWindIv;
    private ImageView windSpeedLabelsIv;
    private ImageView centerBlinkIv;
    private CircleView circleView;
    private ImageView crosshairIv;
    private ImageView windRoseLegendIv;
    private ImageView windRoseModeIv;
    private TextView windRoseModeTv;
    private TextView windRoseRotationAngleTv;
    /**
     * Angle the rotating views were last animated to; rotate reduces it modulo 360 after each call
     * and uses it as the start of the next animation.
     */
    private float curRotationAngle;
    /**
     * Sectors currently drawn, rebuilt by calcWindRoseData on every update.
     */
    private ArrayList<Sector> sectorsToShow = new ArrayList<>();
    /**
     * Sectors that were drawn before the last calcWindRoseData but have no equal in the new list,
     * so drawSectors clears them.
     */
    private ArrayList<Sector> sectorsToRemove = new ArrayList<>();
    /**
     * Sectors in the new list with no equal among the previously drawn ones, so drawSectors paints
     * them.
     */
    private ArrayList<Sector> sectorsToAdd = new ArrayList<>();
    /**
     * Samples in the order they arrive, so timestamps ascend. findFirstValidElementIndex relies on
     * this to treat everything from its result onward as inside the window.
     */
    private ArrayList<WindData> windData = new ArrayList<>();
    private OnEffWindChangeListener onEffWindChangeListener;
    private CenterBlinkTask centerBlinkTask;
    private SectorHighlightTask sectorHighlightTask;
    private SwitchPanel4Elem.TimeFrame timeFrame;
    /**
     * Colour mode for sectors and legend, toggled by tapping the legend; starts false, which
     * selects MODE_COLOR_MONO.
     */
    private boolean multiColored;
    /**
     * Unit string and step behind the last drawn speed labels; drawWindSpeedLabels compares
     * against them to skip redundant redraws. The null initial value forces the first draw.
     */
    private String lastWindSpeedLocalizationString;
    private float lastWindSpeedStep;

    WindRoseControl(Context context,
                    Vampire vampire,
                    ImageView windRoseBarIv,
                    ImageView windRoseIv,
                    ImageView sectorsIv,
                    ImageView windRoseGridIv,
                    ImageView triangleMarkerIv,
                    ImageView sectorHighlightIv,
                    ImageView effWindIv,
                    ImageView windSpeedLabelsIv,
                    ImageView centerBlinkIv,
                    CircleView circleView,
                    ImageView windRoseLegendIv,
                    ImageView windRoseModeIv,
                    ImageView crosshairIv,
                    TextView windRoseModeTv,
                    TextView windRoseRotationAngleTv) {
        // The time frame has to be set before any sample can be processed, because every window
        // lookup switches on it.
        setTimeFrame(SwitchPanel4Elem.TimeFrame.TIME_FRAME_1_MINUTE);
        this.context = context;
        this.vampire = vampire;
        this.windRoseBarIv = windRoseBarIv;
        this.windRoseIv = windRoseIv;
        this.sectorsIv = sectorsIv;
        this.windRoseGridIv = windRoseGridIv;
        this.triangleMarkerIv = triangleMarkerIv;
        this.sectorHighlightIv = sectorHighlightIv;
        this.effWindIv = effWindIv;
        this.windSpeedLabelsIv = windSpeedLabelsIv;
        this.centerBlinkIv = centerBlinkIv;
        this.circleView = circleView;
        this.crosshairIv = crosshairIv;
        this.windRoseLegendIv = windRoseLegendIv;
        this.windRoseModeIv = windRoseModeIv;
        this.windRoseModeTv = windRoseModeTv;
        this.windRoseRotationAngleTv = windRoseRotationAngleTv;

        // Each init method is posted so it runs later on the UI thread, once the view has normally
        // been measured. getCanvas needs a nonzero width and height, since Bitmap.createBitmap
        // rejects zero sizes.
        windRoseBarIv.post(this::initWindRoseBar);
        this.windRoseIv.post(this::initWindRose);
        this.sectorsIv.post(this::initSectors);
        this.windRoseGridIv.post(this::initWindRoseGrid);
        this.triangleMarkerIv.post(this::initTriangleMarker);
        this.sectorHighlightIv.post(this::initSectorHighlight);
        this.effWindIv.post(this::initEffWind);
        this.windSpeedLabelsIv.post(this::initWindSpeedLabels);
        this.centerBlinkIv.post(this::initCenterBlink);
        this.windRoseLegendIv.post(this::initWindRoseLegend);
        this.windRoseModeIv.post(this::initWindRoseMode);
    }

    /**
     * Puts the station back into target mode and drops the Vampire reference. No method that reads
     * vampire may be called afterwards.
     */
    void onExit() {
        vampire.setMeteostationMode(Vampire.METEOSTATION_MODE_TARGET);
        vampire = null;
    }

    private void initWindRoseBar() {
        SKWindRose.setCanvasForWindRoseBar(getCanvas(windRoseBarIv));
        SKWindRose.drawWindRoseBar();
    }

    private void initWindRose() {
        SKWindRose.drawWindRose(getCanvas(windRoseIv));
    }

    private void initSectors() {
        SKWindRose.setCanvasForSectors(getCanvas(sectorsIv));
    }

    private void initWindRoseGrid() {
        SKWindRose.drawWindRoseGrid(getCanvas(windRoseGridIv));
    }

    private void initTriangleMarker() {
        SKWindRose.setCanvasForTriangleMarker(getCanvas(triangleMarkerIv));
        SKWindRose.drawTriangleMarker();
    }

    private void initSectorHighlight() {
        SKWindRose.setCanvasForSectorHighlight(getCanvas(sectorHighlightIv));
    }

    private void initWindSpeedLabels() {
        SKWindRose.setCanvasForWindSpeedLabels(getCanvas(windSpeedLabelsIv));
        // Draws labels immediately from whatever samples already exist; with none in the window,
        // drawWindSpeedLabels returns without drawing.
        drawWindSpeedLabels(windData);
    }

    private void initEffWind() {
        SKWindRose.setCanvasForEffWind(getCanvas(effWindIv));
    }

    private void initCenterBlink() {
        SKWindRose.setCanvasForCenterBlink(getCanvas(centerBlinkIv));
        SKWindRose.drawCenterBlink(false);
    }

    private void initWindRoseLegend() {
        // Each getCanvas call installs a new blank bitmap in the view, so the legend is always
        // drawn onto an empty surface.
        SKWindRose.drawWindRoseLegend(getCanvas(windRoseLegendIv), getFrame(windRoseLegendIv), 0);
        windRoseLegendIv.setOnClickListener(v -> {
            // A colour change affects every sector, so all of them are cleared and redrawn rather
            // than only the added and removed ones.
            multiColored = !multiColored;
            SKWindRose.drawWindRoseLegend(getCanvas(windRoseLegendIv), getFrame(windRoseLegendIv), multiColored ? SKWindRose.MODE_COLOR_MULTI : SKWindRose.MODE_COLOR_MONO);
            drawSectors(true, sectorsToShow, sectorsToAdd, sectorsToRemove);
        });
    }

    private void initWindRoseMode() {
        // Tapping the mode label behaves exactly like tapping the mode icon.
        windRoseModeTv.setOnClickListener(v -> windRoseModeIv.performClick());

        windRoseModeIv.setOnClickListener(v -> {
            // Switching to compass mode reveals the bar and triangle marker, draws the compass
            // icon, and turns the rose at once to the phone's current heading with the fast
            // animation.
            if (vampire.getMeteostationMode() == Vampire.METEOSTATION_MODE_TARGET) {
                vampire.setMeteostationMode(Vampire.METEOSTATION_MODE_COMPASS);
                windRoseBarIv.setVisibility(View.VISIBLE);
                triangleMarkerIv.setVisibility(View.VISIBLE);
                initCompass();
                crosshairIv.setVisibility(View.INVISIBLE);
                windRoseModeTv.setText(context.getString(R.string.meteostation_new_compass_mode_title));
                windRoseRotationAngleTv.setVisibility(View.VISIBLE);
                circleView.setMode(CircleView.MODE_ROTATING);
                rotate(vampire.getSmartphoneAzimuth(), true);
            } else if (vampire.getMeteostationMode() == Vampire.METEOSTATION_MODE_COMPASS) {
                vampire.setMeteostationMode(Vampire.METEOSTATION_MODE_TARGET);
                // Stopping the running animations first means rotate no longer sees unfinished
                // animations and will not skip the turn back to 0.
                clearAnimation();
                rotate(0, true);
                windRoseBarIv.setVisibility(View.INVISIBLE);
                // These animations are the ones rotate(0, true) just started. Clearing them the
                // moment they begin hides the triangle marker and swaps the compass icon for the
                // crosshair, instead of letting them turn back to 0.
                RotateAnimation triangleMarkerAnimation = (RotateAnimation) triangleMarkerIv.getAnimation();
                triangleMarkerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        triangleMarkerIv.clearAnimation();
                        triangleMarkerIv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                RotateAnimation compassAnimation = (RotateAnimation) windRoseModeIv.getAnimation();
                compassAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        windRoseModeIv.clearAnimation();
                        windRoseModeIv.setImageResource(R.drawable.crosshair_icon_gray);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                crosshairIv.setVisibility(View.VISIBLE);
                windRoseModeTv.setText(context.getString(R.string.meteostation_new_target_mode_title));
                windRoseRotationAngleTv.setVisibility(View.INVISIBLE);
                circleView.setMode(CircleView.MODE_FIXED);
            }

            // Changing mode switches between absolute and relative azimuths, so the grid, the
            // sector diff and the effective wind are recomputed and only changed sectors are
            // redrawn.
            calcWindRoseData(windData);
            EffWind effWind = calcEffWind(windData);
            onEffWindChanged(effWind);
            drawSectors(false, sectorsToShow, sectorsToAdd, sectorsToRemove);
            drawEffWind(effWind);
        });
    }

    void setOnEffWindChangeListener(OnEffWindChangeListener onEffWindChangeListener) {
        this.onEffWindChangeListener = onEffWindChangeListener;
    }

    /**
     * Converts the effective wind into display strings and forwards them; does nothing when no
     * listener is set.
     */
    private void onEffWindChanged(EffWind effWind) {
        if (onEffWindChangeListener == null) {
            return;
        }

        float effWindSpeedUnlocalized = effWind.getSpeed();
        int effWindAzimuth = (int) effWind.getAzimuth();
        String textForEffWindAzimuth;
        // A zero speed means no usable samples in the window, so the direction is shown as "--"
        // instead of a meaningless 0.
        if (effWindSpeedUnlocalized == 0) {
            textForEffWindAzimuth = "--";
        } else if (circleView.getFormat() == CircleView.FORMAT_DEGREES) {
            textForEffWindAzimuth = String.valueOf(effWindAzimuth);
        } else {
            // Hour format asks the hosting activity for the clock form of the angle, so context
            // must be a MainActivity here.
            textForEffWindAzimuth = ((MainActivity) context).getAngleClock(effWindAzimuth);
        }
        // Speeds are held unlocalized and converted to the user's unit only for display.
        float effWindSpeedLocalized = vampire.toLocalizedWindSpeed(effWindSpeedUnlocalized);
        String windSpeedLocalized = vampire.formatter.format(effWindSpeedLocalized);
        onEffWindChangeListener.onEffWindChanged(windSpeedLocalized, textForEffWindAzimuth);
    }

    /**
     * The compass is drawn into the mode icon's view, scaled to the square frame of its smaller
     * side.
     */
    private void initCompass() {
        SKWMCompass.setFrame(getFrame(windRoseModeIv));
        SKWMCompass.setCanvasForCompass(getCanvas(windRoseModeIv));
        SKWMCompass.scaleCanvasForCompass();
        SKWMCompass.drawCompass();
    }

    /**
     * Creates an ARGB_8888 bitmap sized to the view, makes it the view's image and returns a
     * canvas on it. Anything drawn there shows in the view until the next call replaces the
     * bitmap.
     */
    private Canvas getCanvas(ImageView iv) {
        Bitmap bitmap = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
        iv.setImageBitmap(bitmap);
        return new Canvas(bitmap);
    }

    /**
     * Square at the origin whose side is the view's smaller dimension, for example 0,0,300,300 for
     * a 300 by 400 view.
     */
    private RectF getFrame(ImageView iv) {
        int size = Math.min(iv.getWidth(), iv.getHeight());
        return new RectF(0, 0, size, size);
    }

    /**
     * Heading updates only move the rose in compass mode and use the normal speed, not the 250 ms
     * fast animation.
     */
    void onSmartphoneRotated() {
        if (vampire.getMeteostationMode() == Vampire.METEOSTATION_MODE_COMPASS) {
            rotate(vampire.getSmartphoneAzimuth(), false);
        }
    }

    /**
     * Stops the rotation on every rotating view, but only if all of them exist; if any is null
     * nothing is cleared.
     */
    private void clearAnimation() {
        if (sectorsIv == null) {
            return;
        }
        if (windRoseGridIv == null) {
            return;
        }
        if (triangleMarkerIv == null) {
            return;
        }
        if (sectorHighlightIv == null) {
            return;
        }
        if (effWindIv == null) {
            return;
        }
        if (circleView == null) {
            return;
        }
        if (windRoseModeIv == null) {
            return;
        }
        sectorsIv.clearAnimation();
        windRoseGridIv.clearAnimation();
        triangleMarkerIv.clearAnimation();
        sectorHighlightIv.clearAnimation();
        effWindIv.clearAnimation();
        circleView.clearAllAnimations();
        windRoseModeIv.clearAnimation();
    }

    /**
     * Turns the sectors, grid, marker, highlight, effective wind overlay, circle and compass icon
     * together from curRotationAngle to the new angle. If any view is missing or any of their
     * animations is still running, the request is dropped, not queued, so fast heading updates are
     * thinned out.
     */
    private void rotate(float newRotationAngle, boolean acceleratedAnimation) {
        if (sectorsIv == null) {
            return;
        }
        if (windRoseGridIv == null) {
            return;
        }
        if (triangleMarkerIv == null) {
            return;
        }
        if (sectorHighlightIv == null) {
            return;
        }
        if (effWindIv == null) {
            return;
        }
        if (circleView == null) {
            return;
        }
        if (windRoseModeIv == null) {
            return;
        }
        if (windRoseRotationAngleTv == null) {
            return;
        }

        RotateAnimation sectorsAnimation = (RotateAnimation) sectorsIv.getAnimation();
        RotateAnimation windRoseGridAnimation = (RotateAnimation) windRoseGridIv.getAnimation();
        RotateAnimation triangleMarkerAnimation = (RotateAnimation) triangleMarkerIv.getAnimation();
        RotateAnimation sectorHighlightAnimation = (RotateAnimation) sectorHighlightIv.getAnimation();
        RotateAnimation effWindAnimation = (RotateAnimation) effWindIv.getAnimation();
        RotateAnimation windRosePosAnimation = (RotateAnimation) windRoseModeIv.getAnimation();

        if (sectorsAnimation != null && !sectorsAnimation.hasEnded()) {
            return;
        }
        if (windRoseGridAnimation != null && !windRoseGridAnimation.hasEnded()) {
            return;
        }
        if (triangleMarkerAnimation != null && !triangleMarkerAnimation.hasEnded()) {
            return;
        }
        if (sectorHighlightAnimation != null && !sectorHighlightAnimation.hasEnded()) {
            return;
        }
        if (effWindAnimation != null && !effWindAnimation.hasEnded()) {
            return;
        }
        if (circleView.hasWorkingAnimation()) {
            return;
        }
        if (windRosePosAnimation != null && !windRosePosAnimation.hasEnded()) {
            return;
        }

        // Take the shorter way round when the jump crosses the 0/360 boundary
        if (acceleratedAnimation) {
            // Example: from 350 to 10 the difference is -340, so the target becomes 370 and the
            // turn is 20 degrees. From 10 to 350 the difference is 340, so the start becomes 370
            // and the turn is 370 to 350.
            if (newRotationAngle - curRotationAngle >= 180) {
                curRotationAngle += 360;
            } else if (newRotationAngle - curRotationAngle <= -180) {
                newRotationAngle += 360;
            }
        }

        sectorsAnimation = new RotateAnimation(curRotationAngle, newRotationAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        windRoseGridAnimation = new RotateAnimation(curRotationAngle, newRotationAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        triangleMarkerAnimation = new RotateAnimation(curRotationAngle, newRotationAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sectorHighlightAnimation = new RotateAnimation(curRotationAngle, newRotationAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        effWindAnimation = new RotateAnimation(curRotationAngle, newRotationAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        windRosePosAnimation = new RotateAnimation(curRotationAngle, newRotationAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Fill-after keeps each view at the end angle once its animation finishes; without it the
        // views would snap back to 0.
        sectorsAnimation.setFillAfter(true);
        windRoseGridAnimation.setFillAfter(true);
        triangleMarkerAnimation.setFillAfter(true);
        sectorHighlightAnimation.setFillAfter(true);
        effWindAnimation.setFillAfter(true);
        windRosePosAnimation.setFillAfter(true);

        // Fast mode is for mode switches; without it the animations keep their default duration.
        if (acceleratedAnimation) {
            sectorsAnimation.setDuration(250);
            windRoseGridAnimation.setDuration(250);
            triangleMarkerAnimation.setDuration(250);
            sectorHighlightAnimation.setDuration(250);
            effWindAnimation.setDuration(250);
            windRosePosAnimation.setDuration(250);
        }

        sectorsIv.startAnimation(sectorsAnimation);
        windRoseGridIv.startAnimation(windRoseGridAnimation);
        triangleMarkerIv.startAnimation(triangleMarkerAnimation);
        sectorHighlightIv.startAnimation(sectorHighlightAnimation);
        effWindIv.startAnimation(sectorHighlightAnimation);
        // The circle view rotates itself and receives only the target angle and the speed flag.
        circleView.setRotationAngleRotationSpeed(newRotationAngle, acceleratedAnimation);
        windRoseModeIv.startAnimation(windRosePosAnimation);
        windRoseRotationAngleTv.setText((int) newRotationAngle + "°");

        // The modulo undoes the 360 offset from the shortest-way step, for example 370 becomes 10,
        // so the next difference starts from a normal angle.
        curRotationAngle = newRotationAngle % 360;
    }

    /**
     * With redrawAll the sector canvas is wiped and every shown sector repainted in the current
     * colour mode; otherwise only the removed sectors are cleared and the added ones painted. The
     * incremental path depends on the lists calcWindRoseData last produced.
     */
    private void drawSectors(boolean redrawAll, List<Sector> sectorsToShow, List<Sector> sectorsToAdd, List<Sector> sectorsToRemove) {
        if (redrawAll) {
            SKWindRose.clearCanvasForSectors();
            for (Sector curSector : sectorsToShow) {
                SKWindRose.drawSector(curSector.getRangeIndex(), curSector.getAzimuth(), curSector.getPercentage(), multiColored ? SKWindRose.MODE_COLOR_MULTI : SKWindRose.MODE_COLOR_MONO);
            }
        } else {
            for (Sector curSector : sectorsToRemove) {
                SKWindRose.clearSector(curSector.getRangeIndex(), curSector.getAzimuth());
            }
            for (Sector curSector : sectorsToAdd) {
                SKWindRose.drawSector(curSector.getRangeIndex(), curSector.getAzimuth(), curSector.getPercentage(), multiColored ? SKWindRose.MODE_COLOR_MULTI : SKWindRose.MODE_COLOR_MONO);
            }
        }
    }

    /**
     * Starts a new blink only if none has run or the previous one has finished, so blinks never
     * overlap.
     */
    private void doCenterBlinkTask() {
        if (centerBlinkTask == null || centerBlinkTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            centerBlinkTask = new CenterBlinkTask();
            centerBlinkTask.execute();
        }
    }

    /**
     * Labels mark 2, 3 and 4 speed steps in the user's unit. Example: a step of 1.5 in a unit
     * string u gives "3.0 u", "4.5 u" and "6.0 u".
     */
    private void drawWindSpeedLabels(List<WindData> windData) {
        int firstElementIndex = findFirstValidElementIndex(getTimeFrame(), windData);
        if (firstElementIndex == -1) {
            return;
        }

        List<WindData> windDataSubList = windData.subList(firstElementIndex, windData.size());
        float windSpeedStep = calcWindSpeedStep(windDataSubList);
        float windSpeedStepLocalized = vampire.toLocalizedWindSpeed(windSpeedStep);
        String windSpeedLocalizationString = vampire.getWindSpeedLocalizationString();

        DecimalFormat df = new DecimalFormat("#0.0");

        // Skips the redraw when the step moved by less than 0.1 in localized units and the unit
        // string is the same.
        if (Math.abs(lastWindSpeedStep - windSpeedStepLocalized) < 0.1f && lastWindSpeedLocalizationString != null && lastWindSpeedLocalizationString.equals(windSpeedLocalizationString)) {
            return;
        }

        String windSpeedLabel1String = df.format(2 * windSpeedStepLocalized) + " " + windSpeedLocalizationString;
        String windSpeedLabel2String = df.format(3 * windSpeedStepLocalized) + " " + windSpeedLocalizationString;
        String windSpeedLabel3String = df.format(4 * windSpeedStepLocalized) + " " + windSpeedLocalizationString;

        SKWindRose.drawWindSpeedLabels(windSpeedLabel1String, windSpeedLabel2String, windSpeedLabel3String);

        lastWindSpeedStep = windSpeedStepLocalized;
        lastWindSpeedLocalizationString = windSpeedLocalizationString;
    }

    /**
     * The overlay is always cleared; the effective wind arrow is drawn again only for a positive
     * speed, placed in the speed range that matches the current step.
     */
    private void drawEffWind(EffWind effWind) {
        SKWindRose.clearCanvasForEffWind();

        if (effWind.getSpeed() > 0) {
            int firstElementIndex = findFirstValidElementIndex(getTimeFrame(), windData);
            if (firstElementIndex == -1) {
                return;
            }

            List<WindData> windDataSubList = windData.subList(firstElementIndex, windData.size());
            float windSpeedStep = calcWindSpeedStep(windDataSubList);
            int speedRangeIndex = calcSpeedRangeIndex(effWind.getSpeed(), windSpeedStep);

            SKWindRose.drawEffWind(speedRangeIndex, (int) effWind.getAzimuth());
        }
    }

    /**
     * A unit change affects both the scale labels and the reported effective speed, but not the
     * sectors, whose ranges are unit independent.
     */
    void onWindSpeedLocalizationChanged() {
        drawWindSpeedLabels(windData);
        onEffWindChanged(calcEffWind(windData));
    }

    /**
     * Picks the circle's format by comparing the chosen string with the two known resource
     * strings. Any other value leaves the format unchanged before the direction text is refreshed.
     */
    void onWindDirectionLocalizationChanged() {
        if (circleView == null) {
            return;
        }
        String localizationString = vampire.getWindDirectionLocalizationString();
        if (localizationString.equals(context.getString(R.string.localization_wind_direction_array_degrees))) {
            circleView.setFormat(CircleView.FORMAT_DEGREES);
        } else if (localizationString.equals(context.getString(R.string.localization_wind_direction_array_hours))) {
            circleView.setFormat(CircleView.FORMAT_HOURS);
        }
        onEffWindChanged(calcEffWind(windData));
    }

    /**
     * A new window changes which samples count, so the grid, effective wind, labels, sectors and
     * overlay are all rebuilt in that order.
     */
    void onTimeFrameChanged(SwitchPanel4Elem.TimeFrame timeFrame) {
        setTimeFrame(timeFrame);
        calcWindRoseData(windData);
        EffWind effWind = calcEffWind(windData);
        onEffWindChanged(effWind);
        drawWindSpeedLabels(windData);
        drawSectors(false, sectorsToShow, sectorsToAdd, sectorsToRemove);
        drawEffWind(effWind);
    }

    void addWindData(float windSpeedUnlocalized, int windAzimuthAbs, int windAzimuthRel) {
        // The arrival time, not a sensor time, stamps the sample; it is appended at the end,
        // keeping the list in ascending time order.
        windData.add(new WindData(System.currentTimeMillis(), windSpeedUnlocalized, windAzimuthAbs, windAzimuthRel));
        calcWindRoseData(windData);
        EffWind effWind = calcEffWind(windData);
        onEffWindChanged(effWind);
        drawWindSpeedLabels(windData);
        // A calm sample blinks the centre; any other sample flashes the sector that holds the
        // current sample.
        if (windSpeedUnlocalized == 0) {
            doCenterBlinkTask();
        } else {
            doSectorHighlightTask();
        }
        drawSectors(false, sectorsToShow, sectorsToAdd, sectorsToRemove);
        drawEffWind(effWind);
        // Pruning runs last and uses the 20 minute window, the largest, so switching to any time
        // frame still finds its samples. If none are within 20 minutes the list is emptied.
        removeOutdatedValues(windData);
    }

    /**
     * Flashes the bordered sector, the one holding the newest sample, unless a previous flash is
     * still running.
     */
    private void doSectorHighlightTask() {
        if (sectorsToShow == null) {
            return;
        }
        Sector highlightedSector = findHighlightedSector(sectorsToShow);
        if (highlightedSector != null) {
            if (sectorHighlightTask == null || sectorHighlightTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                sectorHighlightTask = new SectorHighlightTask();
                sectorHighlightTask.execute(highlightedSector);
            }
        }
    }

    /**
     * Builds the new sector list from the grid. Each non-empty cell becomes a sector whose
     * percentage is its share of the nonzero speed samples; for example 3 of 12 gives 25. The cell
     * of the newest sample gets hasBorder. The list is then diffed against the previous one into
     * sectorsToRemove and sectorsToAdd.
     */
    private void calcWindRoseData(List<WindData> windData) {
        int[][] windDistribution = new int[AZIMUTH_RANGES_COUNT][SPEED_RANGES_COUNT];
        int totalValidElementsCount = calcWindDistribution(windData, windDistribution);
        ArrayList<Sector> sectorsToShow = new ArrayList<>();
        // calcWindDistribution returns -1 for an empty window and 0 when every sample is calm;
        // both leave the new list empty, so every drawn sector lands in sectorsToRemove.
        if (totalValidElementsCount > 0) {
            WindData currentWindData = windData.get(windData.size() - 1);
            int currentAzimuth;
            if (vampire.getMeteostationMode() == Vampire.METEOSTATION_MODE_COMPASS) {
                currentAzimuth = currentWindData.getAzimuthAbs();
            } else {
                currentAzimuth = currentWindData.getAzimuthRel();
            }
            float azimuthStep = calcWindAzimuthStep();
            int currentAzimuthRangeIndex = calcAzimuthRangeIndex(currentAzimuth, azimuthStep);
            // calcWindSpeedStep filters the full list by the time frame itself, so this matches
            // the step used for the grid.
            int currentSpeedRangeIndex = calcSpeedRangeIndex(currentWindData.getSpeed(), calcWindSpeedStep(windData));
            for (int azimuthRangeIndex = 0; azimuthRangeIndex < windDistribution.length; azimuthRangeIndex++) {
                for (int speedRangeIndex = 0; speedRangeIndex < windDistribution[azimuthRangeIndex].length; speedRangeIndex++) {
                    if (windDistribution[azimuthRangeIndex][speedRangeIndex] != 0) {
                        int azimuth = (int) (azimuthRangeIndex * calcWindAzimuthStep());
                        float percentage = windDistribution[azimuthRangeIndex][speedRangeIndex] / (float) totalValidElementsCount * 100;
                        boolean hasBorder = currentAzimuthRangeIndex == azimuthRangeIndex && currentSpeedRangeIndex == speedRangeIndex;
                        sectorsToShow.add(new Sector(speedRangeIndex, azimuth, percentage, hasBorder));
                    }
                }
            }
        }
        // Collections.copy needs a destination at least as long as the source, hence the list of
        // nulls of the same size. The copy is taken before this.sectorsToShow is replaced.
        sectorsToRemove = new ArrayList<>(Collections.<Sector>nCopies(this.sectorsToShow.size(), null));
        Collections.copy(sectorsToRemove, this.sectorsToShow);
        // removeAll uses Sector.equals, so a sector whose percentage changed only within the same
        // whole tens counts as unchanged and is neither cleared nor redrawn.
        sectorsToRemove.removeAll(sectorsToShow);

        sectorsToAdd = new ArrayList<>(Collections.<Sector>nCopies(sectorsToShow.size(), null));
        Collections.copy(sectorsToAdd, sectorsToShow);
        sectorsToAdd.removeAll(this.sectorsToShow);

        this.sectorsToShow = sectorsToShow;
    }

    /**
     * Returns the first sector with hasBorder, or null when the newest sample was calm or nothing
     * is shown.
     */
    @Nullable
    private Sector findHighlightedSector(List<Sector> sectors) {
        for (Sector curSector : sectors) {
            if (curSector.hasBorder()) {
                return curSector;
            }
        }
        return null;
    }

    /**
     * Fills the grid with the window's samples and returns how many were counted. Returns -1 when
     * no sample is in the window and 0 when all have zero speed. Zero speed samples get speed
     * index -1 and are left out of both the grid and the count.
     */
    private int calcWindDistribution(List<WindData> windData, int[][] windDistribution) {
        int firstElementIndex = findFirstValidElementIndex(getTimeFrame(), windData);
        if (firstElementIndex == -1) {
            return -1;
        }

        List<WindData> windDataSubList = windData.subList(firstElementIndex, windData.size());
        float windSpeedStep = calcWindSpeedStep(windDataSubList);
        float windAzimuthStep = calcWindAzimuthStep();

        int validElementsCount = 0;

        // Indexes are worked out first and counted later, so the 0 return can happen before the
        // grid is touched.
        List<Integer> speedRangeIndexes = new ArrayList<>(Collections.nCopies(windDataSubList.size(), 0));
        List<Integer> azimuthRangeIndexes = new ArrayList<>(Collections.nCopies(windDataSubList.size(), 0));

        for (int i = 0; i < windDataSubList.size(); i++) {
            WindData curWindData = windDataSubList.get(i);
            int curSpeedRangeIndex = calcSpeedRangeIndex(curWindData.getSpeed(), windSpeedStep);
            if (curSpeedRangeIndex != -1) {
                validElementsCount++;
            }
            speedRangeIndexes.set(i, curSpeedRangeIndex);

            int curAzimuth;
            // The mode decides whether the absolute or relative azimuth is binned, so the same
            // samples give a different rose in each mode.
            if (vampire.getMeteostationMode() == Vampire.METEOSTATION_MODE_COMPASS) {
                curAzimuth = curWindData.getAzimuthAbs();
            } else {
                curAzimuth = curWindData.getAzimuthRel();
            }
            int curAzimuthRangeIndex = calcAzimuthRangeIndex(curAzimuth, windAzimuthStep);
            azimuthRangeIndexes.set(i, curAzimuthRangeIndex);
        }

        if (validElementsCount == 0) {
            return 0;
        }

        for (int i = 0; i < windDataSubList.size(); i++) {
            int azimuthRangeIndex = azimuthRangeIndexes.get(i);
            int speedRangeIndex = speedRangeIndexes.get(i);
            if (speedRangeIndex != -1) {
                windDistribution[azimuthRangeIndex][speedRangeIndex]++;
            }
        }

        return validElementsCount;
    }

    private float calcWindAzimuthStep() {
        return (float) 360 / AZIMUTH_RANGES_COUNT;
    }

    /**
     * Zero or negative speeds, or a non-positive step, give -1. Otherwise floor(speed / step)
     * capped at 4; for example 3.2 at step 1.0 gives 3, and 7.0 at step 1.0 gives 7, clamped to 4.
     */
    private int calcSpeedRangeIndex(float windSpeed, float windSpeedStep) {
        if (windSpeed <= 0) {
            return -1;
        }
        if (windSpeedStep <= 0) {
            return -1;
        }

        int curSpeedIndex = (int) Math.floor(windSpeed / windSpeedStep);
        if (curSpeedIndex > SPEED_RANGES_COUNT - 1) {
            curSpeedIndex = SPEED_RANGES_COUNT - 1;
        }
        return curSpeedIndex;
    }

    /**
     * Rounds to the nearest range centre and wraps 360 back to range 0. With 15 degree steps, 7
     * gives 0, 8 gives 1, 352 gives 23 and 353 rounds to 24, which wraps to 0. Negative azimuths
     * or a non-positive step give -1.
     */
    private int calcAzimuthRangeIndex(int windAzimuth, float windAzimuthStep) {
        if (windAzimuth < 0) {
            return -1;
        }
        if (windAzimuthStep <= 0) {
            return -1;
        }

        int curAzimuthIndex = Math.round(windAzimuth / windAzimuthStep);
        curAzimuthIndex = curAzimuthIndex % AZIMUTH_RANGES_COUNT;
        return curAzimuthIndex;
    }

    /**
     * Returns the index of the first sample no older than the window, or -1 for an empty list or
     * when all samples are older. The time-ordered list means every later sample is inside the
     * window too.
     */
    private int findFirstValidElementIndex(SwitchPanel4Elem.TimeFrame timeFrame, List<WindData> windData) {
        int firstElementIndex = -1;
        long timeFrameMs;
        switch (timeFrame) {
            case TIME_FRAME_1_MINUTE:
                timeFrameMs = TIME_FRAME_1_MINUTE_MS;
                break;
            case TIME_FRAME_5_MINUTES:
                timeFrameMs = TIME_FRAME_5_MINUTES_MS;
                break;
            case TIME_FRAME_10_MINUTES:
                timeFrameMs = TIME_FRAME_10_MINUTES_MS;
                break;
            case TIME_FRAME_20_MINUTES:
                timeFrameMs = TIME_FRAME_20_MINUTES_MS;
                break;
            default:
                timeFrameMs = TIME_FRAME_1_MINUTE_MS;
        }
        long curTimeStamp = System.currentTimeMillis();

        // The >= keeps a sample that is exactly one window old.
        for (int i = 0; i < windData.size(); i++) {
            WindData curWindData = windData.get(i);
            long curWindDataTimeStamp = curWindData.getTimeStamp();
            if (curWindDataTimeStamp + timeFrameMs >= curTimeStamp) {
                firstElementIndex = i;
                break;
            }
        }

        return firstElementIndex;
    }

    /**
     * Step for the five speed ranges. It starts at 0.5 and grows in 0.5 steps so that five steps
     * cover the highest speed in the window. Example: a maximum of 6.0 gives ceil(6.0 / 2.5) = 3,
     * so a step of 1.5 and ranges up to 7.5.
     */
    private float calcWindSpeedStep(List<WindData> windData) {
        float windSpeedStep = 0.5f;

        int firstElementIndex = findFirstValidElementIndex(getTimeFrame(), windData);
        if (firstElementIndex == -1) {
            return windSpeedStep;
        }

        List<WindData> windDataSubList = windData.subList(firstElementIndex, windData.size());

        float maxWindSpeed = 0;
        for (WindData curWindData : windDataSubList) {
            if (curWindData.getSpeed() > maxWindSpeed) {
                maxWindSpeed = curWindData.getSpeed();
            }
        }

        if (maxWindSpeed > 0) {
            windSpeedStep = 0.5f * (int) Math.ceil(maxWindSpeed / 2.5f);
        }

        return windSpeedStep;
    }

    private SwitchPanel4Elem.TimeFrame getTimeFrame() {
        return timeFrame;
    }

    private void setTimeFrame(SwitchPanel4Elem.TimeFrame timeFrame) {
        this.timeFrame = timeFrame;
    }

    /**
     * Chooses the azimuth range holding the most window samples, counting only nonzero speeds; on
     * a tie the lower index wins because the comparison is strict. The result is that range's
     * centre together with the mean speed of the window samples whose azimuth lies in it. With no
     * usable samples the result is 0, 0.
     */
    private EffWind calcEffWind(@Nonnull List<WindData> windData) {
        int firstElementIndex = findFirstValidElementIndex(getTimeFrame(), windData);
        if (firstElementIndex == -1) {
            return new EffWind(0, 0);
        }

        List<WindData> windDataSubList = windData.subList(firstElementIndex, windData.size());
        int[][] windDistribution = new int[AZIMUTH_RANGES_COUNT][SPEED_RANGES_COUNT];
        int totalValidElementsCount = calcWindDistribution(windDataSubList, windDistribution);
        if (totalValidElementsCount <= 0) {
            return new EffWind(0, 0);
        }

        int mostFrequentAzimuthRangeIndex = -1;
        int mostFrequentAzimuthRangeValuesCount = 0;

        for (int azimuthRangeIndex = 0; azimuthRangeIndex < AZIMUTH_RANGES_COUNT; azimuthRangeIndex++) {
            int curAzimuthRangeValuesCount = 0;
            for (int speedRangeIndex = 0; speedRangeIndex < SPEED_RANGES_COUNT; speedRangeIndex++) {
                curAzimuthRangeValuesCount += windDistribution[azimuthRangeIndex][speedRangeIndex];
            }
            if (curAzimuthRangeValuesCount > mostFrequentAzimuthRangeValuesCount) {
                mostFrequentAzimuthRangeIndex = azimuthRangeIndex;
                mostFrequentAzimuthRangeValuesCount = curAzimuthRangeValuesCount;
            }
        }

        if (mostFrequentAzimuthRangeIndex == -1) {
            return new EffWind(0, 0);
        }

        // 360 / 24 divides evenly to 15, so range 3 gives a centre of 45 and bounds of 37.5 and
        // 52.5.
        float mostFrequentAzimuth = 360 / AZIMUTH_RANGES_COUNT * mostFrequentAzimuthRangeIndex;
        float mostFrequentAzimuthRangeStart = mostFrequentAzimuth - 360 / AZIMUTH_RANGES_COUNT / (float) 2;
        float mostFrequentAzimuthRangeEnd = mostFrequentAzimuth + 360 / AZIMUTH_RANGES_COUNT / (float) 2;

        // Average the speeds of all values falling into the most frequent azimuth range;
        // a range starting below 0 is shifted so that it does not wrap around 360
        float effWindSpeed = 0;
        int effWindSpeedValidElementsCount = 0;
        for (WindData curWindData : windDataSubList) {
            int curWindDataAzimuth;
            if (vampire.getMeteostationMode() == Vampire.METEOSTATION_MODE_COMPASS) {
                curWindDataAzimuth = curWindData.getAzimuthAbs();
            } else {
                curWindDataAzimuth = curWindData.getAzimuthRel();
            }

            // For range 0 the bounds are -7.5 and 7.5; adding 7.5 and taking modulo 360 maps 355
            // to 2.5, which falls in 0 to 15, so 355 counts. This test also includes calm samples
            // in the average, unlike the grid.
            if (mostFrequentAzimuthRangeStart >= 0 && curWindDataAzimuth >= mostFrequentAzimuthRangeStart && curWindDataAzimuth < mostFrequentAzimuthRangeEnd
                    || mostFrequentAzimuthRangeStart < 0 && (curWindDataAzimuth + Math.abs(mostFrequentAzimuthRangeStart)) % 360 >= mostFrequentAzimuthRangeStart + Math.abs(mostFrequentAzimuthRangeStart) && (curWindDataAzimuth + Math.abs(mostFrequentAzimuthRangeStart)) % 360 < mostFrequentAzimuthRangeEnd + Math.abs(mostFrequentAzimuthRangeStart)) {
                effWindSpeed += curWindData.getSpeed();
                effWindSpeedValidElementsCount++;
            }
        }

        return new EffWind(mostFrequentAzimuth, effWindSpeed / effWindSpeedValidElementsCount);
    }

    /**
     * Drops every sample older than 20 minutes from the front of the list in a single subList
     * clear.
     */
    private void removeOutdatedValues(List<WindData> windData) {
        int firstElementIndex = findFirstValidElementIndex(SwitchPanel4Elem.TimeFrame.TIME_FRAME_20_MINUTES, windData);
        if (firstElementIndex == -1) {
            windData.clear();
        } else if (firstElementIndex > 0) {
            windData.subList(0, firstElementIndex).clear();
        }
    }

    /**
     * Static, so it holds no reference to the control. It turns the centre blink on, waits 500 ms
     * on the background thread, and turns it off in finally so an interruption still ends the
     * blink.
     */
    private static class CenterBlinkTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SKWindRose.drawCenterBlink(true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                SKWindRose.drawCenterBlink(false);
            }
            return null;
        }
    }

    /**
     * Flashes one sector: it calls drawSectorHighlight with false, waits 500 ms, and calls it with
     * true in finally. A null sector does nothing.
     */
    private static class SectorHighlightTask extends AsyncTask<Sector, Void, Void> {

        @Override
        protected Void doInBackground(Sector... curSector) {
            if (curSector[0] == null) {
                return null;
            }
            SKWindRose.drawSectorHighlight(false, curSector[0].getRangeIndex(), curSector[0].getAzimuth());
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                SKWindRose.drawSectorHighlight(true, curSector[0].getRangeIndex(), curSector[0].getAzimuth());
            }
            return null;
        }
    }

    /**
     * Effective wind; azimuth is the centre of the dominant 15 degree range, and speed is
     * unlocalized, in the same unit as the samples.
     */
    class EffWind {
        private float azimuth;
        private float speed;

        EffWind(float azimuth, float speed) {
            this.azimuth = azimuth;
            this.speed = speed;
        }

        float getAzimuth() {
            return azimuth;
        }

        public float getSpeed() {
            return speed;
        }
    }

    /**
     * One drawn cell of the rose: speed range index, range centre azimuth in whole degrees, share
     * of counted samples in percent, and whether it holds the newest sample.
     */
    private class Sector {
        private int rangeIndex;
        private int azimuth;
        private float percentage;
        private boolean hasBorder;

        Sector(int rangeIndex, int azimuth, float percentage, boolean hasBorder) {
            this.rangeIndex = rangeIndex;
            this.azimuth = azimuth;
            this.percentage = percentage;
            this.hasBorder = hasBorder;
        }

        int getRangeIndex() {
            return rangeIndex;
        }

        int getAzimuth() {
            return azimuth;
        }

        float getPercentage() {
            return percentage;
        }

        boolean hasBorder() {
            return hasBorder;
        }

        // Percentages are compared only by their whole tens
        @Override
        public boolean equals(Object obj) {
            // hasBorder is not compared, so a sector that only gains or loses the border counts as
            // unchanged. Example: 23 and 28 percent both give 2 and are equal; 29 and 31 give 2
            // and 3 and differ.
            if (!(obj instanceof Sector)) {
                return false;
            }
            if (getRangeIndex() != ((Sector) obj).getRangeIndex()) {
                return false;
            }
            if (getAzimuth() != ((Sector) obj).getAzimuth()) {
                return false;
            }
            if ((int) (getPercentage() / 10) != (int) (((Sector) obj).getPercentage() / 10)) {
                return false;
            }
            return true;
        }
    }

    /**
     * One sample: arrival time in milliseconds, unlocalized speed, and both azimuths, the mode
     * choosing which one is used.
     */
    private class WindData {
        private long timeStamp;
        private float speed;
        private int azimuthAbs;
        private int azimuthRel;

        WindData(long timeStamp, float speed, int azimuthAbs, int azimuthRel) {
            this.timeStamp = timeStamp;
            this.speed = speed;
            this.azimuthAbs = azimuthAbs;
            this.azimuthRel = azimuthRel;
        }

        long getTimeStamp() {
            return timeStamp;
        }

        public float getSpeed() {
            return speed;
        }

        int getAzimuthAbs() {
            return azimuthAbs;
        }

        int getAzimuthRel() {
            return azimuthRel;
        }
    }

    /**
     * Receives the effective speed already formatted in the user's unit, and the direction as
     * degrees, clock form or "--".
     */
    interface OnEffWindChangeListener {
        void onEffWindChanged(String windSpeed, String azimuth);
    }
}
