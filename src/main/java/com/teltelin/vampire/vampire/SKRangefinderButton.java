/*
 * Paints a round button into a target rectangle as stacked ovals: a gradient-filled outer disc, a
 * solid ring-coloured disc inset from it, a smaller gradient disc on top, and, when pressed, an
 * overlay across the whole button. The disabled flag selects a flat gradient and a different ring
 * colour. The rectangles, paths, paint and gradient holders live in one static cache and are
 * overwritten on every call, so calls share that state and one draw must finish before the next
 * begins.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class SKRangefinderButton
{
    /**
     * Each rectangle and path here is set or reset before use within a call, so none carries
     * meaning from one call to the next.
     */
    private static class CacheForRangefinderButton
    {
        private static Paint paint = new Paint();
        
        private static RectF button = new RectF();
        private static RectF ovalMainRect = new RectF();
        private static Path ovalMainPath = new Path();
        
        private static RectF ovalMainPathBounds = new RectF();
        private static PaintCodeLinearGradient ovalMainPathGradient = new PaintCodeLinearGradient();
        private static RectF ovalMidRect = new RectF();
        private static Path ovalMidPath = new Path();
        private static RectF ovalCenterRect = new RectF();
        private static Path ovalCenterPath = new Path();
        private static RectF ovalCenterPathBounds = new RectF();
        private static PaintCodeLinearGradient ovalCenterPathGradient = new PaintCodeLinearGradient();
        private static RectF ovalPressedRect = new RectF();
        private static Path ovalPressedPath = new Path();
    }
    
    public static void drawRangefinderButton(Canvas canvas, RectF targetFrame, boolean pressed, boolean viewDisabled)
    {
        // A 2 px margin comes off the frame: for a 94 by 94 frame, resizedWidth is 92, 92 ×
        // 0.97826 rounds to 90, and the button covers 2 to 92 on both axes.
        final float resizedWidth = targetFrame.width() - 2.0f;
        final float resizedHeight = targetFrame.height() - 2.0f;
        
        // Colors
        
        int disabledRingColor = PaintCodeColor.colorByApplyingShadow(Color.argb(255, 225, 237, 46), 0.7f);
        int enabledRingColor = Color.argb(255, 65, 65, 65);
        int backgroundGradientTop = Color.argb(255, 130, 130, 130);
        int backgroundGradientBottom = PaintCodeColor.colorByChangingValue(backgroundGradientTop, 0.4f);
        int buttonPressedState = PaintCodeColor.colorByChangingAlpha(backgroundGradientBottom, 102);
        
        // Gradients
        
        PaintCodeGradient backgroundGradient = new PaintCodeGradient(new int[] { backgroundGradientBottom, backgroundGradientBottom }, null);
        
        if (!viewDisabled)
        {
            backgroundGradient = new PaintCodeGradient(new int[] { backgroundGradientTop, backgroundGradientBottom }, null);
        }
        
        int extrasolidGreenGradientTop = enabledRingColor;
        
        if (viewDisabled)
        {
            extrasolidGreenGradientTop = disabledRingColor;
        }
        
        // Rectangles & Ovals
        
        RectF      button = CacheForRangefinderButton.button;
        RectF ovalMainRect = CacheForRangefinderButton.ovalMainRect;
        RectF  ovalMidRect = CacheForRangefinderButton.ovalMidRect;
        RectF ovalCenterRect = CacheForRangefinderButton.ovalCenterRect;
        RectF ovalPressedRect = CacheForRangefinderButton.ovalPressedRect;
        
        Path ovalMainPath = CacheForRangefinderButton.ovalMainPath;
        Path ovalMidPath = CacheForRangefinderButton.ovalMidPath;
        Path ovalCenterPath = CacheForRangefinderButton.ovalCenterPath;
        Path ovalPressedPath = CacheForRangefinderButton.ovalPressedPath;
        
        button.set(targetFrame.left + 2.0f, targetFrame.top + 2.0f, targetFrame.left + 2.0f + (float) Math.floor(resizedWidth * 0.97826f + 0.5f), targetFrame.top + 2.0f + (float) Math.floor(resizedHeight * 0.97826f + 0.5f));
        ovalMainRect.set(button.left, button.top, button.left + (float) Math.floor(button.width() + 0.5f), button.top + (float) Math.floor(button.height() + 0.5f));
        ovalMainPath.reset();
        ovalMainPath.addOval(ovalMainRect, Path.Direction.CW);
        {
            Paint paint = CacheForRangefinderButton.paint;
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			RectF ovalMainPathBounds = CacheForRangefinderButton.ovalMainPathBounds;
            // The shader runs vertically from the oval's top bound to its bottom bound at its left
            // x.
            ovalMainPath.computeBounds(ovalMainPathBounds, true);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(CacheForRangefinderButton.ovalMainPathGradient.get(backgroundGradient, ovalMainPathBounds.left, ovalMainPathBounds.top, ovalMainPathBounds.left, ovalMainPathBounds.bottom));
            canvas.drawPath(ovalMainPath, paint);
        }

        // The inset ovals use rounded fractions of the button size; in the 90 px example this disc
        // spans 7 to 87.
        ovalMidRect.set(button.left + (float) Math.floor(button.width() * 0.05556f + 0.5f), button.top + (float) Math.floor(button.height() * 0.05556f + 0.5f),
                                      button.left + (float) Math.floor(button.width() * 0.94444f + 0.5f), button.top + (float) Math.floor(button.height() * 0.94444f + 0.5f));
        ovalMidPath.reset();
        ovalMidPath.addOval(ovalMidRect, Path.Direction.CW);
        {
            Paint paint = CacheForRangefinderButton.paint;
            // reset clears the shader set by the previous block or call; a shader takes precedence
            // over the plain colour, so without the reset this disc would still be painted with
            // the gradient.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(extrasolidGreenGradientTop);
            canvas.drawPath(ovalMidPath, paint);
        }
        
        // In the 90 px example the centre disc spans 24 to 70, so a ring about 17 px wide of the
        // disc below stays visible around it.
        ovalCenterRect.set(button.left + (float) Math.floor(button.width() * 0.24444f + 0.5f), button.top + (float) Math.floor(button.height() * 0.24444f + 0.5f),
                                        button.left + (float) Math.floor(button.width() * 0.75556f + 0.5f), button.top + (float) Math.floor(button.height() * 0.75556f + 0.5f));
        ovalCenterPath.reset();
        ovalCenterPath.addOval(ovalCenterRect, Path.Direction.CW);
        {
            Paint paint = CacheForRangefinderButton.paint;
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			RectF ovalCenterPathBounds = CacheForRangefinderButton.ovalCenterPathBounds;
            ovalCenterPath.computeBounds(ovalCenterPathBounds, true);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(CacheForRangefinderButton.ovalCenterPathGradient.get(backgroundGradient, ovalCenterPathBounds.left, ovalCenterPathBounds.top, ovalCenterPathBounds.left, ovalCenterPathBounds.bottom));
            canvas.drawPath(ovalCenterPath, paint);
        }
        
        // The pressed overlay repeats the main oval's bounds and is drawn last, covering the whole
        // button with buttonPressedState.
        if (pressed)
        {
            ovalPressedRect.set(button.left, button.top, button.left + (float) Math.floor(button.width() + 0.5f), button.top + (float) Math.floor(button.height() + 0.5f));
            ovalPressedPath.reset();
            ovalPressedPath.addOval(ovalPressedRect, Path.Direction.CW);
            {
                Paint paint = CacheForRangefinderButton.paint;
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(buttonPressedState);
                canvas.drawPath(ovalPressedPath, paint);
            }
        }
    }
}
