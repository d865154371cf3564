// Stand-in for com.suke.widget.SwitchButton (not served here): an on/off switch view. A tap
// toggles it and calls the listener. setChecked calls the listener too, on every call, because
// the app's callers count on it: they attach the listener first and let the restoring
// setChecked store the value and write it to the device (SettingsMeteostation, CompassSettings,
// TelemetryRadioChannelSettings).
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state, redraws and calls the listener (also when the state stays the same). */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    /**
     * Only a tap that ends inside the view flips the switch; the knob cannot be dragged, unlike
     * the library's switch, which follows the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap, or a click from code: the switch flips. */
    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(52 * d), widthMeasureSpec),
                resolveSize(Math.round(32 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = Math.min(h, w) / 2;

        // The track: green when on, light grey when off.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(81, 214, 105) : Color.rgb(221, 221, 221));
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The knob: on the right when on, on the left when off.
        float inset = Math.max(1f, radius * 0.1f);
        // The knob jumps to its side at once; the library's switch animates the move.
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + h / 2, radius - inset, paint);
    }
}
