/*
 * Draws a horizontal turret scale: 31 ticks centred on the current position, a downward target
 * marker above them, and an upward current-position marker below them with the current distance.
 * When the target falls outside the visible ticks, an edge arrow with the target value replaces
 * the target marker. Each setter stores a value and invalidates, so onDraw rebuilds everything
 * from currentPos, targetPos, currentDistance and the two flags. Sizes are fixed in the
 * constructor, while onSizeChanged derives the vertical centring and tick spacing that onDraw
 * relies on.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class TurretScaleView extends View {

    /**
     * When true the scale counts upward from left to right; when false it counts downward, and the
     * target offset and off-scale tests flip with it.
     */
    boolean cwFlag;

    public void setCwFlag(boolean cwFlag) {
        this.cwFlag = cwFlag;
        invalidate();
    }

    public void setMilFlag(boolean milFlag) {
        this.milFlag = milFlag;
        invalidate();
    }

    /**
     * Selects whole-unit positions with labels every 5; otherwise positions are in quarters
     * (tickFactor) and labels show the position divided by 4.
     */
    boolean milFlag = true; //default state - use mil
    DisplayMetrics metrics;
    int width;
    int height;
    int screenWidthPx;
    int tickWidth;
    int mainMargin;
    int scaleMargin;
    int tickSmallHeight;
    int tickMediumHeight;
    int tickLargeHeight;
    int triangleHeight; //for current trinagle, triangleSmallHeight for target triangle
    int triangleSmallHeight;
    int triangleTargetMargin;
    int triangleCurrentMargin;
    int tickAmount;
    int tickFactor; //коэффициент для отсчёта целых делений на шкале

    /**
     * Positions are in tick units, and currentPos always sits under the middle tick.
     */
    int currentPos;
    int targetPos;
    /**
     * A negative value is shown as "---" instead of a number.
     */
    int currentDistance;

    Paint scalePaint;
    Paint scaleLegendPaint;
    Paint targetTrianglePaint;
    Paint currentTrianglePaint;

    Matrix triangleMatrix;
    Path trianglePath;
    Vampire instance;
    java.text.NumberFormat formatter;

    public TurretScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        metrics = getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;

        // Pixel sizes are scaled from a 1080 px wide reference screen with integer division, e.g.
        // on a 720 px screen triangleHeight = 35 * 720 / 1080 = 23; scaleMargin below is a fixed
        // 50 px and is not scaled.
        triangleHeight = 35 * screenWidthPx / 1080;
        triangleSmallHeight = 20 * screenWidthPx / 1080;
        triangleTargetMargin = 95 * screenWidthPx / 1080;
        triangleCurrentMargin = 15 * screenWidthPx / 1080;

        tickSmallHeight = 25 * screenWidthPx / 1080;
        tickMediumHeight = 35 * screenWidthPx / 1080;
        tickLargeHeight =  50 * screenWidthPx / 1080;
        // 30 tick intervals give 31 drawn ticks, with index 15 in the middle.
        tickAmount = 30;
        scaleMargin = 50;
        tickFactor = 4;

        cwFlag = false;
        milFlag = true;
        currentPos = 0;
        targetPos = 0;
        currentDistance = 0;

        scalePaint = new Paint();
        scalePaint.setColor(Color.WHITE);
        scalePaint.setStrokeWidth(3);
        scalePaint.setTextSize(40 * screenWidthPx / 1080);
        scalePaint.setTextAlign(Paint.Align.CENTER);
        scaleLegendPaint = new Paint();
        scaleLegendPaint.setColor(Color.WHITE);
        scaleLegendPaint.setStrokeWidth(3);
        scaleLegendPaint.setTextSize(40 * screenWidthPx / 1080);
        scaleLegendPaint.setTextAlign(Paint.Align.LEFT);

        targetTrianglePaint = new Paint();
        targetTrianglePaint.setColor(Color.YELLOW);
        targetTrianglePaint.setStrokeWidth(3);
        targetTrianglePaint.setTextSize(50 * screenWidthPx / 1080);
        targetTrianglePaint.setTextAlign(Paint.Align.LEFT);
        currentTrianglePaint = new Paint();
        currentTrianglePaint.setColor(Color.parseColor("#ff4a47"));
        currentTrianglePaint.setStrokeWidth(3);
        currentTrianglePaint.setTextSize(50 * screenWidthPx / 1080);
        currentTrianglePaint.setTextAlign(Paint.Align.LEFT);

        trianglePath = new Path();
        triangleMatrix = new Matrix();
        // The context must be a MainActivity whose application is Vampire, otherwise this cast
        // throws; the application supplies the distance unit text.
        instance = (Vampire) ((MainActivity) getContext()).getApplication();
        // Fixes the decimal point to '.', so a target of 10 quarters prints as "2.50" whatever the
        // device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
        symbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("#0.00", symbols);
    }

    void setCurrentPosition(int arg) {
        currentPos = arg;
        invalidate();
    }

    void setTargetPosition(int pos) {
        targetPos = pos;
        invalidate();
    }

    void setCurrentDistance(int arg) {
        currentDistance = arg;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Centres the stack of target triangle, target margin, scale, current margin and current
        // triangle vertically; e.g. h = 300 at 1080 px width gives (300 - (70 + 95 + 15)) / 2 =
        // 60.
        mainMargin = (h - (2 * triangleHeight + triangleTargetMargin + triangleCurrentMargin))/2;
        // Integer spacing, e.g. (1080 - 100) / 30 = 32, so the scale spans 960 px and may end
        // short of the right margin.
        tickWidth = (width - 2 * scaleMargin)/ tickAmount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#2e2e2e"));
        canvas.save();
        scalePaint.setStrokeWidth(5);
        // Moves the origin to the left end of the scale baseline; ticks and labels are drawn at
        // negative y, upward from there.
        canvas.translate(scaleMargin, mainMargin + triangleHeight + triangleTargetMargin);
        int tick;
        int tickStart;
        // tickStart is the value at the leftmost tick, 15 ticks from currentPos, so currentPos
        // lands on i = 15; e.g. currentPos 100 gives 85 clockwise and 115 otherwise.
        if (cwFlag) {
            tickStart = currentPos - tickAmount / 2;
        } else {
            tickStart = currentPos + tickAmount / 2;
        }

        int half;
        if (milFlag) {
            half = 5;
        } else {
            half = tickFactor;
        }

        int heightModifier;
        for (int i = 0; i <= tickAmount; i++) {
            if (cwFlag) {
                tick = tickStart + i;
            } else {
                tick = tickStart - i;
            }
            // Multiples of 2 * half get long ticks and other multiples of half get medium ones;
            // e.g. in quarter mode tick 8 is long, 4 medium and 6 short. Java's remainder is
            // negative for negative ticks but still zero on multiples, so the test also works
            // below zero.
            if (tick % (2 * half) == 0) {
                heightModifier = tickLargeHeight;
            } else if (tick % half == 0) {
                heightModifier = tickMediumHeight;
            } else {
                heightModifier = tickSmallHeight;
                // Only short ticks use the thin stroke; it is set back to 5 right after each line,
                // so the next tick and the main line are thick again.
                scalePaint.setStrokeWidth(3);
            }
            canvas.drawLine(i * tickWidth,0,i * tickWidth,-heightModifier,scalePaint);
            scalePaint.setStrokeWidth(5);
            if (tick % half == 0) {
                int toLegend;
                if (milFlag) {
                    toLegend = tick;
                } else {
                    // Only multiples of tickFactor reach this, so the division is exact, e.g. tick
                    // -8 is labelled -2.
                    toLegend = tick / tickFactor;
                }
                canvas.drawText(String.valueOf(toLegend),i * tickWidth,-tickLargeHeight - 5,scalePaint);
            }
        }

        // draw the main line
        canvas.drawLine(-2,0,tickAmount * tickWidth + 2,0,scalePaint);

        // Restoring undoes the translation, so the markers below use absolute view coordinates.
        canvas.restore();

        Rect textRect = new Rect();
        // Both markers turn green once the turret has reached the target, and go back to yellow
        // and red otherwise.
        if (currentPos == targetPos) {
            targetTrianglePaint.setColor(Color.GREEN);
            currentTrianglePaint.setColor(Color.GREEN);
        } else {
            targetTrianglePaint.setColor(Color.YELLOW);
            currentTrianglePaint.setColor(Color.parseColor("#ff4a47"));
        }

        // draw the current pos
        trianglePath.reset();
        // An upward triangle with its base at height - mainMargin, centred on the midpoint of the
        // scale, i.e. under the middle tick that shows currentPos.
        trianglePath.moveTo(-triangleHeight,0);
        trianglePath.lineTo(triangleHeight,0);
        trianglePath.lineTo(0,-triangleHeight);
        trianglePath.close();
        triangleMatrix.reset();
        triangleMatrix.setTranslate(scaleMargin + tickAmount * tickWidth / 2, height - mainMargin);
        trianglePath.transform(triangleMatrix);
        canvas.drawPath(trianglePath, currentTrianglePaint);
        String distanceStatus;
        if (currentDistance < 0) {
            distanceStatus = "--- " + instance.getDistanceLocalizationString();
        } else {
            distanceStatus = String.valueOf(currentDistance) + " " + instance.getDistanceLocalizationString();
        }
        Rect bounds = new Rect();
        currentTrianglePaint.getTextBounds(distanceStatus, 0, distanceStatus.length(), bounds);
        // The distance text starts 10 px right of the triangle's base corner, on the same
        // baseline.
        canvas.drawText(distanceStatus, scaleMargin + tickAmount * tickWidth / 2 + triangleHeight + 10, height - mainMargin, currentTrianglePaint);

        // draw the target pos
        boolean overleftScale;
        boolean overrightScale;

        // The target is off the left end when it lies before tickStart in the scale's counting
        // direction; clockwise with tickStart 85, that is any target below 85.
        if (cwFlag) {
            overleftScale = targetPos < tickStart;
        } else {
            overleftScale = targetPos > tickStart;
        }
        if (cwFlag) {
            // Clockwise, the last visible tick is tickStart + 30, so targets from tickStart + 31
            // upward are off the right end, e.g. 116 with tickStart 85.
            overrightScale = targetPos >= tickStart + tickAmount + 1;
        } else {
            overrightScale = targetPos <= tickStart - tickAmount;
        }

        String targetString;
        if (milFlag) {
            targetString = String.valueOf(targetPos);
        } else {
            // Converts quarters to whole units with two decimals, e.g. 10 becomes "2.50".
            targetString = formatter.format(targetPos / (float) tickFactor);
        }
        Rect targetStringRect = new Rect();
        targetTrianglePaint.getTextBounds(targetString, 0, targetString.length(), targetStringRect);

        if (overleftScale) {
            // if the needle must be on the left side of the screen
            trianglePath.reset();
            // A left-pointing arrow: a vertical edge 2 * triangleSmallHeight tall whose tip lies
            // triangleSmallHeight to the left. It sits at the left scale margin in the target row,
            // with the value printed to its right.
            trianglePath.moveTo(0,0);
            trianglePath.lineTo(0,-2 * triangleSmallHeight);
            trianglePath.lineTo(-triangleSmallHeight,-triangleSmallHeight);
            trianglePath.close();
            triangleMatrix.reset();
            triangleMatrix.setTranslate(scaleMargin,mainMargin + triangleHeight);
            trianglePath.transform(triangleMatrix);
            canvas.drawPath(trianglePath, targetTrianglePaint);

            canvas.drawText(targetString,scaleMargin + 10, mainMargin + triangleHeight,targetTrianglePaint);
        } else if (overrightScale) {
            // if the needle must be on the right side of the screen
            trianglePath.reset();
            trianglePath.moveTo(0,0);
            trianglePath.lineTo(0,-2 * triangleSmallHeight);
            trianglePath.lineTo(triangleSmallHeight,-triangleSmallHeight);
            trianglePath.close();
            triangleMatrix.reset();
            triangleMatrix.setTranslate(width - scaleMargin,mainMargin + triangleHeight);
            trianglePath.transform(triangleMatrix);
            canvas.drawPath(trianglePath, targetTrianglePaint);

            // The paint is left-aligned, so subtracting the measured text width makes the value
            // end 10 px inside the right arrow.
            canvas.drawText(targetString,width - scaleMargin - targetStringRect.width() - 10, mainMargin + triangleHeight, targetTrianglePaint);
        } else {
            trianglePath.reset();
            // A downward triangle with its top edge at mainMargin and its tip pointing at the
            // scale.
            trianglePath.moveTo(-triangleHeight,0);
            trianglePath.lineTo(triangleHeight,0);
            trianglePath.lineTo(0,triangleHeight);
            trianglePath.close();
            int offset;
            if (cwFlag) {
                // Places the target at the x of its tick; e.g. clockwise with tickStart 85 and
                // target 103, offset = 18 * 32 + 50 = 626. Counter-clockwise with tickStart 115,
                // the same target gives 12 * 32 + 50 = 434.
                offset = (targetPos - tickStart) * tickWidth + scaleMargin;
            } else {
                offset = (tickStart - targetPos) * tickWidth + scaleMargin;
            }
            triangleMatrix.reset();
            triangleMatrix.setTranslate(offset, mainMargin);
            trianglePath.transform(triangleMatrix);
            canvas.drawPath(trianglePath, targetTrianglePaint);
            if (offset + triangleHeight + 10 + targetStringRect.width() > width - scaleMargin) {
                targetStringRect.width();
            }
        }
    }

}
