/*
 * Draws the parts of a sighting display with static helpers, each painting one image onto a Canvas
 * it is given: a circular reticle with tick scales, a small red-on-white target dot, horizontal
 * and vertical ruler strips with labelled ticks, grey shaded backgrounds for those strips, and red
 * triangular pointers. Each method returns at once on a null canvas. Otherwise it sizes every mark
 * from the canvas dimensions, so the same code scales to any bitmap size. The methods share no
 * state and create their own paints and paths on each call, so they can be called in any order.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SKHorus
{
    /**
     * Gap between the canvas edge and the reticle, as a percentage of canvas width; drawSight
     * multiplies it by 0.01, so 4.0 on a 1000 px canvas gives a 40 px inset.
     */
    public static final float SIGHT_PADDING_PERCENT_OF_WIDTH = 4.0f;
    
    /**
     * Draws the reticle: a thick outer circle, crosshair axes, four thick bars reaching in from
     * the axis ends, four horizontal lines stacked below the centre, and tick scales along both
     * axes and each stacked line. Only the canvas width is read, and every vertical coordinate
     * also derives from it, so the figure is laid out in a width-by-width square from the
     * top-left.
     */
    public static void drawSight(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        canvas.drawColor(Color.TRANSPARENT);
        // With width 1000 the values are: inset 40, center 500, r 460, smallLength about 164.3
        // (two and a half drawSteps), longDash 50, mediumDash 25, penWidth 4, thick bars 28,
        // drawStep about 65.7 and drawStep2 about 32.9.
        float width = canvas.getWidth();
        float inset = SIGHT_PADDING_PERCENT_OF_WIDTH * 0.01f * width;
        float center = width / 2.0f;
        float r = center - inset;
        float smallLength = r * 0.35714287f;

        float longDash = width / 20.0f;
        float mediumDash = longDash / 2.0f;
        float penWidth = width / 250.0f;
        float thickBarStrokeWidth = penWidth * 7.0f;
        // drawStep splits the circle's diameter into 14 equal parts, and every line and tick below
        // sits at a whole or half multiple of it, so the scales stop four steps either side of
        // centre, inside the circle.
        float drawStep = 2.0f * r / 14.0f;

        float drawStep2 = drawStep / 2.0f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The outline uses three times the base pen; half the stroke falls outside r (466 of 500
        // at width 1000), so the 4% inset keeps it on the canvas.
        paint.setStrokeWidth(penWidth * 3.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        // outer circle
        
        canvas.drawCircle(center, center, r, paint);
        
        // axes

        paint.setStrokeWidth(penWidth);
        {
            // Both axes run from inset to width - inset, which is the circle's full diameter
            // through its centre.
            Path path = new Path();
            path.moveTo(inset, center);
            path.lineTo(width - inset, center);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(center, inset);
            path.lineTo(center, width - inset);
            canvas.drawPath(path, paint);
        }

        // four horizontal lines

        {
            Path path = new Path();
            // Line k (1 to 4) lies k drawSteps below centre and reaches k drawSteps each side; at
            // width 1000 the fourth line sits at y ≈ 762.9 from x ≈ 237.1 to 762.9.
            path.moveTo(center - drawStep, center + 1.0f * drawStep);
            path.lineTo(center + drawStep, center + 1.0f * drawStep);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(center - 2.0f * drawStep, center + 2.0f * drawStep);
            path.lineTo(center + 2.0f * drawStep, center + 2.0f * drawStep);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(center - 3.0f * drawStep, center + 3.0f * drawStep);
            path.lineTo(center + 3.0f * drawStep, center + 3.0f * drawStep);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(center - 4.0f * drawStep, center + 4.0f * drawStep);
            path.lineTo(center + 4.0f * drawStep, center + 4.0f * drawStep);
            canvas.drawPath(path, paint);
        }

        // four lines

        paint.setStrokeWidth(thickBarStrokeWidth);
        {
            // Each thick bar lies over an outer end of an axis and is smallLength long from the
            // circle inward; this stroke width stays in force until the scale section sets
            // penWidth again.
            Path path = new Path();
            path.moveTo(inset, center);
            path.lineTo(inset + smallLength, center);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(center, inset);
            path.lineTo(center, inset + smallLength);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(width - inset, center);
            path.lineTo(width - smallLength - inset, center);
            canvas.drawPath(path, paint);
        }
        {
            Path path = new Path();
            path.moveTo(center, width - inset);
            path.lineTo(center, width - smallLength - inset);
            canvas.drawPath(path, paint);
        }

        // scale
        
        paint.setStrokeWidth(penWidth);
        {
            // Each scale block moves the origin to the start of its line, so tick offsets are just
            // i * drawStep + j * drawStep2; save and restore stop that shift from carrying over,
            // because the next block's translate is meant from the unshifted canvas.
            Path path = new Path();
            canvas.save();
            {
                canvas.translate(center - 4.0f * drawStep, center);
                
                // i counts whole steps and j picks the major (0) or half-step minor (1) tick;
                // breaking at i == 8, j == 1 drops the minor tick that would fall past the line's
                // end, leaving 9 major and 8 minor ticks over 8 steps.
                for (int i = 0; i < 9; i++)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        if (i == 8 && j == 1)
                        {
                            break;
                        }

                        if (j == 0)
                        {         
                            // One Path is reused for every tick; reset clears the previous segment
                            // so each draw strokes only the current tick.
                            path.reset();
                            
                            // Major ticks run from -longDash/2 to mediumDash, which are equal (25
                            // and 25 at width 1000), so each is centred on the axis and 50 long;
                            // minor ticks in the else branch are half that length.
                            path.moveTo(i * drawStep + j * drawStep2, -longDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        else
                        {
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -mediumDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash / 2.0f);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
        {
            Path path = new Path();
            canvas.save();
            {
                // Same scale turned a quarter turn: the origin moves to the top of the vertical
                // span, offsets run down y and tick lengths run along x.
                canvas.translate(center, center - 4.0f * drawStep);

                for (int i = 0; i < 9; i++)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        if (i == 8 && j == 1)
                        {
                            break;
                        }

                        if (j == 0)
                        {         
                            path.reset();
                            
                            path.moveTo(-longDash / 2.0f, i * drawStep + j * drawStep2);
                            path.lineTo(mediumDash, i * drawStep + j * drawStep2);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        else
                        {
                            path.reset();
                            
                            path.moveTo(-mediumDash / 2.0f, i * drawStep + j * drawStep2);
                            path.lineTo(mediumDash / 2.0f, i * drawStep + j * drawStep2);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
        {
            Path path = new Path();
            canvas.save();
            {
                // For stacked line k the origin is its left end (center - k·drawStep, center +
                // k·drawStep) and the loop covers 2k + 1 major positions, breaking before the last
                // minor tick; the first line gets 3 major and 2 minor ticks.
                canvas.translate(center - drawStep, center + 1.0f * drawStep);

                for (int i = 0; i < 3; i++)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        if (i == 2 && j == 1)
                        {
                            break;
                        }

                        if (j == 0)
                        {
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -longDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        else
                        {
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -mediumDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash / 2.0f);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
        {
            Path path = new Path();
            canvas.save();
            {
                canvas.translate(center - 2.0f * drawStep, center + 2.0f * drawStep);

                for (int i = 0; i < 5; i++)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        if (i == 4 && j == 1)
                        {
                            break;
                        }

                        if (j == 0)
                        {         
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -longDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        else
                        {
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -mediumDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash / 2.0f);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
        {
            Path path = new Path();
            canvas.save();
            {
                canvas.translate(center - 3.0f * drawStep, center + 3.0f * drawStep);

                for (int i = 0; i < 7; i++)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        if (i == 6 && j == 1)
                        {
                            break;
                        }

                        if (j == 0)
                        {         
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -longDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        else
                        {
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -mediumDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash / 2.0f);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
        {
            Path path = new Path();
            canvas.save();
            {
                // The fourth line's ticks match the horizontal axis scale in span and count,
                // shifted four steps down.
                canvas.translate(center - 4.0f * drawStep, center + 4.0f * drawStep);

                for (int i = 0; i < 9; i++)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        if (i == 8 && j == 1)
                        {
                            break;
                        }

                        if (j == 0)
                        {         
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -longDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        else
                        {
                            path.reset();
                            
                            path.moveTo(i * drawStep + j * drawStep2, -mediumDash / 2.0f);
                            path.lineTo(i * drawStep + j * drawStep2, mediumDash / 2.0f);
                            
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
    }
    
    /**
     * Draws a marker at the canvas centre, using the width for both coordinates: a white disc,
     * then a red disc three quarters its radius drawn over it, leaving a white rim.
     */
    public static void drawTargetPointer(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        canvas.drawColor(Color.TRANSPARENT);
        
    	float width = canvas.getWidth();
        // With width 400, r is 10 and the stroke 4; FILL_AND_STROKE adds half the stroke to each
        // radius, so the white disc reaches 12 and the red 9.5, a 2.5 px white ring.
        float r = width / 40.0f;
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width / 100.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        
        canvas.drawCircle(width / 2.0f, width / 2.0f, r, paint);
        
        // The same Paint is reused with only the colour changed, so the red disc keeps the stroke
        // width and style; drawing it second puts it on top.
        paint.setColor(Color.RED);
        
        canvas.drawCircle(width / 2.0f, width / 2.0f, r * 0.75f, paint);
    }
    
    /**
     * Fills the strip light grey, then shades both ends with four horizontal gradient bands so it
     * darkens toward the left and right edges; from 25% to 78% of the width the flat fill remains.
     */
    public static void drawHScaleBarBackground(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        int scaleLight = Color.parseColor("#d4d4d4");
        int scaleMid   = Color.parseColor("#999999");
        int scaleDark  = Color.parseColor("#777777");
        
        canvas.drawColor(scaleLight);
        
        float scaleWidth = canvas.getWidth();
        float scaleHeight = canvas.getHeight();

        // With width 1000 the bands cover x 0–30 (dark to mid), 30–250 (mid to light), 780–970
        // (light to mid) and 970–1000 (mid to dark); neighbouring bands share their end colour, so
        // the shading has no step.
        RectF startRect = new RectF(0, 0, scaleWidth * 0.03f, scaleHeight);
        RectF leftRect  = new RectF(scaleWidth * 0.03f, 0, scaleWidth * 0.25f, scaleHeight);
        RectF rightRect = new RectF(scaleWidth * 0.78f, 0, scaleWidth * 0.97f, scaleHeight);
        RectF endRect = new RectF(scaleWidth * 0.97f, 0, scaleWidth * 1.0f, scaleHeight);
        
        Paint startPaint = new Paint();
        Paint leftPaint  = new Paint();
        Paint rightPaint = new Paint();
        Paint endPaint   = new Paint();
        
    	// Each gradient spans exactly its rectangle's width, so the CLAMP mode never shows inside
    	// the drawn area.
    	LinearGradient startGradient = new LinearGradient(startRect.left, 0, startRect.right, 0, scaleDark, scaleMid, Shader.TileMode.CLAMP);
        LinearGradient leftGradient  = new LinearGradient(leftRect.left, 0, leftRect.right, 0, scaleMid, scaleLight, Shader.TileMode.CLAMP);
        LinearGradient rightGradient = new LinearGradient(rightRect.left, 0, rightRect.right, 0, scaleLight, scaleMid, Shader.TileMode.CLAMP);
        LinearGradient endGradient   = new LinearGradient(endRect.left, 0, endRect.right, 0, scaleMid, scaleDark, Shader.TileMode.CLAMP);

       	startPaint.setShader(startGradient);
        leftPaint.setShader(leftGradient);
        rightPaint.setShader(rightGradient);
        endPaint.setShader(endGradient);
        
        canvas.drawRect(startRect, startPaint); 
        canvas.drawRect(leftRect, leftPaint); 
        canvas.drawRect(rightRect, rightPaint);
        canvas.drawRect(endRect, endPaint);
    }
    
    /**
     * Vertical counterpart of the horizontal background, with the bands laid along the height.
     * Here they are 3% and 22% deep at both ends, so the flat middle runs from 25% to 75% of the
     * height.
     */
    public static void drawVScaleBarBackground(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        int scaleLight = Color.parseColor("#d4d4d4");
        int scaleMid   = Color.parseColor("#999999");
        int scaleDark  = Color.parseColor("#777777");
        
        canvas.drawColor(scaleLight);
        
        float scaleWidth = canvas.getWidth();
        float scaleHeight = canvas.getHeight();
        
        // With height 1000 the bands cover y 970–1000 (bottom), 750–970, 30–250 and 0–30 (top).
        RectF startRect = new RectF(0, scaleHeight * 0.97f, scaleWidth, scaleHeight * 1.0f);
        RectF leftRect  = new RectF(0, scaleHeight * 0.75f, scaleWidth, scaleHeight * 0.97f);
        RectF rightRect = new RectF(0, scaleHeight * 0.03f, scaleWidth, scaleHeight * 0.25f);
        RectF endRect = new RectF(0, 0, scaleWidth, scaleHeight * 0.03f);
        
        Paint startPaint = new Paint();
        Paint leftPaint  = new Paint();
        Paint rightPaint = new Paint();
        Paint endPaint   = new Paint();
        
        // Each gradient runs from its rectangle's bottom to its top, so the first colour sits on
        // the lower edge: dark at the very bottom, and dark again at the very top through the end
        // band.
        LinearGradient startGradient = new LinearGradient(0, startRect.bottom, 0, startRect.top, scaleDark, scaleMid, Shader.TileMode.CLAMP);
        LinearGradient leftGradient  = new LinearGradient(0, leftRect.bottom, 0, leftRect.top, scaleMid, scaleLight, Shader.TileMode.CLAMP);
        LinearGradient rightGradient = new LinearGradient(0, rightRect.bottom, 0, rightRect.top, scaleLight, scaleMid, Shader.TileMode.CLAMP);
        LinearGradient endGradient   = new LinearGradient(0, endRect.bottom, 0, endRect.top, scaleMid, scaleDark, Shader.TileMode.CLAMP);

        startPaint.setShader(startGradient);
        leftPaint.setShader(leftGradient);
        rightPaint.setShader(rightGradient);
        endPaint.setShader(endGradient);
        
        canvas.drawRect(startRect, startPaint); 
        canvas.drawRect(leftRect, leftPaint); 
        canvas.drawRect(rightRect, rightPaint);
        canvas.drawRect(endRect, endPaint);
    }
    
    /**
     * Draws a ruler of 19 equal segments labelled 9L through 0 to 9R; each segment has ten ticks
     * rising from the bottom edge and its label centred across it.
     */
    public static void drawHScaleBar(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        List<String> resource = new ArrayList<>(Arrays.asList("9L", "8L", "7L", "6L", "5L", "4L", "3L", "2L", "1L", "0", "1R", "2R", "3R", "4R", "5R", "6R", "7R", "8R", "9R"));
        
        canvas.drawColor(Color.TRANSPARENT);

        float scaleWidth = canvas.getWidth();
        float scaleHeight = canvas.getHeight();
        
        // For a 1900 by 90 canvas: segments 100 wide, ticks 10 apart, segmentHeight 30, so ticks
        // are 21 long (segment start), 30 (midpoint) or 12, with stroke about 1.67 and text size
        // 22.5.
        float segmentWidth = scaleWidth / 19.0f;
        float miniSegmentWidth = segmentWidth / 10.0f;
        
        float segmentHeight = scaleHeight / 3.0f;
        float miniSegmentHeight1 = segmentHeight * 0.70F;
        float miniSegmentHeight2 = segmentHeight * 0.40F;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(miniSegmentWidth / 6.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(scaleHeight / 4.0f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        
        Rect rect = new Rect();
        Path path = new Path();
        
        // Label i and segment i coincide, so "0" (index 9) is centred at half the width, 950 in
        // the example.
        for (int i = 0; i < 19; i++) 
        {
            String text = resource.get(i);

        	float textWidth = textPaint.measureText(text); 
    		textPaint.getTextBounds(text, 0, text.length(), rect);
    		// measureText gives the advance width for horizontal centring and getTextBounds the
    		// ink height; dropping the baseline half that height below the middle centres glyphs
    		// that sit on the baseline.
    		float height= rect.height();
    		
            canvas.drawText(text, (i + 0.5f) * segmentWidth - textWidth / 2f, scaleHeight / 2f + height / 2f, textPaint);

            // Tick j sits j tenths into segment i; the last tick of the strip is at 18.9 segment
            // widths, so the right edge itself has no tick.
            for (int j = 0; j < 10; j++)
            {
                path.reset();
            	path.moveTo(i * segmentWidth + j * miniSegmentWidth, scaleHeight);
            	
            	if (j == 0)
            	{
                	path.lineTo(i * segmentWidth + j * miniSegmentWidth, scaleHeight - miniSegmentHeight1);            		
            	}
            	else if (j == 5)
            	{
                	path.lineTo(i * segmentWidth + j * miniSegmentWidth, scaleHeight - segmentHeight);            		
            	}
            	else
            	{
                	path.lineTo(i * segmentWidth + j * miniSegmentWidth, scaleHeight - miniSegmentHeight2);            		
            	}
            	
            	path.close();
            	canvas.drawPath(path, paint);
            }
        }
    }
    
    /**
     * Vertical ruler: 19 segments run down the height, labelled 9U at the top through 0 to 9D,
     * with ticks growing rightward from the left edge. Here segmentWidth is the step along the
     * height and segmentHeight the tick reach across the width.
     */
    public static void drawVScaleBar(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        List<String> resource = new ArrayList<>(Arrays.asList("9U", "8U", "7U", "6U", "5U", "4U", "3U", "2U", "1U", "0", "1D", "2D", "3D", "4D", "5D", "6D", "7D", "8D", "9D"));
        
        canvas.drawColor(Color.TRANSPARENT);

        float scaleWidth = canvas.getWidth();        
        float scaleHeight = canvas.getHeight();

        // For a 90 by 1900 canvas the numbers match the horizontal example: 100 per segment, ticks
        // every 10, tick lengths 21, 30 or 12.
        float segmentWidth = scaleHeight / 19.0f;
        float miniSegmentWidth = segmentWidth / 10.0f;
        
        float segmentHeight = scaleWidth / 3.0f;
        float miniSegmentHeight1 = segmentHeight * 0.70F;
        float miniSegmentHeight2 = segmentHeight * 0.40F;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(miniSegmentWidth / 6.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(scaleWidth / 4.0f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        
        Rect rect = new Rect();
        Path path = new Path();
        
        for (int i = 0; i < 19; i++) 
        {
            String text = resource.get(i);

        	float textWidth = textPaint.measureText(text); 
    		textPaint.getTextBounds(text, 0, text.length(), rect);
    		float height= rect.height();
    		
            // Segment i is centred at (i + 0.5) segments from the top. Index 0 (9U) is
            // therefore at the top, following the list order.
            canvas.drawText(text, scaleWidth / 2f - textWidth / 2f, height / 2f + (i + 0.5f) * segmentWidth, textPaint);

            // Ticks are counted upward from each segment's lower boundary, (19 - i) segments down,
            // so index 0's ticks fill the bottom segment. The combined pattern is the same for any
            // order: a 70% tick on every boundary except the top edge, and a full tick at each
            // midpoint, where the labels are centred.
            for (int j = 0; j < 10; j++)
            {
            	path.reset();
            	path.moveTo(0, (19 - i) * segmentWidth - j * miniSegmentWidth);
            	
            	if (j == 0)
            	{
                	path.lineTo(miniSegmentHeight1, (19 - i) * segmentWidth - j * miniSegmentWidth);
            	}
            	else if (j == 5)
            	{
                	path.lineTo(segmentHeight, (19 - i) * segmentWidth - j * miniSegmentWidth);
            	}
            	else
            	{
                	path.lineTo(miniSegmentHeight2, (19 - i) * segmentWidth - j * miniSegmentWidth);
            	}
            	
            	path.close();
            	
            	canvas.drawPath(path, paint);
            }
        }
    }
    
    /**
     * Draws a filled red triangle centred on the bottom edge with its tip up; for a canvas 90 tall
     * the base is 15 wide, the tip rises 9 and the 0.9 stroke widens the outline slightly.
     */
    public static void drawHScaleBarPointer(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
    	canvas.drawColor(Color.TRANSPARENT);
    	
        float scaleWidth = canvas.getWidth();
        float scaleHeight = canvas.getHeight();

        float drawTipHeight = scaleHeight / 10.0f;
        float drawTipWidth = scaleHeight / 6.0f;
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(drawTipHeight / 10.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.RED);
        
        Path path = new Path();
    	
    	path.moveTo(scaleWidth / 2.0f - drawTipWidth / 2.0f, scaleHeight);
    	path.lineTo(scaleWidth / 2.0f, scaleHeight - drawTipHeight);
    	path.lineTo(scaleWidth / 2.0f + drawTipWidth / 2.0f, scaleHeight);
    	path.close();

    	canvas.drawPath(path, paint);
    }
    
    /**
     * Same triangle pointing right: its base lies on the left edge, centred vertically, and its
     * apex is a tenth of the width in. Here drawTipWidth is the tip's reach and drawTipHeight (a
     * sixth of the width) the base length.
     */
    public static void drawVScaleBarPointer(Canvas canvas)
    {
        if (canvas == null)
        {
            return;
        }
        
        canvas.drawColor(Color.TRANSPARENT);
        
        float scaleWidth = canvas.getWidth();
        float scaleHeight = canvas.getHeight();

        float drawTipWidth = scaleWidth / 10.0f;
        float drawTipHeight = scaleWidth / 6.0f;
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(drawTipWidth / 10.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.RED);
        
        Path path = new Path();
        
        path.moveTo(0, scaleHeight / 2.0f - drawTipHeight / 2.0f);
        path.lineTo(drawTipWidth, scaleHeight / 2.0f);
        path.lineTo(0, scaleHeight / 2.0f + drawTipHeight / 2.0f);
        path.close();

        canvas.drawPath(path, paint);
    }
}
