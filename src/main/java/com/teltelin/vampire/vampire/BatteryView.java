/*
 * Draws a horizontal battery icon whose fill shows a 0–100 charge level, with the terminal nub on
 * the left. onSizeChanged works out the margins and builds the outline path, and onDraw uses those
 * cached values, so nothing is drawn in place until a size has been assigned. setEnergyLevel
 * clamps the level and asks for a redraw.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
    Path path;
    Paint redPaint;
    Paint greenPaint;
    Paint bodyGreenPaint;
    Paint bodyRedPaint;
    int energyLevel = 0;

    int width;
    int height;
    int deltaX;
    int deltaY;
    int electrodeDelta;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Width of the terminal nub in pixels; it is also the nub's inset from the body's top and
        // bottom edges.
        electrodeDelta = Math.round(pxFromDp(context, 3));
        float strokeWidth = pxFromDp(context, 1);

        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(strokeWidth);
        redPaint.setColor(Color.RED);

        greenPaint = new Paint();
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(strokeWidth);
        greenPaint.setColor(Color.GREEN);

        bodyGreenPaint = new Paint();
        bodyGreenPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bodyGreenPaint.setStrokeWidth(strokeWidth);
        bodyGreenPaint.setColor(Color.GREEN);

        bodyRedPaint = new Paint();
        bodyRedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bodyRedPaint.setStrokeWidth(strokeWidth);
        bodyRedPaint.setColor(Color.RED);

        path = new Path();
    }

    /**
     * Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, then invalidates so onDraw runs with
     * the new level.
     */
    public void setEnergyLevel(int value){
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }

        energyLevel = value;

        invalidate();
    }

    public static float dpFromPx(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Multiplies by the display density, so 3 dp at density 2.0 gives 6 px.
     */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;


        float kWidth = 0.8f;
        float kHeight = 0.8f;

        int widthBody = Math.round(width * kWidth);
        int heightBody = Math.round(height * kHeight);

        // The body takes 80% of each side, and the leftover width minus the nub is split evenly.
        // For example, width 100 with a 6 px nub gives a body of 80 and deltaX = (100 - 80 - 6) /
        // 2 = 7.
        deltaX = (width - widthBody - electrodeDelta) / 2;
        deltaY = (height - heightBody) / 2;

        // The outline runs clockwise from the body's top-left corner and steps out to the left for
        // the nub, which spans x from deltaX to deltaX + electrodeDelta.
        path.reset();
        path.moveTo(deltaX + electrodeDelta, deltaY);
        path.lineTo(width - deltaX, deltaY);
        path.lineTo(width - deltaX, height - deltaY);
        path.lineTo(deltaX + electrodeDelta, height - deltaY);
        path.lineTo(deltaX + electrodeDelta, height - deltaY - electrodeDelta);
        path.lineTo(deltaX, height - deltaY - electrodeDelta);
        path.lineTo(deltaX, deltaY + electrodeDelta);
        path.lineTo(deltaX + electrodeDelta, deltaY + electrodeDelta);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 100 both the body and the nub are filled green, at 0 only a red outline is drawn, 1
        // to 15 use red, and anything above that uses green.
        if (energyLevel == 100) {
            int margin = deltaX;
            canvas.drawRect(margin + electrodeDelta, deltaY, width - deltaX, height - deltaY, bodyGreenPaint);
            canvas.drawRect(margin, deltaY + electrodeDelta, margin + electrodeDelta, height - deltaY - electrodeDelta, bodyGreenPaint);
        } else if (energyLevel == 0) {
            canvas.drawPath(path, redPaint);
        } else if (energyLevel <= 15) {
            canvas.drawPath(path, redPaint);
            // The fill is anchored at the right edge and grows leftward by the charge width.
            canvas.drawRect(width - deltaX - getChargeWidth(), deltaY, width - deltaX, height - deltaY, bodyRedPaint);
        } else {
            canvas.drawPath(path, greenPaint);
            canvas.drawRect(width - deltaX - getChargeWidth(), deltaY, width - deltaX, height - deltaY, bodyGreenPaint);
        }
    }

    /**
     * Takes the body width and scales it by the level, multiplying before the integer division. A
     * body of 100 - 7 - 7 - 6 = 80 at level 50 gives 40.
     */
    private int getChargeWidth() {
        return (width - deltaX - deltaX - electrodeDelta) * energyLevel / 100;
    }
}
