/*
 * Shows wind and correction readouts and switches between a connection layout and a
 * wind-parameters layout based on a meteostation-connected flag. onCreateView looks up every view
 * once, and the update methods then write straight into those fields, so they must not be called
 * before onCreateView has run. setMeteostationConnected stores the flag and applies it at once
 * only while a view exists; otherwise onCreateView applies it when the view is built. A double tap
 * on the meteostation panel goes through a gesture detector and opens the meteostation screen
 * through MainActivity, but only while connected.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class PagerFragment_11 extends BaseFragment {

    private FrameLayout mMeteostationPanel;
    private LinearLayout mLayoutMeteostationConnection;
    private LinearLayout mLayoutWindParameters;
    private TextView mTextWindAzimuth;
    private TextView mTextWindSpeed;
    private TextView mTextTargetElevation;
    private TextView mTextCorrectionElevation;
    private TextView mTextTargetWindage;
    private TextView mTextCorrectionWindage;
    private TextView mTextTargetElevationUnit;
    private TextView mTextTargetWindageUnit;
    private ImageView mElevationImageView;
    private ImageView mWindageImageView;
    private ImageView mWindAzimuthImageView;

    /**
     * Starts false, so a new view shows the connection layout until setMeteostationConnected(true)
     * is called.
     */
    private boolean mMeteostationConnected = false;

    private GestureDetectorCompat mDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {

        super.onCreateView(inflater, container, savedState);
        View view = inflater.inflate(R.layout.fragment_11, container, false);
        mElevationImageView = (ImageView) view.findViewById(R.id.elevationImageView);
        mWindageImageView = (ImageView) view.findViewById(R.id.windageImageView);
        mWindAzimuthImageView = (ImageView) view.findViewById(R.id.windAzimuthImageView);
        mTextWindSpeed = (TextView) view.findViewById(R.id.tvWindSpeed);
        mTextTargetWindage = (TextView) view.findViewById(R.id.textTargetWindage);
        mTextTargetElevation = (TextView) view.findViewById(R.id.textTargetElevation);
        mTextCorrectionWindage = (TextView) view.findViewById(R.id.textCorrectionWindage);
        mTextCorrectionElevation = (TextView) view.findViewById(R.id.textCorrectionElevation);
        mTextTargetWindageUnit = (TextView) view.findViewById(R.id.textTargetWindageUnit);
        mTextTargetElevationUnit = (TextView) view.findViewById(R.id.textTargetElevationUnit);
        mTextWindAzimuth = (TextView) view.findViewById(R.id.tvWindAzimuth);
        mMeteostationPanel = (FrameLayout) view.findViewById(R.id.meteostationPanel);
        mLayoutMeteostationConnection = (LinearLayout) view.findViewById(R.id.meteostationConnection);
        mLayoutWindParameters = (LinearLayout) view.findViewById(R.id.windParameters);

        // The detector is created before the touch listener is attached, so touchListener never
        // forwards to a null detector.
        mDetector = new GestureDetectorCompat(view.getContext(), new MyGestureListener());
        mMeteostationPanel.setOnTouchListener(touchListener);

        // Applies a flag that may have been set before the view existed, since
        // setMeteostationConnected skips setLayout while getView() is null.
        setLayout();

        return view;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Whether the panel consumes each event depends on what the detector's listener
            // returns.
            return mDetector.onTouchEvent(event);
        }
    };

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The cast requires the host activity to be MainActivity; when not connected the tap
            // is ignored.
            if (mMeteostationConnected) {
                ((MainActivity) getActivity()).showMeteostationFragment();
            }
            // Returns true in both cases, so the double tap is consumed even when nothing opens.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Must return true: if ACTION_DOWN is not consumed, the panel receives no further
            // events of the gesture and onDoubleTap would never fire.
            return true;
        }
    }

    /**
     * For example, 45 is shown as "45°".
     */
    public void updateWindAzimuth(int windAzimuth) { mTextWindAzimuth.setText(windAzimuth + "°"); }
    /**
     * The float is concatenated as is, so 3.5f shows "3.5 " followed by the unit string from
     * instance.
     */
    public void updateWindSpeed(float windSpeed) { mTextWindSpeed.setText(windSpeed + " " + instance.getWindSpeedLocalizationString()); }
    public void updateTargetElevation(String uom, String tElevation) { mTextTargetElevationUnit.setText(uom); mTextTargetElevation.setText(tElevation); }
    public void updateTargetWindage(String uom, String tWindage) { mTextTargetWindageUnit.setText(uom); mTextTargetWindage.setText(tWindage); }
    /**
     * Adds 90 degrees to match the elevation image's orientation: 0 becomes 90 and -30 becomes 60.
     * The windage and azimuth images use the raw value.
     */
    public void updateElevationImageView(int elevationImageViewRotation) { mElevationImageView.setRotation(elevationImageViewRotation + 90); }
    public void updateWindageImageView(int windageImageViewRotation) { mWindageImageView.setRotation(windageImageViewRotation); }
    public void updateWindAzimuthImageView(int windAzimuthImagerViewRotation) { mWindAzimuthImageView.setRotation(windAzimuthImagerViewRotation); }
    public void updateTargetElevationClicks(String cElevation) { mTextCorrectionElevation.setText(cElevation); }
    public void updateTargetWindageClicks(String cWindage) { mTextCorrectionWindage.setText(cWindage); }

    /**
     * Stores the flag and, while the view exists, immediately swaps which of the two layouts is visible.
     */
    public void setMeteostationConnected(boolean meteostationConnected) {
        mMeteostationConnected = meteostationConnected;
        // Before onCreateView the layout fields are still null, so this guard prevents a
        // NullPointerException; the stored flag is applied later.
        if (getView() != null) {
            setLayout();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both layouts taking up space, so swapping them does not
     * resize the panel.
     */
    private void setLayout() {
        if (mMeteostationConnected) {
            mLayoutMeteostationConnection.setVisibility(View.INVISIBLE);
            mLayoutWindParameters.setVisibility(View.VISIBLE);
        } else {
            mLayoutMeteostationConnection.setVisibility(View.VISIBLE);
            mLayoutWindParameters.setVisibility(View.INVISIBLE);
        }
    }

}
