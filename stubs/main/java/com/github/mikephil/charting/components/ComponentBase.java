// Stand-in for MPAndroidChart's ComponentBase: what axes, legend and description share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private volatile boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** In dp; the chart scales it by the screen density. */
    public void setTextSize(float size) {
        // Stored as given; the library clamps the size to 6–24 and converts it to pixels.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    // ---- read by the chart ----

    public boolean isEnabled() {
        return enabled;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
