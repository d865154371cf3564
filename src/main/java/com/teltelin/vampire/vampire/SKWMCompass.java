/*
 * Draws a compass in a fixed 50 by 50 design space: a light-grey ring, a needle with a red head
 * and a grey tail, and a two-tone centre dot. Callers store a target frame and a canvas with the
 * two setters. scaleCanvasForCompass then aspect-fits the design into that frame by transforming
 * the canvas, and drawCompass paints in design units. Both methods do nothing unless both statics
 * are set. Every draw reuses the same static Paint, Path and RectF objects from CacheForCompass
 * instead of allocating new ones.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;

public class SKWMCompass {

    /**
     * Only AspectFit is requested by the shown code; resizingBehaviorApply returns early for
     * Stretch, before the switch.
     */
    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    /**
     * Target rectangle in canvas pixels; its only uses are as a null guard and as the aspect-fit
     * target.
     */
    private static RectF mFrame;
    private static Canvas mCanvasForCompass;

    public static void setFrame(RectF frame) {
        mFrame = frame;
    }

    public static void setCanvasForCompass(Canvas compassCanvas) {
        mCanvasForCompass = compassCanvas;
    }

    /**
     * Transforms the stored canvas so the next draw in design units lands inside mFrame. Example:
     * mFrame (0,0,200,100) gives ratios 4 and 2, fit scale 2, a 100x100 box centred at (100,50),
     * that is (50,0,150,100), then translate(50,0) and scale(2,2). The transform adds to any the
     * canvas already holds, so calling this twice without a restore compounds it.
     */
    public static void scaleCanvasForCompass() {
        if (mFrame == null) {
            return;
        }

        if (mCanvasForCompass == null) {
            return;
        }

        RectF resizedFrame = CacheForCompass.resizedFrame;
        resizingBehaviorApply(SKWMCompass.ResizingBehavior.AspectFit, CacheForCompass.originalFrame, mFrame, resizedFrame);
        mCanvasForCompass.translate(resizedFrame.left, resizedFrame.top);
        // The divisor 50 matches the side of CacheForCompass.originalFrame, so resizedFrame's size
        // becomes the scale factor.
        mCanvasForCompass.scale(resizedFrame.width() / 50, resizedFrame.height() / 50);
    }

    // declaration compass
    public static void drawCompass() {
        if (mFrame == null) {
            return;
        }

        if (mCanvasForCompass == null) {
            return;
        }

        // A rotation of 0 leaves the red head pointing toward negative y, that is up.
        drawCompass(mCanvasForCompass, 0f);
    }

    //// Compass Drawing
    public static void drawCompass(Canvas c, float rotation) {
        // The needle is rotated by -rotation degrees around the ring centre; since positive canvas
        // rotation is clockwise, rotation 90 turns the head to point left.
        Paint paint = CacheForCompass.paint;
        int red = Color.argb(255, 255, 26, 0);
        int lightGrey = Color.argb(255, 214, 214, 214);


        //// General Declarations
        c.drawColor(0, PorterDuff.Mode.CLEAR);

        c.save();
        {

            c.translate(0f, 0f);

            RectF ovalRect = CacheForCompass.frame2;
            ovalRect.set(0f, 0f, 50f, 50f);
            // Oval Drawing
            RectF ovalSmallerByPixelRect = CacheForCompass.ovalRect;
            // The inset is 4 at top-left and 3 at bottom-right, so the ring spans (4,4) to (47,47)
            // with its centre at (25.5,25.5).
            ovalSmallerByPixelRect.set(ovalRect.left + 4f, ovalRect.top + 4f, ovalRect.right - 3f, ovalRect.bottom - 3f);
            Path ovalPath = CacheForCompass.ovalPath;
            ovalPath.reset();
            ovalPath.addOval(ovalSmallerByPixelRect, Path.Direction.CW);

            // The shared paint keeps settings from the previous draw, so it is reset before each
            // shape is styled.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);

            c.save();
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                c.drawPath(ovalPath, paint);
            }
            c.restore();

            RectF arrowRect = CacheForCompass.arrow;
            arrowRect.set(-5.5f, -20.38f, 5.5f, 20.38f);
            // Arrow
            c.save();
            {
                // This resolves to (25.5, 25.375), putting the needle pivot at the ring centre.
                c.translate(ovalRect.left + ovalRect.width() * 0.51000f, ovalRect.top + ovalRect.height() * 0.50750f);
                c.rotate(-rotation);

                RectF polygonRect = CacheForCompass.polygonRect;
                polygonRect.set(-5.5f, -20.38f, 5.5f, 6.13f);
                Path polygonPath = CacheForCompass.polygonPath;
                polygonPath.reset();
                // With arrowRect left -5.5 and bottom 20.38, the red triangle runs from tip
                // (0,-20.37) to base corners (±4.76,-0.5), so the head sits just above the pivot.
                polygonPath.moveTo(arrowRect.left + 5.50000f, arrowRect.bottom - 40.75000f);
                polygonPath.lineTo(arrowRect.left + 10.26f, arrowRect.bottom - 20.88000f);
                polygonPath.lineTo(arrowRect.left + 0.74000f, arrowRect.bottom - 20.88000f);
                polygonPath.lineTo(arrowRect.left + 5.50000f, arrowRect.bottom - 40.75000f);
                polygonPath.close();

                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);

                paint.setColor(red);
                c.drawPath(polygonPath, paint);

                c.save();
                {
                    // The pivot moves to (0,6.8) and turns 180°, mirroring the grey triangle so
                    // its tip ends 20.38 below the pivot and its base lies at y 0.
                    c.translate(arrowRect.left + 5.50000f, arrowRect.bottom - 13.58000f);
                    c.rotate(-180);

                    RectF polygon2Rect = CacheForCompass.polygon2Rect;
                    polygon2Rect.set(-5.5f, -13.58f, 5.5f, 13.58f);
                    Path polygon2Path = CacheForCompass.polygon2Path;
                    polygon2Path.reset();
                    polygon2Path.moveTo(arrowRect.left + 5.50000f, arrowRect.bottom - 33.96000f);
                    polygon2Path.lineTo(arrowRect.left + 10.26f, arrowRect.bottom - 13.58000f);
                    polygon2Path.lineTo(arrowRect.left + 0.74000f, arrowRect.bottom - 13.58000f);
                    polygon2Path.lineTo(arrowRect.left + 5.50000f, arrowRect.bottom - 33.96000f);
                    polygon2Path.close();

                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);

                    paint.setColor(lightGrey);
                    c.drawPath(polygon2Path, paint);
                }
                c.restore();
            }
            c.restore();

            RectF ovalCenterRect = CacheForCompass.ovalCenterRect;
            // Each side works out to floor(43 × 0.51163 + 0.5) = 22, so the dot spans 22 to 29 and
            // is centred at 25.5.
            ovalCenterRect.set(ovalRect.left + (float) Math.floor((ovalRect.width() - 7f) * 0.51163f + 0.5f), ovalRect.top + (float) Math.floor((ovalRect.height() - 7f) * 0.51163f + 0.5f), ovalRect.left + (float) Math.floor((ovalRect.width() - 7f) * 0.51163f + 0.5f) + 7f, ovalRect.top + (float) Math.floor((ovalRect.height() - 7f) * 0.51163f + 0.5f) + 7f);
            Path ovalSmallerRectPath = CacheForCompass.ovalCenterPath;
            ovalSmallerRectPath.reset();
            ovalSmallerRectPath.addOval(ovalCenterRect, Path.Direction.CW);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.LTGRAY);
            c.drawPath(ovalSmallerRectPath, paint);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);

            c.save();
            {
                paint.setStyle(Paint.Style.STROKE);

                paint.setColor(Color.DKGRAY);
                // The same circle that was just filled light grey now gets a dark-grey outline.
                c.drawPath(ovalSmallerRectPath, paint);
            }
            c.restore();
        }
        c.restore();

    }

    /**
     * Holds preallocated drawing objects shared by every draw; each one is reset or set before
     * use, so no state carries between calls.
     */
    private static class CacheForCompass {

        private static Paint paint = new Paint();

        /**
         * Design bounds of the compass; the 50 here must match the literal 50s in the drawing and
         * scaling code.
         */
        private static RectF originalFrame = new RectF(0, 0, 50, 50);
        private static RectF resizedFrame = new RectF();
        private static RectF frame2 = new RectF();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();
        private static RectF arrow = new RectF();
        private static RectF polygonRect = new RectF();
        private static Path polygonPath = new Path();
        private static RectF polygon2Rect = new RectF();
        private static Path polygon2Path = new Path();
        private static RectF ovalCenterRect = new RectF();
        private static Path ovalCenterPath = new Path();
    }

    /**
     * Writes the placed rectangle into outRect. When the target matches rect or is null, rect is
     * copied; Stretch copies the target. Otherwise rect is scaled (AspectFit by the smaller ratio,
     * AspectFill by the larger, Center by 1) and centred on the target. Example with AspectFill:
     * rect 50x50 and target (0,0,200,100) give scale 4 and (0,-50,200,150).
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF outRect) {

        if (rect.equals(target) || target == null) {
            outRect.set(rect.left, rect.top, rect.right, rect.bottom);
            return;
        }


        if (behavior == SKWMCompass.ResizingBehavior.Stretch) {
            outRect.set(target.left, target.top, target.right, target.bottom);
            return;
        }


        float widthRatio = Math.abs(target.width() / rect.width());
        float heightRatio = Math.abs(target.height() / rect.height());

        float scaleRatio = 0f;

        switch (behavior) {
            case AspectFit:
                scaleRatio = Math.min(widthRatio, heightRatio);
                break;
            case AspectFill:
                scaleRatio = Math.max(widthRatio, heightRatio);
                break;
            case Stretch:
                break;
            case Center:
                scaleRatio = 1f;
                break;
        }


        float newWidth = Math.abs(rect.width() * scaleRatio);
        float newHeight = Math.abs(rect.height() * scaleRatio);


        outRect.set(
                target.centerX() - newWidth / 2,
                target.centerY() - newHeight / 2,
                target.centerX() + newWidth / 2,
                target.centerY() + newHeight / 2);

    }

}
