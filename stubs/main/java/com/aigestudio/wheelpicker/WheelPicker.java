// Stand-in for com.aigestudio.wheelpicker.WheelPicker (not served here): a vertical wheel that
// shows its items by String.valueOf(item) with the selected one in the middle. A vertical drag
// (or a mouse wheel, or a tap on a row above or below the middle) moves the selection and, once
// the wheel settles on a new item, calls OnItemSelectedListener. setSelectedItemPosition takes
// effect at once, clamped to the items, and calls no listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 7;

    private final List<Object> data = new ArrayList<>();
    private int selected;
    private OnItemSelectedListener listener;

    // While a finger is down: where it went down, the position then, and the position now
    // (fractional, in items).
    private float downY;
    private int downPosition;
    private float dragPosition = Float.NaN;
    private boolean moved;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    /** The items to show; the selection is kept, clamped to the new items. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setData(List data) {
        // A null list empties the wheel here, whereas the library's WheelPicker throws a
        // NullPointerException for null data.
        this.data.clear();
        if (data != null) this.data.addAll(data);
        selected = clamp(selected);
        dragPosition = Float.NaN;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = clamp(position);
        dragPosition = Float.NaN;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    // ------------------------------------------------------------------------------------------

    private int clamp(int position) {
        if (data.isEmpty()) return 0;
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    private float itemHeight() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    /** Settles on a position and tells the listener when it differs from the one before. */
    private void settle(int position, int before) {
        selected = clamp(position);
        dragPosition = Float.NaN;
        invalidate();
        if (selected != before && !data.isEmpty() && listener != null) {
            listener.onItemSelected(this, data.get(selected), selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selected;
                dragPosition = selected;
                moved = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) moved = true;
                if (moved) {
                    float p = downPosition + (downY - event.getY()) / itemHeight();
                    dragPosition = Math.max(0, Math.min(data.size() - 1, p));
                    invalidate();
                }
                return true;
            // A release always settles on the nearest item with no fling, unlike the library's
            // picker, which keeps the wheel turning with the release velocity before it settles.
            case MotionEvent.ACTION_UP:
                if (moved) {
                    settle(Math.round(dragPosition), downPosition);
                } else {
                    // A tap on a row above or below the middle brings that row to the middle.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    settle(downPosition + rows, downPosition);
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(moved ? Math.round(dragPosition) : downPosition, downPosition);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_SCROLL && !data.isEmpty()) {
            float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (v != 0) {
                // Scrolling up (positive) moves towards the first item.
                settle(selected + (v > 0 ? -1 : 1), selected);
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        paint.setTextSize(20 * d);
        float widest = 0;
        for (Object item : data) widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        int w = Math.round(Math.max(widest, 60 * d) + 32 * d);
        int h = Math.round(itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) return;
        float d = getResources().getDisplayMetrics().density;
        float ih = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float position = Float.isNaN(dragPosition) ? selected : dragPosition;

        // Lines above and below the middle row.
        paint.setColor(Color.rgb(160, 160, 160));
        paint.setStrokeWidth(d);
        canvas.drawLine(0, centerY - ih / 2, getWidth(), centerY - ih / 2, paint);
        canvas.drawLine(0, centerY + ih / 2, getWidth(), centerY + ih / 2, paint);

        int half = (int) Math.ceil(getHeight() / ih / 2) + 1;
        int middle = Math.round(position);
        for (int k = middle - half; k <= middle + half; k++) {
            if (k < 0 || k >= data.size()) continue;
            float offset = k - position;
            float y = centerY + offset * ih;
            float distance = Math.min(1f, Math.abs(offset) / (VISIBLE_ITEMS / 2f + 0.5f));
            boolean current = k == middle;
            paint.setTextSize((current ? 22 : 18) * d);
            // Amber and grey read on a dark background as well as on a light one.
            paint.setColor(current ? Color.rgb(255, 193, 7) : Color.argb(Math.round(200 * (1 - distance)) + 55, 158, 158, 158));
            canvas.drawText(String.valueOf(data.get(k)), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
