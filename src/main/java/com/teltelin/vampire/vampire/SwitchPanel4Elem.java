/*
 * Custom horizontal panel of four mutually exclusive segments for 1, 5, 10 and 20 minute time
 * frames. The constructor inflates the panel's layout into itself, looks up the four segment
 * containers and their labels, and attaches one shared click handler to all four. The handler
 * keeps the selection in lastSelectedLayout and currentTimeFrame, repaints every segment in the
 * unselected style, then highlights the tapped one and reports the new frame to the registered
 * listener. The 1 minute segment is the selection at start.
 */
package com.teltelin.vampire.vampire;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
Множественсто переключателей (например, состоит из 4х)
Первый слева - включен по умолчанию
При перекключении на другой соответствующая кнопка подсвечиается, остальные - гаснут
 */

public class SwitchPanel4Elem extends LinearLayout {
    /**
     * Segment containers looked up by id in the constructor; each is both a click target and the
     * view whose background shows selection.
     */
    private LinearLayout layout1Minute, layout5Minutes, layout10Minutes, layout20Minutes;
    /**
     * The selected segment, compared by reference in the click handler so that a repeated tap on
     * it is ignored.
     */
    private LinearLayout lastSelectedLayout;
    /**
     * Labels inside the segments; their text color switches between light gray and the highlighted
     * color.
     */
    private TextView tv1Minute, tv5Minutes, tv10Minutes, tv20Minutes;
    public enum TimeFrame {
        TIME_FRAME_1_MINUTE, TIME_FRAME_5_MINUTES, TIME_FRAME_10_MINUTES, TIME_FRAME_20_MINUTES
    }
    /**
     * Starts at 1 minute, matching the initial value of lastSelectedLayout.
     */
    private TimeFrame currentTimeFrame = TimeFrame.TIME_FRAME_1_MINUTE;
    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    private OnTimeFrameChangedListener mOnTimeFrameChangedListener;

    public interface OnTimeFrameChangedListener {
        /**
         * Called once per real change of selection, after the visuals have been updated.
         */
        void onTimeFrameChanged(TimeFrame timeFrame);
    }

    public void setOnTimeFrameChangedListener(OnTimeFrameChangedListener onTimeFrameChangedListener) {
        this.mOnTimeFrameChangedListener = onTimeFrameChangedListener;
    }

    /**
     * Two-argument constructor, the form used when the view is created from XML.
     */
    public SwitchPanel4Elem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot true adds the inflated children directly to this LinearLayout, so the
        // findViewById calls below on this find them.
        layoutInflater.inflate(R.layout.layout_switch_panel_4_elements, this, true);
        layout1Minute = (LinearLayout) this.findViewById(R.id.layout1Minute);
        layout5Minutes = (LinearLayout) this.findViewById(R.id.layout5Minutes);
        layout10Minutes = (LinearLayout) this.findViewById(R.id.layout10Minutes);
        layout20Minutes = (LinearLayout) this.findViewById(R.id.layout20Minutes);
        // Initial selection; it must agree with currentTimeFrame.
        lastSelectedLayout = layout1Minute;

        tv1Minute = (TextView) this.findViewById(R.id.tv1Minute);
        tv5Minutes = (TextView) this.findViewById(R.id.tv5Minutes);
        tv10Minutes = (TextView) this.findViewById(R.id.tv10Minutes);
        tv20Minutes = (TextView) this.findViewById(R.id.tv20Minutes);

        View.OnClickListener onClickListener = (View v) -> {
            // A tap on the segment already selected returns here, so there is no repaint and no
            // listener call.
            if (v == lastSelectedLayout) return;
            lastSelectedLayout = (LinearLayout) v;
            // All four are reset first; the left and right ends use their own edge drawables and
            // the middle two share one, and only the tapped segment is repainted gray below.
            layout1Minute.setBackgroundResource(R.drawable.switch_panel_left_item_black);
            layout5Minutes.setBackgroundResource(R.drawable.switch_panel_middle_item_black);
            layout10Minutes.setBackgroundResource(R.drawable.switch_panel_middle_item_black);
            layout20Minutes.setBackgroundResource(R.drawable.switch_panel_right_item_black);

            tv1Minute.setTextColor(getResources().getColor(R.color.lighter_gray));
            tv5Minutes.setTextColor(getResources().getColor(R.color.lighter_gray));
            tv10Minutes.setTextColor(getResources().getColor(R.color.lighter_gray));
            tv20Minutes.setTextColor(getResources().getColor(R.color.lighter_gray));

            // Example: tapping the 10 minute segment leaves three black segments with gray text,
            // gives the third the middle gray drawable and darker text, and sets currentTimeFrame
            // to TIME_FRAME_10_MINUTES.
            if (v == layout1Minute) {
                currentTimeFrame = TimeFrame.TIME_FRAME_1_MINUTE;
                layout1Minute.setBackgroundResource(R.drawable.switch_panel_left_item_gray);
                tv1Minute.setTextColor(getResources().getColor(R.color.lightBlack));
            } else
            if (v == layout5Minutes) {
                currentTimeFrame = TimeFrame.TIME_FRAME_5_MINUTES;
                layout5Minutes.setBackgroundResource(R.drawable.switch_panel_middle_item_gray);
                tv5Minutes.setTextColor(getResources().getColor(R.color.lightBlack));
            } else
            if (v == layout10Minutes) {
                currentTimeFrame = TimeFrame.TIME_FRAME_10_MINUTES;
                layout10Minutes.setBackgroundResource(R.drawable.switch_panel_middle_item_gray);
                tv10Minutes.setTextColor(getResources().getColor(R.color.lightBlack));
            } else
            if (v == layout20Minutes) {
                currentTimeFrame = TimeFrame.TIME_FRAME_20_MINUTES;
                layout20Minutes.setBackgroundResource(R.drawable.switch_panel_right_item_gray);
                tv20Minutes.setTextColor(getResources().getColor(R.color.lightBlack));
            }
            // The listener is invoked without a null check, so one must be registered before the
            // user can change the selection.
            mOnTimeFrameChangedListener.onTimeFrameChanged(currentTimeFrame);
        };

        // One handler serves all four segments and tells them apart by reference.
        layout1Minute.setOnClickListener(onClickListener);
        layout5Minutes.setOnClickListener(onClickListener);
        layout10Minutes.setOnClickListener(onClickListener);
        layout20Minutes.setOnClickListener(onClickListener);
    }

}
