/*
 * Draws a row of scaleCount circles as a signal meter: setRSSILevel maps a signal value to how
 * many circles are lit and asks for a redraw, onSizeChanged sizes one slot per circle, and onDraw
 * paints the lit circles green and the rest gray.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RssiCircleView extends View {
    int scaleCount = 5;
    int rssiLevel = 0;
    int space = 6;
    int height, width,
            lineWidth,
            heightOffset = 10,
            heightDelta;

    int radius = 0;

    Paint grayPaint, greenPaint;

    public RssiCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        grayPaint = new Paint();
        grayPaint.setColor(Color.GRAY);

        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
    }

    /**
     * Thresholds are checked weakest first: -70 fails -90 and -78 but passes -60, so the level is
     * 2; -42 or above lights all five.
     */
    void setRSSILevel(int rssi) {
        if (rssi < -90) rssiLevel = 0;
        else if (rssi < -78) rssiLevel = 1;
        else if (rssi < -60) rssiLevel = 2;
        else if (rssi < -54) rssiLevel = 3;
        else if (rssi < -42) rssiLevel = 4;
        else rssiLevel = 5;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        Log.d("myLogs", "RSSI width: " + xNew + " Height: " + yNew);
        width = xNew;
        height = yNew;

        lineWidth = width / scaleCount;

        // The radius fits the smaller of slot width and view height, minus half the gap: width 500
        // and height 60 give lineWidth 100 and radius 27.
        if (lineWidth > height) {
            radius = height / 2 - space / 2;
        } else {
            radius = lineWidth / 2 - space / 2;
        }

        grayPaint.setStrokeWidth(lineWidth);
        greenPaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < scaleCount; i++) {
            canvas.drawCircle(i * lineWidth + lineWidth / 2, height / 2, radius, (i < rssiLevel) ? greenPaint : grayPaint);
        }

    }
}
