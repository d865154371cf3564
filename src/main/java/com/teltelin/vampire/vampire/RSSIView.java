/*
 * Signal bar widget. setRSSILevel maps a dBm reading to 0–5 lit bars and redraws. onSizeChanged
 * derives the bar width and height step from the view size. onDraw paints five gray bars of rising
 * height, then overlays the first rssiLevel bars in green.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RSSIView extends View{

	int lineWidth;
	int height;
	int width;
	int space;

	int heightDelta;
	int heightOffset;
	int scaleCount;
	int rssiLevel;
	Paint grayPaint;
	Paint greenPaint;

	public RSSIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()
	{
		scaleCount = 5;
		rssiLevel = 0;
		space = 3;
		heightOffset = 10;
		grayPaint = new Paint();
		grayPaint.setColor(Color.GRAY);

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
	}

	void setRSSILevel(int level)
	{
		// Below -90 gives 0 bars and -42 or above gives 5; for example, -65 gives 2.
		if ( level < -90)
			rssiLevel = 0;
		else if ( level < -78)
			rssiLevel = 1;
		else if ( level < -60)
			rssiLevel = 2;
		else if ( level < -54)
			rssiLevel = 3;
		else if ( level < -42)
			rssiLevel = 4;
		else
			rssiLevel = 5;


		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height= h;
		// For example, a 100x60 view gives a width of 20 - 3 = 17 and a height step of (60-10)/5 =
		// 10.
		lineWidth = w / scaleCount;
		heightDelta = (height - heightOffset) / scaleCount;
		if ( lineWidth > space)
		    lineWidth = lineWidth - space;
		grayPaint.setStrokeWidth(lineWidth);
		greenPaint.setStrokeWidth(lineWidth);
	}

	protected void onDraw(Canvas canvas) {
		// Bar i is a vertical stroke at x = i*(lineWidth+space)+lineWidth/2. Its top rises by
		// heightDelta per index, and its bottom stays near the view's bottom edge.
		for ( int i = 0; i < scaleCount; i++)
			canvas.drawLine(lineWidth * i + lineWidth / 2 + (space * i)  , height - lineWidth / 2 - heightOffset - heightDelta * i , lineWidth * i + (space * i)  + lineWidth /2 , height - lineWidth/2 - 1, grayPaint);

		for ( int i = 0; i < rssiLevel; i++)
			canvas.drawLine(lineWidth * i + lineWidth / 2  + (space * i) , height - lineWidth / 2 - heightOffset - heightDelta * i , lineWidth * i + (space * i) + lineWidth /2 , height - lineWidth/2 - 1, greenPaint);


	};

}
