/*
 * Lets the user choose an elevation and a windage correction by dragging a horizontal scale bar, a
 * vertical scale bar or a target pointer over a sight. Values are counted in tenths ("decimal
 * ticks") and clamped to -70..70. Each drag scrolls all linked views to match, and only a
 * finger-up or cancel stores the result in mCurrentHValueDecimalTicks and
 * mCurrentVValueDecimalTicks. The views are drawn, and their pixels per tick computed, in
 * callbacks posted to run after layout. The Continue button sends the negated values to
 * MainActivity and Vampire, broadcasts two change actions and reveals the new-value fields, and
 * hideNewCorrections reverses that display.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Corrections {

    /**
     * Largest correction in either axis, in tenths: values are clamped to -70..70, which becomes
     * ±7.0 once divided by 10 on continue.
     */
    private static final int ABS_MAX_DECIMAL_TICKS_OFFSET = 70;
    /**
     * Number of tenths across the sight's drawable width; 140 equals the full -70..70 range, so a
     * full-range drag crosses the whole sight.
     */
    private static final int SIGHT_DECIMAL_TICKS_AMOUNT   = 140;
    /**
     * Number of tenths across the full width or height of a scale bar, used to derive pixels per
     * tick for both bars.
     */
    private static final int SCALE_BAR_DECIMAL_TICKS_AMOUNT   = 190;

    private MainActivity mMainActivity;
    private Vampire mVampire;
    private ImageView mHScaleBarBackground;
    private ImageView mHScaleBar;
    private ImageView mHScaleBarPointer;
    private ImageView mVScaleBarBackground;
    private ImageView mVScaleBar;
    private ImageView mVScaleBarPointer;
    private ImageView mTargetPointer;
    private ImageView mSight;
    private TextView mCorrectionsElevationValueOld;
    private TextView mCorrectionsElevationClicksValueOld;
    private TextView mCorrectionsElevationValueNew;
    private TextView mCorrectionsElevationClicksValueNew;
    private TextView mCorrectionsWindageValueOld;
    private TextView mCorrectionsWindageClicksValueOld;
    private TextView mCorrectionsWindageValueNew;
    private TextView mCorrectionsWindageClicksValueNew;

    /**
     * Touch coordinates captured on ACTION_DOWN; each drag measures its delta from these, not from
     * the previous move event.
     */
    private float mHScaleBarInitialValue;
    private float mVScaleBarInitialValue;
    private float mSightInitialHValue;
    private float mSightInitialVValue;
    /**
     * Committed corrections in tenths, updated only on finger-up or cancel, and the base that
     * every drag in progress adds its delta to.
     */
    private int   mCurrentHValueDecimalTicks;
    private int   mCurrentVValueDecimalTicks;
    /**
     * Time of the last finger-up on the target pointer; it starts at 0, so the first touch can
     * never count as a double touch.
     */
    private long  mLastTouchTimestamp;
    /**
     * Pixels per tenth for each view, set only inside the posted layout callbacks, so they stay 0
     * until the views have been measured.
     */
    private float mHScaleBarDecimalTickWidthPx;
    private float mVScaleBarDecimalTickHeightPx;
    private float mSightDecimalTickLengthPx;

    /**
     * Continue button: commits the current values with their sign flipped, for example
     * mCurrentVValueDecimalTicks = 15 writes an elevation of -1.5 and sets -15 clicks.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mMainActivity.writeRangeExternElevation((float) -mCurrentVValueDecimalTicks / 10f);
            mMainActivity.writeRangeExternWindage((float) -mCurrentHValueDecimalTicks / 10f);
            mVampire.setClicksElevationCorrection(-mCurrentVValueDecimalTicks);
            mMainActivity.broadcastUpdate("com.teltelin.vampire.vampire.CLICKS_ELEVATION_CORRECTION_CHANGED");
            mVampire.setClicksWindageCorrection(-mCurrentHValueDecimalTicks);
            mMainActivity.broadcastUpdate("com.teltelin.vampire.vampire.CLICKS_WINDAGE_CORRECTION_CHANGED");
            showNewCorrections();
        }
    };


    /**
     * One listener shared by the two scale bars and the target pointer; it tells them apart by
     * reference to route each event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View target, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    if (target == mHScaleBar) {
                        mHScaleBarInitialValue = event.getX();
                    } else if (target == mVScaleBar) {
                        mVScaleBarInitialValue = event.getY();
                    } else if (target == mTargetPointer) {
                        mSightInitialHValue = event.getX();
                        mSightInitialVValue = event.getY();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    // MOVE only scrolls the views and drops the result, because the delta is
                    // always measured from the down point and added to the committed value, so
                    // storing it on each move would add the same delta again.
                    if (target == mHScaleBar) {
                        translateHScaleBar(event.getX());
                    } else if (target == mVScaleBar) {
                        translateVScaleBar(event.getY());
                    } else if (target == mTargetPointer) {
                        translateTargetPointer(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // On up or cancel, the same computation runs for the final position and its
                    // result becomes the committed value.
                    if (target == mHScaleBar) {
                        mCurrentHValueDecimalTicks = translateHScaleBar(event.getX());
                    } else if (target == mVScaleBar) {
                        mCurrentVValueDecimalTicks = translateVScaleBar(event.getY());
                    } else if (target == mTargetPointer) {
                        // Two finger-ups on the pointer less than 200 ms apart reset both
                        // corrections to zero and scroll all three views back to their origin.
                        if ((System.currentTimeMillis() - mLastTouchTimestamp) < 200) {
                            // Double touch detected
                            mCurrentHValueDecimalTicks = 0;
                            mCurrentVValueDecimalTicks = 0;
                            mHScaleBar.scrollTo(Math.round(mCurrentHValueDecimalTicks * mSightDecimalTickLengthPx), 0);
                            mVScaleBar.scrollTo(0, Math.round(mCurrentVValueDecimalTicks * mSightDecimalTickLengthPx));
                            mTargetPointer.scrollTo(Math.round(mCurrentHValueDecimalTicks * mSightDecimalTickLengthPx),
                                                    Math.round(mCurrentVValueDecimalTicks * mSightDecimalTickLengthPx));
                        } else {
                            int[] result = translateTargetPointer(event.getX(), event.getY());
                            mCurrentHValueDecimalTicks = result[0];
                            mCurrentVValueDecimalTicks = result[1];
                        }
                        // Stamped on every release of the pointer, including one that reset, so a
                        // third quick tap also resets.
                        mLastTouchTimestamp = System.currentTimeMillis();
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, which keeps the MOVE and UP events of the same
            // gesture coming to this listener.
            return true;
        }
    };


    /**
     * Only wires the listeners and schedules drawing; the Continue button is not kept, it only
     * receives the click listener.
     */
    Corrections(MainActivity mainActivity, Vampire vampire, ImageView hScaleBarBackground, ImageView hScaleBar,
                ImageView hScaleBarPointer, ImageView vScaleBarBackground, ImageView vScaleBar,
                ImageView vScaleBarPointer, ImageView targetPointer, ImageView sight, ImageButton continueButton,
                TextView correctionsElevationValueOld, TextView correctionsElevationClicksValueOld,
                TextView correctionsElevationValueNew, TextView correctionsElevationClicksValueNew,
                TextView correctionsWindageValueOld, TextView correctionsWindageClicksValueOld,
                TextView correctionsWindageValueNew, TextView correctionsWindageClicksValueNew) {

        mMainActivity = mainActivity;
        mVampire = vampire;
        mHScaleBarBackground = hScaleBarBackground;
        mHScaleBar = hScaleBar;
        mHScaleBarPointer = hScaleBarPointer;
        mVScaleBarBackground = vScaleBarBackground;
        mVScaleBar = vScaleBar;
        mVScaleBarPointer = vScaleBarPointer;
        mTargetPointer = targetPointer;
        mSight = sight;
        mCorrectionsElevationValueOld = correctionsElevationValueOld;
        mCorrectionsElevationClicksValueOld = correctionsElevationClicksValueOld;
        mCorrectionsElevationValueNew = correctionsElevationValueNew;
        mCorrectionsElevationClicksValueNew = correctionsElevationClicksValueNew;
        mCorrectionsWindageValueOld = correctionsWindageValueOld;
        mCorrectionsWindageClicksValueOld = correctionsWindageClicksValueOld;
        mCorrectionsWindageValueNew = correctionsWindageValueNew;
        mCorrectionsWindageClicksValueNew = correctionsWindageClicksValueNew;
        mTargetPointer.setOnTouchListener(mTouchListener);
        mHScaleBar.setOnTouchListener(mTouchListener);
        mVScaleBar.setOnTouchListener(mTouchListener);
        continueButton.setOnClickListener(mOnClickListener);
        // Each draw method posts its work to the view, so it runs after layout, when the width and
        // height are known.
        drawSight();
        drawTargetPointer();
        drawHScaleBar();
        drawVScaleBar();
    }

    private void drawSight() {
        mSight.post(() -> {
            // The sight keeps a 4% margin on each side: a width of 500 px gives 20 px of padding
            // and (500 - 40) / 140 ≈ 3.29 px per tenth.
            float paddingPx = mSight.getWidth() * 0.04f;
            mSightDecimalTickLengthPx = (mSight.getWidth()  - 2 * paddingPx) / SIGHT_DECIMAL_TICKS_AMOUNT;
            SKHorus.drawSight(getCanvasFromImageView(mSight));
        });
    }

    private void drawTargetPointer() {
        mTargetPointer.post(() -> SKHorus.drawTargetPointer(getCanvasFromImageView(mTargetPointer)));
    }

    private void drawHScaleBar() {
        mHScaleBarBackground.post(() -> SKHorus.drawHScaleBarBackground(getCanvasFromImageView(mHScaleBarBackground)));
        mHScaleBar.post(() -> {
            // A bar 380 px wide gives 2 px per tenth; the vertical bar uses its height in the same
            // way.
            mHScaleBarDecimalTickWidthPx = mHScaleBar.getWidth() / (float) SCALE_BAR_DECIMAL_TICKS_AMOUNT;
            SKHorus.drawHScaleBar(getCanvasFromImageView(mHScaleBar));
        });
        mHScaleBarPointer.post(() -> SKHorus.drawHScaleBarPointer(getCanvasFromImageView(mHScaleBarPointer)));
    }

    private void drawVScaleBar() {
        mVScaleBarBackground.post(() -> SKHorus.drawVScaleBarBackground(getCanvasFromImageView(mVScaleBarBackground)));
        mVScaleBar.post(() -> {
            mVScaleBarDecimalTickHeightPx = mVScaleBar.getHeight() / (float) SCALE_BAR_DECIMAL_TICKS_AMOUNT;
            SKHorus.drawVScaleBar(getCanvasFromImageView(mVScaleBar));
        });
        mVScaleBarPointer.post(() -> SKHorus.drawVScaleBarPointer(getCanvasFromImageView(mVScaleBarPointer)));
    }


    /**
     * Replaces the view's image with a new ARGB bitmap of the view's current size and returns a
     * canvas onto it; the size must be non-zero, which holds only after layout.
     */
    private Canvas getCanvasFromImageView(ImageView imageView) {
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
        return new Canvas(bitmap);
    }

    /**
     * Shrinks the old values from 22 to 14 dip and reveals the four new-value fields; all four
     * share one Animation instance, so they play in step.
     */
    private void showNewCorrections() {
        mCorrectionsElevationValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mCorrectionsElevationClicksValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mCorrectionsWindageValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mCorrectionsWindageClicksValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mCorrectionsElevationValueNew.setVisibility(View.VISIBLE);
        mCorrectionsElevationClicksValueNew.setVisibility(View.VISIBLE);
        mCorrectionsWindageValueNew.setVisibility(View.VISIBLE);
        mCorrectionsWindageClicksValueNew.setVisibility(View.VISIBLE);
        Animation animFadeInLeft1s1500rDelay = AnimationUtils.loadAnimation(mMainActivity, R.anim.anim_corrections);
        mCorrectionsElevationValueNew.startAnimation(animFadeInLeft1s1500rDelay);
        mCorrectionsElevationClicksValueNew.startAnimation(animFadeInLeft1s1500rDelay);
        mCorrectionsWindageValueNew.startAnimation(animFadeInLeft1s1500rDelay);
        mCorrectionsWindageClicksValueNew.startAnimation(animFadeInLeft1s1500rDelay);
    }


    /**
     * Undoes showNewCorrections: restores 22 dip, removes the new fields from the layout and
     * clears their animations.
     */
    public void hideNewCorrections() {
        mCorrectionsElevationValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        mCorrectionsElevationClicksValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        mCorrectionsWindageValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        mCorrectionsWindageClicksValueOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        mCorrectionsElevationValueNew.setVisibility(View.GONE);
        mCorrectionsElevationClicksValueNew.setVisibility(View.GONE);
        mCorrectionsWindageValueNew.setVisibility(View.GONE);
        mCorrectionsWindageClicksValueNew.setVisibility(View.GONE);
        mCorrectionsElevationValueNew.clearAnimation();
        mCorrectionsElevationClicksValueNew.clearAnimation();
        mCorrectionsWindageValueNew.clearAnimation();
        mCorrectionsWindageClicksValueNew.clearAnimation();
    }


    /**
     * Turns a horizontal drag into a tick count and scrolls the bar and the pointer. Dragging left
     * raises the value: down at x=100 and now at x=60, with 2 px ticks, adds round(40 / 2) = 20 to
     * the committed value.
     */
    private int translateHScaleBar(float eventX) {

        int newHTargetValue;
        float floatValue = mHScaleBarInitialValue - eventX;
        int tickDelta = Math.round(floatValue / mHScaleBarDecimalTickWidthPx);
        newHTargetValue = mCurrentHValueDecimalTicks + tickDelta;
        // Bound
        if (Math.abs(newHTargetValue) > ABS_MAX_DECIMAL_TICKS_OFFSET) {
            // The clamp keeps the sign: 85 becomes 70 and -90 becomes -70.
            newHTargetValue = (int) Math.signum(newHTargetValue) * ABS_MAX_DECIMAL_TICKS_OFFSET;
        }
        // The same tick count is expressed in each view's own pixel scale so that the bar and the
        // pointer stay aligned.
        float absOffset1 = newHTargetValue * mHScaleBarDecimalTickWidthPx;
        float absOffset2 = newHTargetValue * mSightDecimalTickLengthPx;
        mHScaleBar.scrollTo(Math.round(absOffset1), 0);
        // The pointer keeps its committed vertical offset while only its horizontal one changes.
        mTargetPointer.scrollTo(Math.round(absOffset2), Math.round(mCurrentVValueDecimalTicks * mSightDecimalTickLengthPx));

        return newHTargetValue;
    }

    /**
     * Vertical counterpart of translateHScaleBar; dragging upward raises the value.
     */
    private int translateVScaleBar(float eventY) {

        int newVTargetValue;
        float floatValue = mVScaleBarInitialValue - eventY;
        int tickDelta = Math.round(floatValue / mVScaleBarDecimalTickHeightPx);
        newVTargetValue = mCurrentVValueDecimalTicks + tickDelta;
        // Bound
        if (Math.abs(newVTargetValue) > ABS_MAX_DECIMAL_TICKS_OFFSET) {
            newVTargetValue = (int) Math.signum(newVTargetValue) * ABS_MAX_DECIMAL_TICKS_OFFSET;
        }
        float absOffset1 = newVTargetValue * mVScaleBarDecimalTickHeightPx;
        float absOffset2 = newVTargetValue * mSightDecimalTickLengthPx;
        mVScaleBar.scrollTo(0, Math.round(absOffset1));
        mTargetPointer.scrollTo(Math.round(mCurrentHValueDecimalTicks * mSightDecimalTickLengthPx), Math.round(absOffset2));

        return newVTargetValue;
    }


    /**
     * Converts a 2-D drag on the pointer into horizontal and vertical tick counts, each clamped to
     * ±70, and returns them as {h, v}; the pointer moves by the sight's tick length while both
     * bars follow in their own scales.
     */
    private int[] translateTargetPointer(float x, float y) {

        int[] result = new int[2];
        float floatOffset;
        int absOffset;

        // H
        floatOffset = mSightInitialHValue - x;
        // Pointer drags use the sight's tick length, so in the 500 px example one tenth takes
        // about 3.29 px instead of a bar's 2 px.
        absOffset = mCurrentHValueDecimalTicks + Math.round(floatOffset / mSightDecimalTickLengthPx);
        if (Math.abs(absOffset) > ABS_MAX_DECIMAL_TICKS_OFFSET) {
            absOffset = (int) Math.signum(absOffset) * ABS_MAX_DECIMAL_TICKS_OFFSET;
        }
        result[0] = absOffset;
        // Compute both H and V value by passing by the equivalent pixel value
        float absH1 = absOffset * mSightDecimalTickLengthPx;
        // V
        floatOffset = mSightInitialVValue - y;
        absOffset = mCurrentVValueDecimalTicks + Math.round(floatOffset / mSightDecimalTickLengthPx);
        if (Math.abs(absOffset) > ABS_MAX_DECIMAL_TICKS_OFFSET) {
            absOffset = (int) Math.signum(absOffset) * ABS_MAX_DECIMAL_TICKS_OFFSET;
        }
        result[1] = absOffset;
        // Compute both H and V value by passing by the equivalent pixel value
        float absV1 = absOffset * mSightDecimalTickLengthPx;
        // The ticks are mapped back to each bar's pixels so that both bars show the same value as
        // the pointer.
        float absH2 = result[0] * mHScaleBarDecimalTickWidthPx;
        float absV2 = result[1] * mVScaleBarDecimalTickHeightPx;
        mHScaleBar.scrollTo(Math.round(absH2), 0);
        mVScaleBar.scrollTo(0, Math.round(absV2));
        mTargetPointer.scrollTo(Math.round(absH1), Math.round(absV1));

        return result;
    }

}
