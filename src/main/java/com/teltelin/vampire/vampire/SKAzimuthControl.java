/*
 * Paints a compass-style azimuth dial onto a given canvas in one static call. It draws, in order,
 * a dark background, a white ring, an optional north cap and pointer rotated by north, a course
 * cap and pointer rotated by courseNorth, five short arcs at the top lit by how far deviation is
 * from zero, the rounded deviation as centered text, and textWind laid along an arc. Rects, paths
 * and paints come from static caches that every call reuses, so all calls share the same drawing
 * objects. Each drawing block saves the canvas and restores it before the next, so each transform
 * applies only inside its own block.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Stack;

public class SKAzimuthControl
{
    /**
     * Holds one static instance of each drawing object so that repeated draws allocate no new
     * Paint, Path or RectF; drawAzimuthControl resets or sets each one before use, because
     * leftover state from the last call would otherwise carry over.
     */
    private static class CacheForAzimuthControl
    {
        private static Paint paint = new Paint();
        private static RectF frame  = new RectF();
        private static RectF ovalRect = new RectF();
		private static Path ovalPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF indicatorOval = new RectF();
		private static RectF centerRect = new RectF();
		private static Path centerPath = new Path();
		private static RectF right1Rect = new RectF();
		private static Path right1Path = new Path();
		private static RectF right2Rect = new RectF();
		private static Path right2Path = new Path();
		private static RectF left1Rect = new RectF();
		private static Path left1Path = new Path();
		private static RectF left2Rect = new RectF();
		private static Path left2Path = new Path();
		private static RectF textRect = new RectF();
		private static RectF textWindRect = new RectF();
		private static Path textWindPath = new Path();
		private static TextPaint textTextPaint = new TextPaint();
		private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
    }//CacheForAzimuthControl

    /**
     * Shape coordinates use units in which the dial is 220 across, scaled by bounds.width() / 220.
     * Margins, stroke and text scale with the display width over 1080, so 40f * width / 1080 is 40
     * pixels on a 1080-wide screen.
     */
    public static void drawAzimuthControl(Canvas canvas, Context context, float courseNorth, float north, float deviation
            , boolean drawNorth, RectF bounds, String textWind)
    {
        // Fills the whole clip area, not just bounds, so anything drawn there before is covered.
        canvas.drawColor(Color.parseColor("#2e2e2e"));

		Stack<Matrix> stack = new Stack<>();
		stack.push(new Matrix());


        Paint paint = CacheForAzimuthControl.paint;
        int colorCap1 = Color.argb(255, 160, 155, 155);
        int colorCapLeft1 = Color.argb(255, 255, 105, 105);
        int colorCapRight1 = Color.argb(255, 82, 204, 98);
        int colorCapLeft2 = Color.argb(255, 205, 126, 1);
        int colorCapRight2 = Color.argb(255, 193, 204, 82);
        int colorCapMile = Color.argb(255, 82, 107, 204);
        int colorCapText = Color.argb(255, 224, 224, 224);
        int colorCapNorth = Color.argb(255, 255, 255, 255);
        // Each arc lights for one band of deviation and stays gray (colorCap1) otherwise: center
        // for -1..1, right 1 for 2..5, right 2 above 5, left 1 for -5..-2 and left 2 below -5.
        // Values between bands, such as 1.5 or -1.5, light no arc; deviation 3 lights right 1 in
        // colorCapRight2, and 7 lights right 2 in colorCapLeft1.
        int colorCapLeft1New = ((deviation >= -5) && (deviation <= -2)) ? colorCapRight2 : colorCap1;
        // The ring stroke is one thirtieth of the dial width, e.g. 12 pixels for bounds 360 wide.
        float ringStrokeWidth = bounds.width() / 30;
        int colorCapRight2New = deviation > 5 ? colorCapLeft1 : colorCap1;
        // Math.round on a float rounds halves upward, so -2.5 shows as -2° and 2.5 as 3°.
        String stringCourseDeviation = Math.round(deviation) + "°";
        // Converts dial units to pixels: bounds 440 wide gives 2, so a cap placed 94.9 units above
        // center lands about 190 pixels up.
        float coefForPixels = bounds.width() / 220;
        int colorCapLeft2New = deviation < -5 ? colorCapLeft1 : colorCap1;
        int colorCapCenterNew = ((deviation >= -1) && (deviation <= 1)) ? colorCapRight1 : colorCap1;
        int colorCapRight1New = ((deviation >= 2) && (deviation <= 5)) ? colorCapRight2 : colorCap1;
        // The center comes from the width and height of bounds alone, without its left and top
        // offsets.
        PointF pointCenter = new PointF(bounds.width() / 2, bounds.height() / 2);
		RectF frame = CacheForAzimuthControl.frame;
		frame.set(bounds.left, bounds.top, bounds.left + bounds.width(), bounds.top + bounds.height());
		// Screen width in pixels, not the bounds width, drives the ring inset, arc stroke, text
		// band and text size below.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		RectF rect = CacheForAzimuthControl.ovalRect;
        // The ring is inset by 40 px on each side at 1080 wide; on a 720-wide screen the inset is
        // about 26.7 px.
        rect.set(frame.left + 40f * width / 1080, frame.top + 40f * width / 1080,
                frame.right - 40f * width / 1080, frame.bottom - 40f * width / 1080);


		Path ovalPath = CacheForAzimuthControl.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(rect, Path.Direction.CW);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorCapNorth);

        canvas.drawPath(ovalPath, paint);


        canvas.restore();



        // The canvas moves to the center, rotates by north and scales to dial units, so everything
        // in this block turns with north around the dial center.
        if(drawNorth)
        {
            canvas.save();
            canvas.translate(pointCenter.x, pointCenter.y);
			stack.peek().postTranslate(pointCenter.x, pointCenter.y);

            canvas.rotate(north);
			stack.peek().postRotate(north);
            canvas.scale(coefForPixels, coefForPixels);
			stack.peek().postScale(coefForPixels, coefForPixels);


            canvas.save();
            // Places the cap 94.9 units above center, on the ring at twelve o'clock before the
            // north rotation, and flips it by 180 degrees.
            canvas.translate(0.5f, -94.9f);
			stack.peek().postTranslate(0.5f, -94.9f);
            float degrees = -180f;
            canvas.rotate(degrees);
            stack.peek().postRotate(degrees);

			RectF northCapRect = CacheForAzimuthControl.bezier3Rect;
			northCapRect.set(-24.5f, -12.9f, 24.5f, 10.1f);

            Path northCapPath = CacheForAzimuthControl.bezier3Path;
            // The path is cached across calls, so without the reset each call would append another
            // copy of the outline.
            northCapPath.reset();
            northCapPath.moveTo(0.0f, -12.83f);
            northCapPath.cubicTo(0.0f, -12.83f, -20.26f, -13.91f, -22.29f, -7.45f);
            northCapPath.cubicTo(-24.32f, -0.98f, -24.82f, 5.3f, -24.32f, 8.89f);
            northCapPath.cubicTo(-23.81f, 12.48f, -12.16f, 6.92f, 0.0f, 6.92f);
            northCapPath.cubicTo(12.16f, 6.92f, 23.81f, 12.48f, 24.32f, 8.89f);
            northCapPath.cubicTo(24.82f, 5.3f, 24.32f, -0.98f, 22.29f, -7.45f);
            northCapPath.cubicTo(20.26f, -13.91f, 0.0f, -12.83f, 0.0f, -12.83f);
            northCapPath.close();


            // The cap is filled first and outlined in white afterwards, so the 1-unit stroke stays
            // visible over the fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorCapMile);

            canvas.drawPath(northCapPath, paint);


            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1f);
            paint.setStrokeMiter(10f);

            canvas.save();

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);

            canvas.drawPath(northCapPath, paint);


            canvas.restore();


            // Drops the cap's offset and flip, leaving only the center, north rotation and scale
            // for the pointer.
            canvas.restore();


			RectF rect2 = CacheForAzimuthControl.bezier4Rect;
            rect2.set(-6.46f, -96.77f, 7.83f, -86.77f);


			// A small triangle with its base at y -96.77 and its tip at -86.77, pointing inward
			// toward the center from the top of the ring.
			Path ovalPath1 = CacheForAzimuthControl.bezier4Path;
            ovalPath1.reset();
            ovalPath1.moveTo(-6.46f, -96.77f);
            ovalPath1.lineTo(7.83f, -96.77f);
            ovalPath1.lineTo(0.68f, -86.77f);
            ovalPath1.lineTo(-6.46f, -96.77f);
            ovalPath1.close();


            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            canvas.drawPath(ovalPath1, paint);


            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1f);
            paint.setStrokeMiter(10f);

            canvas.save();

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);

            canvas.drawPath(ovalPath1, paint);


            canvas.restore();


            // Undoes the center move, rotation and scale from the start of this block, so the
            // course cap starts from the untouched canvas.
            canvas.restore();


        }
        // The course cap and pointer repeat the north geometry with courseNorth as the angle and
        // colorCapLeft2 as fill; they are drawn after north, so they cover the north cap where the
        // two overlap.
        canvas.save();
        canvas.translate(pointCenter.x, pointCenter.y);
		stack.peek().postTranslate(pointCenter.x, pointCenter.y);

        canvas.rotate(courseNorth);
		stack.peek().postRotate(courseNorth);

        canvas.scale(coefForPixels, coefForPixels);
		stack.peek().postScale(coefForPixels, coefForPixels);

        //Save object
        canvas.save();
        canvas.translate(0.5f, -94.9f);
		stack.peek().postTranslate(0.5f, -94.9f);

        float degrees = -180f;
        canvas.rotate(degrees);
        stack.peek().postRotate(degrees);

		RectF courseCapRect = CacheForAzimuthControl.bezierRect;
		courseCapRect.set(-24.5f, -12.9f, 24.5f, 10.1f);

		Path courseCapPath = CacheForAzimuthControl.bezierPath;
        courseCapPath.reset();
        courseCapPath.moveTo(0.0f, -12.83f);
        courseCapPath.cubicTo(0.0f, -12.83f, -20.26f, -13.91f, -22.29f, -7.45f);
        courseCapPath.cubicTo(-24.32f, -0.98f, -24.82f, 5.3f, -24.32f, 8.89f);
        courseCapPath.cubicTo(-23.81f, 12.48f, -12.16f, 6.92f, 0.0f, 6.92f);
        courseCapPath.cubicTo(12.16f, 6.92f, 23.81f, 12.48f, 24.32f, 8.89f);
        courseCapPath.cubicTo(24.82f, 5.3f, 24.32f, -0.98f, 22.29f, -7.45f);
        courseCapPath.cubicTo(20.26f, -13.91f, 0.0f, -12.83f, 0.0f, -12.83f);
        courseCapPath.close();


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorCapLeft2);

        canvas.drawPath(courseCapPath, paint);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        canvas.drawPath(courseCapPath, paint);


        canvas.restore();


        canvas.restore();


		RectF rect3 = CacheForAzimuthControl.bezier2Rect;
        rect3.set(-6.46f, -96.78f, 7.83f, -86.78f);


		Path ovalPath2 = CacheForAzimuthControl.bezier2Path;
        ovalPath2.reset();
        ovalPath2.moveTo(-6.46f, -96.78f);
        ovalPath2.lineTo(7.83f, -96.78f);
        ovalPath2.lineTo(0.68f, -86.78f);
        ovalPath2.lineTo(-6.46f, -96.78f);
        ovalPath2.close();


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawPath(ovalPath2, paint);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        canvas.drawPath(ovalPath2, paint);


        canvas.restore();


        canvas.restore();


        //oval
		RectF indicatorOval = CacheForAzimuthControl.indicatorOval;
        // The indicator arcs follow an oval inset 90 px left and right, 100 px at the top and 20
        // px at the bottom (at 1080 wide), so its vertical center sits 40 px below the ring's.
        indicatorOval.set(frame.left + 90f * width / 1080, frame.top + 100f * width / 1080,
                frame.right - 90f * width / 1080, frame.bottom - 20f * width / 1080);

		RectF rect4 = CacheForAzimuthControl.centerRect;
        // Width and height are rounded to whole pixels with floor(x + 0.5); e.g. a width of 199.6
        // becomes 200.
        rect4.set(indicatorOval.left, indicatorOval.top, indicatorOval.left + (float)Math.floor(indicatorOval.width() + 0.5f), indicatorOval.top + (float)Math.floor(indicatorOval.height() + 0.5f));

        // Angles are degrees clockwise from three o'clock, so -97 with a 14-degree sweep spans -97
        // to -83, centered on -90, straight up.
        float startAngle = -97f;

		Path ovalPath3 = CacheForAzimuthControl.centerPath;
        ovalPath3.reset();
        ovalPath3.addArc(rect4, startAngle, 14f);

        // stroke width of the deviation indicator arcs
        float arcStrokeWidth = width * 10f / 1080;

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorCapCenterNew);

        canvas.drawPath(ovalPath3, paint);


        canvas.restore();


