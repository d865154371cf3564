/*
 * Draws a mil-dot reticle and a red point placed in mil units through setPosX and setPosY. The
 * reticle is a cross with thick bars at its ends and four dots on each arm. onSizeChanged sizes
 * the reticle from the shorter side of the view, and both drawing methods depend on the centre and
 * mil spacing it computes.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VampireMilDot extends View{

    Paint paintPoint;

    int width;
    int height;
    float radius;
    float centerX;
    float centerY;
    Paint milPaint;
    /**
     * Half the thickness of the end bars, so each bar is 10 px wide.
     */
    int milRectHeight = 5;
    int padding = 15;
    float milRectWidth;
    float mil;
    float milRadius;
    /**
     * Offsets in mils from the centre; a positive posY moves the point down, since canvas y grows
     * downward.
     */
    float posX = 0;
    float posY = 0;

    public VampireMilDot(Context context, AttributeSet attrs) {
        super(context, attrs);

        milPaint = new Paint();
        milPaint.setColor(Color.WHITE);
        milPaint.setStrokeWidth(3);
        milPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        paintPoint = new Paint();
        paintPoint.setColor(Color.RED);
        paintPoint.setStrokeWidth(3);
        paintPoint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    void setPosX(float arg) {
        posX = arg;
        invalidate();
    }

    void setPosY(float arg) {
        posY = arg;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        width = w;
        height = h;
        centerX = (float) w / 2;
        centerY = (float) h / 2;

        if (w < h) {
            // The reticle fits the shorter side minus padding; e.g. a 400 x 300 view gives radius
            // 150 - 15 = 135.
            radius = (float) w / 2 - padding;
        } else {
            radius = (float) h / 2 - padding;
        }

        milRectWidth = 0.30f * radius;
        // The inner 70% of each arm holds five mil steps, so with radius 135 one mil is 18.9 px,
        // the dots are 3.78 px in radius, and the end bars cover the outer 40.5 px.
        mil = 0.70f * radius / 5;
        milRadius = mil * 0.20f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMilDot(milPaint, canvas);
        drawPoint(paintPoint, canvas);
    }

    void drawMilDot(Paint paint, Canvas canvas) {

        canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, paint);
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint);

        canvas.drawRect(centerX - milRectHeight, centerY - radius, centerX + milRectHeight, centerY - radius + milRectWidth, paint);
        canvas.drawRect(centerX - milRectHeight, centerY + radius - milRectWidth, centerX + milRectHeight, centerY + radius, paint);
        canvas.drawRect(centerX - radius, centerY - milRectHeight, centerX - radius + milRectWidth, centerY + milRectHeight, paint);
        canvas.drawRect(centerX + radius - milRectWidth, centerY - milRectHeight, centerX + radius, centerY + milRectHeight, paint);

        // Dots sit at 1 to 4 mils on each arm; the fifth step, at 0.7 * radius, is where the end
        // bar begins.
        for (int i = 1; i < 5; i++) {
            canvas.drawCircle(centerX + i * mil,centerY,milRadius, paint);
            canvas.drawCircle(centerX - i * mil,centerY,milRadius, paint);
            canvas.drawCircle(centerX, centerY + i * mil, milRadius, paint);
            canvas.drawCircle(centerX, centerY - i * mil, milRadius, paint);
        }
    }

    void drawPoint(Paint paint, Canvas canvas) {
        // E.g. posX 2 with mil 18.9 puts the point 37.8 px right of centre.
        canvas.drawCircle(centerX + posX * mil,centerY + posY * mil,milRadius,paint);
    }
}
