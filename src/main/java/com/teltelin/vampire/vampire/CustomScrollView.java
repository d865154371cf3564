/*
 * Wraps a ScrollView that caps fling speed, snaps the scroll position to rows 35 dp tall and
 * reports the position to a listener. Two self-reposting runnables poll getScrollY every 100 ms.
 * One snaps the position and fires onScrollStopped once the position holds still. The other
 * reports onScrollMoved until the first sets the shared volatile stop flag.
 */
package com.teltelin.vampire.vampire;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;

@SuppressWarnings("unused")
public class CustomScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    /**
     * Polling period; the snap animations also run for twice this, 200 ms.
     */
    private int pollIntervalMs = 100;
    private int initialPosition;
    /**
     * Row height in pixels, 35 dp converted for the screen density, for example 70 px at density
     * 2.
     */
    private int mItemHeight;

    private Runnable detectStopTask;
    private Runnable detectMoveTask;
    /**
     * Volatile because it is written by one runnable and read by the other.
     */
    private volatile boolean stopMoveDetectTask = false;

    private final int MAX_SCROLL_SPEED = 5000;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSmoothScrollingEnabled(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
        detectStopTask = new Runnable() {
            @Override
            public void run() {
                int newPosition = getScrollY();
                // Moving two or more rows since the last sample counts as still scrolling, so it
                // only takes a new sample.
                if (Math.abs(initialPosition - newPosition) >= mItemHeight * 2) {
                    initialPosition = newPosition;
                    postDelayed(detectStopTask, pollIntervalMs);
                } else if ((Math.abs(initialPosition - newPosition) < mItemHeight * 2) && (Math.abs(initialPosition - newPosition) >= mItemHeight)){
                    int newIndex = Math.round((float) newPosition / (float) mItemHeight);
                    if (initialPosition < newPosition) {
                        newIndex += 1;
                    } else {
                        newIndex -= 1;
                    }
                    ObjectAnimator animator = ObjectAnimator.ofInt(CustomScrollView.this, "scrollY", newPosition, newIndex * mItemHeight);
                    animator.setDuration(pollIntervalMs * 2);
                    animator.start();
                    postDelayed(detectStopTask, pollIntervalMs);
                    initialPosition = newPosition;
                } else if ((Math.abs(initialPosition - newPosition) < mItemHeight) && (Math.abs(initialPosition - newPosition) > 0)) {
                    int newIndex = Math.round((float) newPosition / (float) mItemHeight);
                    ObjectAnimator animator = ObjectAnimator.ofInt(CustomScrollView.this, "scrollY", newPosition, newIndex * mItemHeight);
                    animator.setDuration(pollIntervalMs * 2);
                    animator.start();
                    postDelayed(detectStopTask, pollIntervalMs);
                    initialPosition = newPosition;
                } else {
                    stopMoveDetectTask = true;
                    if (onScrollListener != null) {
                        onScrollListener.onScrollStopped(newPosition);
                    }
                }
            }
        };

        // Reports the position on each poll and re-posts itself until detectStopTask sets the stop
        // flag.
        detectMoveTask = new Runnable() {
            @Override
            public void run() {
                int scrollPosition = getScrollY();
                onScrollListener.onScrollMoved(scrollPosition);
                if(stopMoveDetectTask == false) {
                    postDelayed(detectMoveTask, pollIntervalMs);
                }
            }
        };
    }


    @Override
    public void fling(int velocityY) {
        // Caps the speed at 5000 and keeps the direction: -8000 becomes -5000.
        super.fling((int) (Math.min(Math.abs(velocityY), MAX_SCROLL_SPEED) * Math.signum(velocityY)));
    }


    @Override
    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
        super.setSmoothScrollingEnabled(smoothScrollingEnabled);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * Call this after the user lifts their finger. It compares positions every pollIntervalMs ms.
     */
    public void startDetectStopTask() {
        // The starting sample; the first comparison happens one interval later.
        initialPosition = getScrollY();
        postDelayed(detectStopTask, pollIntervalMs);
    }

    public void startDetectMoveTask() {
        // The flag is cleared before the first post, so move reporting resumes after an earlier
        // stop.
        stopMoveDetectTask = false;
        post(detectMoveTask);
    }

    public interface OnScrollListener {
        void onScrollMoved(int scrollPosition);
        void onScrollStopped(int scrollPosition);
    }

}