//        right 1
		RectF rect44 = CacheForAzimuthControl.right1Rect;
		rect44.set(indicatorOval.left, indicatorOval.top, indicatorOval.left + (float)Math.floor(indicatorOval.width() + 0.5f), indicatorOval.top + (float)Math.floor(indicatorOval.height() + 0.5f));

        // Right 1 spans -80 to -65, just clockwise of the center arc with a 3-degree gap.
        float startAngle2 = -80f;

		Path ovalPath31 = CacheForAzimuthControl.right1Path;
        ovalPath31.reset();

        ovalPath31.addArc(rect44, startAngle2, 15f);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorCapRight1New);

        canvas.drawPath(ovalPath31, paint);


        canvas.restore();


//        Right 2
		RectF rect441 = CacheForAzimuthControl.right2Rect;
		rect441.set(indicatorOval.left, indicatorOval.top, indicatorOval.left + (float)Math.floor(indicatorOval.width() + 0.5f), indicatorOval.top + (float)Math.floor(indicatorOval.height() + 0.5f));

        // Right 2 spans -62 to -47, again 3 degrees past right 1.
        float right2StartAngle = -62f;
		Path right2Path = CacheForAzimuthControl.right2Path;
        right2Path.reset();

        right2Path.addArc(rect441, right2StartAngle, 15f);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorCapRight2New);

        canvas.drawPath(right2Path, paint);


        canvas.restore();

