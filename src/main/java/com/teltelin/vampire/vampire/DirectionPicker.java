/*
 * Custom view that draws a compass dial with an arrow the user turns by touch. Whenever the view
 * size changes, onSizeChanged redraws two bitmaps to fit it: the dial with its ticks, degree
 * labels and N/E/S/W letters, and a triangular arrow. onDraw first writes the numeric angle,
 * without rotation, at the centre. It then rotates the canvas by viewRotationAngle, draws the dial
 * and rotates further by angle to draw the arrow. A touch sets angle to the finger's bearing
 * around the centre minus viewRotationAngle, so the arrow follows the finger however the dial is
 * turned. Each setter and each touch calls postInvalidate to redraw.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DirectionPicker extends View {
    private Paint paint, arrowPaint;
    private Bitmap arrow;
    private Bitmap backgroud;
    /**
     * Arrow direction in degrees, measured relative to the dial. It is not normalized, because
     * subtracting viewRotationAngle in onTouchEvent can push it outside 0..360.
     */
    private float angle = 0f;
    private static final int ARROW_ALPHA = 180;
    Rect bounds;
    /**
     * Stroke widths in pixels for the major ticks (3dp) and minor ticks (1dp).
     */
    float scaleSizeBig, scaleSizeSmall;
    private int width, height;
    /**
     * Rotation applied to the dial and the arrow together. The numeric readout is drawn before it
     * and stays upright.
     */
    private float viewRotationAngle = 0;

    public float getViewRotationAngle() {
        return viewRotationAngle;
    }

    public void setViewRotationAngle(float viewRotationAngle) {
        this.viewRotationAngle = viewRotationAngle;
        postInvalidate();
    }

    public DirectionPicker(Context context, AttributeSet attributes) {
        super(context, attributes);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The text size is given in sp, so it follows the user's font scale setting.
        paint.setTextSize(pxFromSp(14, context));
        paint.setStrokeWidth(pxFromDp(.5f, context));
        paint.setColor(Color.WHITE);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.RED);
        // ARROW_ALPHA is an alpha of 180 out of 255, leaving the arrow partly transparent.
        arrowPaint.setAlpha(ARROW_ALPHA);

        bounds = new Rect();

        scaleSizeBig = pxFromDp(3, context);
        scaleSizeSmall = pxFromDp(1, context);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        postInvalidate();
    }

    public float getAngle() {
        return this.angle;
    }

    public static float pxFromSp(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float pxFromDp(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void initArrow(Context context) {
        int arrowWidth = (int) pxFromDp(15, context);
        // With integer halving, the arrow is as tall as the gap from the tick ring (0.12h) to the
        // centre. For h = 400 that is 200 - 48 = 152, so when drawn at y = 48 its tip lands on y =
        // 200, the centre.
        int arrowHeight = Math.round((height / 2) - (height * 0.12f));

        arrow = Bitmap.createBitmap(getResources().getDisplayMetrics(), arrowWidth, arrowHeight, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The triangle points down: its apex is at the bottom middle and its base runs along the
        // top edge. Drawn from the tick ring, the base sits outward and the tip at the centre.
        path.moveTo((arrow.getWidth()/2), arrow.getHeight());
        path.lineTo(0, 0);
        path.lineTo(arrow.getWidth(), 0);
        path.close();

        Canvas triangleCanvas = new Canvas(arrow);
        triangleCanvas.drawPath(path, arrowPaint);
    }

    /**
     * Both bitmaps depend on the view size, so they are rebuilt here. onDraw relies on them
     * existing, which is only true after this method has run.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        initScale();
        initArrow(getContext());
    }

    private void initScale() {
        backgroud = Bitmap.createBitmap(getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas scaleCanvas = new Canvas(backgroud);

        String north  = getResources().getString(R.string.wind_direction_n);
        String east   = getResources().getString(R.string.wind_direction_e);
        String south  = getResources().getString(R.string.wind_direction_s);
        String west   = getResources().getString(R.string.wind_direction_w);
        String[] compassLetters = {north, east, south, west};
        // 36 steps of 10 degrees: every third step (each 30 degrees) gets a thick tick and a
        // degree label, every ninth step (0, 90, 180, 270) a compass letter; labelPos walks the
        // four entries of compassLetters in that order.
        for (int betta = 0, labelPos = 0; betta < 36; betta++) {
            if (betta % 3 == 0) {
                paint.setStrokeWidth(scaleSizeBig);
                // Each tick spans 0.12h to 0.15h at the top centre. The rotation at the end of the
                // step moves the next tick around the centre.
                scaleCanvas.drawLine((width / 2), (height * (0.12f)), (width / 2), (height * (0.15f)), paint);
                String labelText = String.valueOf(betta * 10);
                paint.getTextBounds(labelText, 0, labelText.length(), bounds);
                // The label is centred horizontally on the tick and vertically around 0.08h, with
                // a degree sign appended. For example, step 3 gives "30°".
                scaleCanvas.drawText(labelText + (char) 0x00B0, (float) (width / 2 - bounds.width() / 2), (height * 0.08f + (bounds.height() / 2)), paint);
            } else {
                paint.setStrokeWidth(scaleSizeSmall);
                scaleCanvas.drawLine((width / 2), (height * (0.12f)), (width / 2), (height * (0.15f)), paint);
            }

            if (betta % 9 == 0) {
                String letter = compassLetters[labelPos];
                paint.getTextBounds(letter, 0, letter.length(), bounds);
                // The letter is placed just inside the ring, with its baseline one text height
                // below 0.17h.
                scaleCanvas.drawText(letter, (float) (width / 2 - bounds.width() / 2), (height * 0.17f + (bounds.height())), paint);
                labelPos++;
            }
            // Rotations on this canvas add up, so 36 steps of 10 degrees cover one full turn.
            scaleCanvas.rotate(10, (width / 2), (height / 2));
        }
    }

    private void drawArrow(Canvas canvas) {
        // Rotates by angle around the centre on top of the dial rotation, then undoes it, leaving
        // the canvas as onDraw set it.
        canvas.rotate(angle, width / 2, height / 2);
        canvas.drawBitmap(arrow, (width / 2 - arrow.getWidth() / 2), height * (0.12f), paint);
        canvas.rotate(-angle, width / 2, height / 2);
    }

    private void drawText(Canvas canvas) {
        // Brings the shown value into 0..359 by wrapping once in either direction. For example,
        // -30 shows as 330, 365 as 5, and 359.7, which would round to 360, shows as 0.
        float angleToDraw = angle;
        if ( angleToDraw < 0 ) angleToDraw = angleToDraw + 360;
        if ( angleToDraw > 360 ) angleToDraw = angleToDraw - 360;
        if ( angleToDraw > 359.5 ) angleToDraw = 0;
        String text = String.valueOf(Math.round(angleToDraw)) + (char) 0x00B0;
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The text is centred on the middle of the view using the measured bounds of the string.
        canvas.drawText(text, (width / 2 - bounds.width() / 2), (height / 2 + bounds.height() / 2), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The readout is drawn before any rotation, so it stays upright whatever viewRotationAngle
        // and angle are.
        drawText(canvas);
        canvas.rotate(viewRotationAngle, width / 2, height / 2);
        canvas.drawBitmap(backgroud, 0, 0, paint);
        drawArrow(canvas);
    }

    /**
     * Bearing of the first point seen from the second, measured clockwise from straight up: a
     * point directly above the centre gives 0, one to the right gives 90.
     */
    private float getPointsAngle(Point outerPoint, Point centerPoint) {
        // Screen y grows downward. A point directly above has dx = 0 and dy < 0, so atan2 gives
        // 180, and negating and adding 180 gives 0. A point below gives atan2 = 0, hence 180.
        return -(float) Math.toDegrees(Math.atan2((outerPoint.x - centerPoint.x), (outerPoint.y - centerPoint.y)))+180;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point goes in as outerPoint and the view centre as centerPoint, so the bearing
        // is that of the touch point about the centre, less viewRotationAngle. Every touch event,
        // moves included, is consumed and updates the angle.
        angle = getPointsAngle(new Point((int) event.getX(), (int) event.getY()), new Point(width / 2, +height / 2)) - viewRotationAngle;
        postInvalidate();
        return true;
    }
}
