/*
 * Memoizes one StaticLayout per instance for repeated draws of the same text. get compares each
 * request with the stored copy of its inputs and builds a new layout only when something differs.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Caches a StaticLayout for a PaintCode drawing. The layout is built again only when the width,
 * alignment, text or the size or typeface of the paint differ from the last call.
 */
class PaintCodeStaticLayout {
    private StaticLayout layout;
    private int width;
    private Layout.Alignment alignment;
    private CharSequence text;
    private TextPaint paint;
    private float textSize;
    private Typeface typeface;

    public StaticLayout get(int width, Layout.Alignment alignment, CharSequence text, TextPaint paint) {
        // The paint is compared by identity, and its size and typeface are also compared with
        // snapshots. The same TextPaint object can be changed between calls, and without the
        // snapshots a resized paint would get the stale layout back.
        if (layout == null || this.width != width || this.alignment != alignment
                || !text.equals(this.text) || this.paint != paint
                || textSize != paint.getTextSize() || typeface != paint.getTypeface()) {
            this.width = width;
            this.alignment = alignment;
            this.text = text;
            this.paint = paint;
            textSize = paint.getTextSize();
            typeface = paint.getTypeface();
            // Line-spacing multiplier 1, no extra spacing and no font padding.
            layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
        }
        return layout;
    }
}