//        Left 1
		RectF rect441w = CacheForAzimuthControl.left1Rect;
		rect441w.set(indicatorOval.left, indicatorOval.top, indicatorOval.left + (float)Math.floor(indicatorOval.width() + 0.5f), indicatorOval.top + (float)Math.floor(indicatorOval.height() + 0.5f));

        // Left 1 spans -115 to -100, ending 3 degrees before the center arc begins at -97.
        float left1StartAngle = -115f;
		Path left1Path = CacheForAzimuthControl.left1Path;
        left1Path.reset();

        left1Path.addArc(rect441w, left1StartAngle, 15f);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorCapLeft1New);

        canvas.drawPath(left1Path, paint);


        canvas.restore();


        //Left 2
		RectF rect441ww = CacheForAzimuthControl.left2Rect;
		rect441ww.set(indicatorOval.left, indicatorOval.top, indicatorOval.left + (float)Math.floor(indicatorOval.width() + 0.5f), indicatorOval.top + (float)Math.floor(indicatorOval.height() + 0.5f));

        // Left 2 spans -133 to -118, 3 degrees counterclockwise of left 1, which mirrors the right
        // side around -90.
        float left2StartAngle = -133f;
		Path left2Path = CacheForAzimuthControl.left2Path;
        left2Path.reset();

        left2Path.addArc(rect441ww, left2StartAngle, 15f);


        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStrokeMiter(10f);

        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorCapLeft2New);

        canvas.drawPath(left2Path, paint);


        canvas.restore();





        //text
		RectF textRect = CacheForAzimuthControl.textRect;
        // The text band is 50 px tall, starts 120 px below the dial top (at 1080 wide) and spans
        // the full dial width.
        textRect.set(frame.left, frame.top + 120f * width / 1080, frame.right, frame.top + 170f * width / 1080);

		TextPaint textPaint = CacheForAzimuthControl.textTextPaint;
        textPaint.reset();
        textPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(colorCapText);
        // A null family name with NORMAL gives the default typeface in regular style.
        Typeface typeface = Typeface.create((String)null, Typeface.NORMAL);
        textPaint.setTypeface(typeface);
        // The text is 45 px at 1080 wide; the same paint is reused for textWind below, so both
        // texts share size and color.
        textPaint.setTextSize(45f * width / 1080);

        final PaintCodeStaticLayout layout = CacheForAzimuthControl.textStaticLayout;
        // The layout is as wide as the band and centers the deviation text horizontally in it.
        StaticLayout textStaticLayout = layout.get((int)textRect.width(), Layout.Alignment.ALIGN_CENTER,  stringCourseDeviation, textPaint);

        canvas.save();
        canvas.clipRect(textRect);
        // Centers the layout vertically in the band: a band of 50 and a layout of 40 give 5, while
        // a layout of 60 gives -5, so the text starts above the band and the clip trims it.
        float y = (textRect.height() - textStaticLayout.getHeight()) / 2;
        canvas.translate(textRect.left, textRect.top + y);
        textStaticLayout.draw(canvas);
        canvas.restore();


		RectF textWindRect = CacheForAzimuthControl.textWindRect;
        // This uses the same oval as the indicator arcs except for a 100 px bottom inset, so the
        // wind arc runs higher than the lower edge of that oval.
        textWindRect.set(frame.left + 90f * width / 1080, frame.top + 100f * width / 1080,
                frame.right - 90f * width / 1080, frame.bottom - 100f * width / 1080);

		Path textWindPath = CacheForAzimuthControl.textWindPath;
        textWindPath.reset();
        // The start angle moves 2 degrees per character beyond 9, and the -70 sweep runs
        // counterclockwise across the bottom; a 12-character string starts at 121 and ends at 51,
        // from lower left to lower right.
        textWindPath.addArc(textWindRect, 115f + (textWind.length() - 9) * 2f, -70f);

        // Zero offsets start the text at the arc's first point, with the path as its baseline.
        canvas.drawTextOnPath(textWind, textWindPath, 0, 0, textPaint);
    }
}
