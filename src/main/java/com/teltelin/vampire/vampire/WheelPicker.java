/*
 * Builds a vertical wheel of text values inside an inflated layout, tracks the selected value, and
 * reports touch-made selections and double taps to a listener. setDisplayedValues must run first:
 * it fills the scroll view with one TextView per value between two blank spacers and installs the
 * touch and scroll handlers. A finger lift starts stop detection, and when scrolling stops the
 * offset is rounded to a row index and passed to setCurrentIndex. That method unhighlights the old
 * row, animates to and highlights the new one, then updates the selection. Style changes are
 * posted to the view's queue, and a small wait/notify lock is shared by these methods.
 */
package com.teltelin.vampire.vampire;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WheelPicker extends FrameLayout {

    /**
     * Set when a finger lifts and cleared in onScrollStopped, so only one stop-detection task is
     * started at a time.
     */
    private boolean mPerformingStopDetection = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is true, a scroll stop
     * doesn't snap to a row.
     */
    private boolean mFingerOnScreen = false;
    private boolean mWasFingerOnScreen = false; // is used so scrolling by program doesnt call callback.
    /**
     * Becomes true once the finger moves more than 15 px from where it went down. A lift with this
     * set is not counted as a tap.
     */
    private boolean wasActionScrolling = false;
    /**
     * While true, rows are highlighted and the auto text view is blank. While false, only the auto
     * text view shows the selected value.
     */
    private boolean mWheelVisible = true;
    private Context mContext;
    private float yPos;
    private Runnable scrollTask;
    private ArrayList<String> mWheelPickerValues;
    private CustomScrollView mCustomScrollView;
    private LinearLayout mLinearLayout;
    private TextView mTextViewAuto;
    /**
     * Time of the last lift that did not complete a double tap. Its start value of 0 makes the
     * first lift always set a new reference.
     */
    private long tapTiming = 0;
    private OnScrollListener onScrollListener;
    //used for wheel picker
    private TextView mItem;
    //text views of the selectable values
    ArrayList<TextView> mItemList;
    int mItemHeight;
    private int mSelectedIndex = 0;


    public WheelPicker(Context mContext) {
        super(mContext);

        init(mContext);
    }

    public WheelPicker(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        init(mContext);
        mLinearLayout = findViewById(R.id.linearLayout);
        mCustomScrollView = findViewById(R.id.customScrollView);
        mTextViewAuto = findViewById(R.id.textViewAuto);
    }

    public WheelPicker(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        init(mContext);
    }

    public void setDisplayedValues(ArrayList<String> values)  {

        mTextViewAuto.setTypeface(null, Typeface.BOLD);

        mWheelPickerValues = values;

        // Holds only the value rows, not the spacers, so index i here matches index i in the
        // values list.
        mItemList = new ArrayList<TextView>();

        // Each row is 35 dp in pixels, e.g. 105 px at a display density of 3.0. Scroll offsets for
        // rows are whole multiples of this.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        if (mLinearLayout.getChildCount() > 0) {
            mLinearLayout.removeAllViews();
        }

        // This will fill a requirement to add a view to parent at beginning, so main text view can be shown in the middle
        mItem = new TextView(mContext);
        mItem.setTextSize(COMPLEX_UNIT_SP, 20);
        mItem.setBackgroundColor(Color.TRANSPARENT);
        mLinearLayout.addView(mItem);

        for (String value : values) {
            mItem = new TextView(mContext);
            mItem.setTextSize(COMPLEX_UNIT_SP, 20);
            mItem.setText(value);
            mItem.setTextColor(Color.BLACK);
            mItem.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            mItem.setGravity(Gravity.CENTER); // set text inside the view to center
            mItem.setBackgroundColor(Color.TRANSPARENT);
            mItemList.add(mItem);
            mLinearLayout.addView(mItem);
        }

        // This will fill a requirement to add a view to parent at end.
        mItem = new TextView(mContext);
        mItem.setTextSize(COMPLEX_UNIT_SP, 20);
        mItem.setBackgroundColor(Color.TRANSPARENT);
        mLinearLayout.addView(mItem);

        // Scrolls to and highlights the first value. The listener hears of it only if a touch flag
        // is pending and the index actually changes.
        setCurrentIndex(0);

        mCustomScrollView.setOnTouchListener((v, event) -> {
            // if you touch the wheel - its supposed to use once
            // so we set the flag to true, so we know
            // next wheel move was from user.
            mWasFingerOnScreen = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Drops the highlight as soon as the finger lands, because the selection may
                // change as the wheel scrolls.
                removeHighlighting(getSelectedIndex());
                mFingerOnScreen = true;
                wasActionScrolling = false;
                // The down position is the reference for the 15 px movement test below.
                yPos = event.getY();
                mCustomScrollView.startDetectMoveTask();
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                mFingerOnScreen = false;

                //start stop detection unless it is already running
                if (!mPerformingStopDetection) {
                    mPerformingStopDetection = true;
                    mCustomScrollView.startDetectStopTask();
                }

                // A lift within 500 ms of the stored time with no scroll movement fires the double
                // tap; otherwise this lift becomes the new reference. E.g. still lifts at t and
                // t+300 ms fire it on the second.
                if ((System.currentTimeMillis() - tapTiming) < 500 &&
                        wasActionScrolling == false) {
                    if (onScrollListener != null) {
                        onScrollListener.onDoubleTapPerformed();
                    }
                } else {
                    tapTiming = System.currentTimeMillis();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float diffY = Math.abs(event.getY() - yPos);

                if ((diffY > 15)) {
                    wasActionScrolling = true;
                }
            }

            // Returning false lets the scroll view handle the event itself, so this listener only
            // observes touches.
            return false;
        });

        mCustomScrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override //during scroll (tracking element selected)
            public void onScrollMoved(int scrollY) {

            }

            @Override
            public void onScrollStopped(int scrollY) {
                mPerformingStopDetection = false;
                // check if finger is on the screen,
                // if not highlight the "chosen"
                // element.
                if (!mFingerOnScreen) {
                    // Rounds to the nearest row. With 105 px rows, scrollY 160 gives 1.52, so
                    // index 2, and setCurrentIndex then animates to 210 px.
                    int index = Math.round((float) scrollY / mItemHeight);
                    setCurrentIndex(index);
                }
            }
        });
    }

    /**
     * Out-of-range or unchanged indexes still clear the touch flag, so a later change made by code
     * is not reported as a touch.
     */
    private void setSelectedIndex(int index) {
        if (index < 0 ||
                index >= mWheelPickerValues.size() ||
                index == mSelectedIndex) {
            mWasFingerOnScreen = false;
            return;
        }
        mSelectedIndex = index;
        // Reports only changes that follow a touch, and consumes the flag so each touch gives at
        // most one callback.
        if (onScrollListener != null && mWasFingerOnScreen) {
            mWasFingerOnScreen = false;
            onScrollListener.onScrollChanged(mSelectedIndex);
        }
    }

    private int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    /**
     * Shows the value only while the wheel is hidden; a visible wheel blanks the auto text view.
     */
    private void setTextViewIndex(int index) {
        if (mWheelPickerValues == null) return;
        if (mWheelPickerValues.size() == 0) return;
        if (index < 0 || index >= mWheelPickerValues.size()) return;
        if (mWheelVisible) {
            mTextViewAuto.setText("");
        } else {
            mTextViewAuto.setText(mWheelPickerValues.get(index));
        }
    }

    /**
     * Posted, so it runs after work already queued on the view. Restores the default black,
     * normal, 20 sp style, and a bad index is caught and printed.
     */
    private void removeHighlighting(final int index) {
        (WheelPicker.this).post(() -> {
            try {
                lock.lock();
                mItemList.get(index).setTextColor(Color.BLACK);
                mItemList.get(index).setTypeface(null, Typeface.NORMAL);
                mItemList.get(index).setTextSize(COMPLEX_UNIT_SP, 20);
                lock.unlock();
            } catch (InterruptedException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                lock.unlock();
            }
        });
    }

    private void scrollTo(final int index) {
        if (mWheelPickerValues == null) return;
        if (mWheelPickerValues.size() == 0) return;
        if (index < 0 || index >= mWheelPickerValues.size()) return;
        if (mWheelVisible) {
            // The task reposts itself every 100 ms until the scroll view is shown. Then it
            // highlights the row red, bold and 24 sp, and animates scrollY to index times row
            // height over 250 ms; e.g. index 3 with 105 px rows goes to 315.
            scrollTask = () -> {
                try {
                    lock.lock();
                    if (mCustomScrollView.isShown()) {
                        mItemList.get(index).setTextColor(Color.RED);
                        mItemList.get(index).setTypeface(null, Typeface.BOLD);
                        mItemList.get(index).setTextSize(COMPLEX_UNIT_SP, 24);

                        ObjectAnimator.ofInt(mCustomScrollView, "scrollY", index * mItemHeight).setDuration(250).start();
                    } else {
                        postDelayed(scrollTask, 100);
                    }
                    lock.unlock();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
            (WheelPicker.this).post(scrollTask);
        } else {
            // With the wheel hidden, only the scroll position moves and nothing is highlighted.
            ObjectAnimator.ofInt(mCustomScrollView, "scrollY", index * mItemHeight).setDuration(250).start();
        }
    }

    /**
     * Order matters. The old index is unhighlighted before mSelectedIndex changes, and since both
     * style changes are posted, the unhighlight runs first, so reselecting the same index leaves
     * it highlighted.
     */
    public void setCurrentIndex(int index) {
        removeHighlighting(getSelectedIndex());
        try {
            lock.lock();
            scrollTo(index);
            setTextViewIndex(index);
            setSelectedIndex(index);
            lock.unlock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the flag is false, the auto text view takes the current selection.
     */
    public void hideWheel() {
        mWheelVisible = false;
        mCustomScrollView.setVisibility(INVISIBLE);
        setTextViewIndex(getSelectedIndex());
    }

    /**
     * Scrolls to and highlights the selection again, since scrollTo skips highlighting while the
     * wheel is hidden.
     */
    public void showWheel() {
        mWheelVisible = true;
        mCustomScrollView.setVisibility(VISIBLE);
        scrollTo(getSelectedIndex());
        setTextViewIndex(getSelectedIndex());
    }

    /**
     * Inflates the wheel layout into this view and caches its three children. Every constructor
     * calls it before anything else touches those fields.
     */
    private void init(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.wheelpicker_view, this);
        this.mContext = mContext;
        mLinearLayout = findViewById(R.id.linearLayout);
        mCustomScrollView = findViewById(R.id.customScrollView);
        mTextViewAuto = findViewById(R.id.textViewAuto);
    }

    public void setOnScrollListener(WheelPicker.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private Lock lock = new Lock();

    /**
     * A non-reentrant mutex on wait/notify: a thread calling lock() while holding it waits
     * forever. Code under the lock may post work that locks, as scrollTo does, but must never lock
     * directly.
     */
    private class Lock {
        private boolean isLocked = false;

        public synchronized void lock()
                throws InterruptedException {
            while (isLocked) {
                wait();
            }
            isLocked = true;
        }

        /**
         * notify wakes one waiting thread, which rechecks isLocked in its loop before taking the
         * lock.
         */
        public synchronized void unlock() {
            isLocked = false;
            notify();
        }
    }

    public interface OnScrollListener {
        /**
         * Called with the new index when a selection change follows a touch on the wheel.
         */
        void onScrollChanged(int index);

        /**
         * Called on the finger lift that completes a double tap.
         */
        void onDoubleTapPerformed();
    }
}
