/*
 * Shows a short red rounded label, white bold 12sp text, over the top-end corner of another view,
 * and toggles its visibility.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge drawn over a target view. show() places the badge in a FrameLayout together
 * with the target, so the caller can position it with FrameLayout.LayoutParams; if the target is
 * not yet inside a FrameLayout, one takes the target's place in its parent.
 */
public class BadgeView extends TextView {
    /**
     * The view the badge is laid over; attachToTarget reads its parent, slot and layout params.
     */
    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;

        GradientDrawable background = new GradientDrawable();
        // The 8dp corner radius goes through dpToPx, so the roundness is the same on every screen
        // density.
        background.setCornerRadius(dpToPx(8));
        background.setColor(Color.RED);
        setBackground(background);

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        // The badge starts hidden and is attached to the layout only on the first show() call.
        setVisibility(View.GONE);
    }

    public void show() {
        // Once attached, the badge has a parent, so later show() calls only change its visibility.
        if (getParent() == null) {
            attachToTarget();
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The target must already sit in a ViewGroup; its parent is cast and used with no null check.
     */
    private void attachToTarget() {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        if (parent instanceof FrameLayout) {
            container = (FrameLayout) parent;
        } else {
            container = new FrameLayout(getContext());
            // The slot and layout params are read before the target is removed, so the new
            // container takes the target's exact place and size in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, targetParams);
            container.addView(target);
        }
        // The badge is added after the target, so it is drawn on top of it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Converts density-independent pixels to pixels; for example, 8dp at a density of 2.0 gives
     * 16px.
     */
    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
