/*
 * A ConstraintLayout that places twelve gray text labels evenly around a circle, 30 degrees apart
 * and shifted by a stored rotation angle. The labels show either degrees or clock hours; in
 * rotating mode the 90, 180 and 270 degree labels become compass letters. Every onDraw rebuilds
 * the circle constraints from the current size and angle, and the first pass also adds the labels
 * as children. setMode and setFormat retext the labels at once, while the angle setter only stores
 * values that the next onDraw uses.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleView extends ConstraintLayout {
    public static final int MODE_FIXED = 0;
    public static final int MODE_ROTATING = 1;
    public static final int FORMAT_DEGREES = 0;
    public static final int FORMAT_HOURS = 1;
    private int mCurrentFormat = FORMAT_DEGREES;
    private int mCurrentMode = MODE_FIXED;
    private List<TextView> mTextViews;
    private ConstraintSet mConstraintSet;
    /**
     * Offset in degrees added to every label's position on the circle.
     */
    private float mCurrentAngleCW;
    private ArrayList<String> mDegreeFixedLabels;
    private ArrayList<String> mDegreeRotatingLabels;
    private ArrayList<String> mHourLabels;
    /**
     * One-shot request to animate the next repositioning; onDraw clears it once it has been used.
     */
    private boolean mRotateSlow;

    /**
     * Every constructor runs init, which builds the labels that onDraw places.
     */
    public CircleView(Context context) {
        super(context);
        init(context);
        // ViewGroups skip onDraw by default, and this view places its labels only inside onDraw.
        setWillNotDraw(false);
    }

    public CircleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
        setWillNotDraw(false);
    }

    public CircleView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();
        int width = this.getWidth();
        // The radius uses the smaller side. For example, 400x300 gives (int)(300 * 0.925 / 2) =
        // 138.
        int minimal = Math.min(width, height);

        for (int i = 0; i < mTextViews.size(); i++) {
            ConstraintLayout.LayoutParams params;

            // Reuses a label's existing layout params once it has been added, and otherwise
            // creates WRAP_CONTENT params for the first addView.
            layoutParams:
            {
                if ((params = (ConstraintLayout.LayoutParams) mTextViews.get(i).getLayoutParams()) != null)
                    break layoutParams;
                params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }

            // Cloning on every iteration starts from the layout's current constraints, so each
            // applyTo keeps the labels already placed.
            mConstraintSet.clone(this);
            // Label i sits at i * 30 degrees plus the offset, so with an offset of 15 label 3
            // lands at 105.
            mConstraintSet.constrainCircle(mTextViews.get(i).getId(),
                    this.getId(),
                    (int) ((minimal * 0.925f) / 2),
                    i * 30 + mCurrentAngleCW);

            // The flag is cleared on the first label, so the delayed transition begins only once
            // per request.
            if (mRotateSlow) {
                mRotateSlow = false;
                TransitionManager.beginDelayedTransition(this);
            }

            mConstraintSet.applyTo(this);

            // During the first full pass each label is added after its constraint is set, which
            // takes the count from 0 to 12; later passes add nothing.
            if (getChildCount() < 12) { // if UI not ready
                addView(mTextViews.get(i), params);
            }
        }
    }

    private void init(Context context) {
        mConstraintSet = new ConstraintSet();
        mTextViews = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            mTextViews.add(new TextView(context));
        }

        // Index 0 is empty, so the label at the offset angle shows no text.
        mDegreeFixedLabels = new ArrayList<String>(Arrays.asList("", "30\u00B0", "60\u00B0", "90\u00B0", "120\u00B0", "150\u00B0", "180\u00B0", "210\u00B0", "240\u00B0", "270\u00B0", "300\u00B0", "330\u00B0"));
        mDegreeRotatingLabels = new ArrayList<String>(Arrays.asList("", "30\u00B0", "60\u00B0", "E", "120\u00B0", "150\u00B0", "S", "210\u00B0", "240\u00B0", "W", "300\u00B0", "330\u00B0"));
        mHourLabels = new ArrayList<String>(Arrays.asList("", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00"));

        for (int i = 0; i < mTextViews.size(); i++) {
            TextView textView = mTextViews.get(i);
            textView.setText(mCurrentFormat == FORMAT_DEGREES ? (mCurrentMode == MODE_FIXED ? mDegreeFixedLabels : mDegreeRotatingLabels).get(i) : mHourLabels.get(i));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setTextColor(Color.argb(255, 169, 169, 169));
            // Each label needs its own id for constrainCircle to target it.
            textView.setId(View.generateViewId());
        }
    }

    public void setMode(int mode) {
        mCurrentMode = mode;
        for (int i = 0; i < mTextViews.size(); i++) {
            mTextViews.get(i).setText(mCurrentFormat == FORMAT_DEGREES ? (mCurrentMode == MODE_FIXED ? mDegreeFixedLabels : mDegreeRotatingLabels).get(i) : mHourLabels.get(i));
        }
    }

    public void setFormat(int format) {
        mCurrentFormat = format;
        for (int i = 0; i < mTextViews.size(); i++) {
            mTextViews.get(i).setText(mCurrentFormat == FORMAT_DEGREES ? (mCurrentMode == MODE_FIXED ? mDegreeFixedLabels : mDegreeRotatingLabels).get(i) : mHourLabels.get(i));
        }
    }

    public int getFormat() {
        return mCurrentFormat;
    }

    /**
     * Reports true while any label still has an animation that has not ended.
     */
    public boolean hasWorkingAnimation() {
        for (TextView textView : mTextViews) {
            RotateAnimation animation = (RotateAnimation) textView.getAnimation();
            if (animation != null && !animation.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    public void clearAllAnimations() {
        for (TextView textView : mTextViews) {
            textView.clearAnimation();
        }
    }

    /**
     * Only stores the values and triggers no redraw; they take effect on the next onDraw.
     */
    public void setRotationAngleRotationSpeed(float angle, boolean needSlowRotation) {
        mCurrentAngleCW = angle;
        mRotateSlow = needSlowRotation;
    }
}
