/*
 * Fragment for picking a radio frequency offset from -200 to 200 on a wheel picker. It builds an
 * action bar with a home button that goes back and an Apply label. It then fills the wheel with
 * the 401 possible values and selects the offset currently stored in the Vampire application
 * object. Any selection on the wheel marks the value as changed and shows Apply. Apply stores the
 * picked value in the application object, asks MainActivity to write it, and then goes back.
 * setParentTitle should be called before the view is created, because the home icon is built from
 * parentTitle.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class MeteostationFrequencyOffsetSettings extends Fragment {

    final String LOG_TAG = "myLogs";

    FragmentTransaction fTrans;
    com.aigestudio.wheelpicker.WheelPicker mWheelPicker;
    TextView mTvApply;

    Vampire instance;

    final private static int MIN_FREQ_OFFSET = -200;
    final private static int MAX_FREQ_OFFSET = 200;

    LayoutInflater inflater;

    String parentTitle;

    void setParentTitle( String title ) {
        parentTitle = title;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        this.inflater = inflater;
        View view = inflater.inflate( R.layout.fragment_windmaster_frequency_offset, null );
        // This must be assigned before setActionBar and setUpWheelPicker, since both read
        // instance.
        instance = (Vampire) getActivity().getApplication();
        RelativeLayout mRelativeActionBar = view.findViewById( R.id.layoutActionBar );
        // The action bar is set up first because it finds mTvApply, which the wheel's selection
        // listener later makes visible.
        setActionBar( mRelativeActionBar );
        RelativeLayout mRelativeContent = view.findViewById( R.id.layoutContent );
        setUpWheelPicker( mRelativeContent );
        return view;
    }

    private void setUpWheelPicker( RelativeLayout parentLayout ) {
        mWheelPicker = parentLayout.findViewById( R.id.wheelPicker );
        List<Integer> dataValues = new ArrayList<>();
        // Builds 401 entries: position 0 holds -200, position 200 holds 0 and position 400 holds
        // 200.
        for ( int i = MIN_FREQ_OFFSET; i < MAX_FREQ_OFFSET + 1; i++ ) {
            dataValues.add( i );
        }
        mWheelPicker.setData( dataValues );
        // For example, a stored offset of 15 selects position 215.
        mWheelPicker.setSelectedItemPosition( getItemPositionByValue( instance.getRfFrequencyOffset() ) );
        mWheelPicker.setOnItemSelectedListener( new com.aigestudio.wheelpicker.WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected( com.aigestudio.wheelpicker.WheelPicker picker, Object data, int position ) {
                mOffsetChanged = true;
                mTvApply.setVisibility( View.VISIBLE );
            }
        } );
    }

    private void setActionBar( RelativeLayout mRelativeActionBar ) {
        Bitmap iconHomeDefault = BitmapFactory.decodeResource( getResources(), R.drawable.arrow_left_yellow );
        Bitmap homeBitmap = instance.createHomeIconBitmap( parentTitle, inflater, iconHomeDefault );
        ImageButton mImageButtonHome = mRelativeActionBar.findViewById( R.id.btnHome );
        mImageButtonHome.setImageBitmap( homeBitmap );
        mImageButtonHome.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                getActivity().onBackPressed();
            }
        } );
        mTvApply = mRelativeActionBar.findViewById( R.id.tvApply );
        mTvApply.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // If the wheel was never moved, Apply only goes back and writes nothing.
                if ( mOffsetChanged ) {
                    int currentItemPosition = mWheelPicker.getCurrentItemPosition();
                    int newValue = getValueByItemPosition( currentItemPosition );
                    instance.setRfFrequencyOffset( newValue );
                    ((MainActivity) getActivity()).writeRfFrequencyOffset( newValue );
                }
                getActivity().onBackPressed();
            }
        } );
    }

    private int getItemPositionByValue( int value ) {
        // Shifts the value so -200 maps to position 0, and 0 maps to 200.
        return value - MIN_FREQ_OFFSET;
    }

    private int getValueByItemPosition( int itemPosition ) {
        // Inverse of getItemPositionByValue: position 215 gives 15.
        return itemPosition + MIN_FREQ_OFFSET;
    }

    /**
     * Set by the wheel's selection listener and read by Apply. It starts false for each new
     * fragment instance.
     */
    private boolean mOffsetChanged = false;
}
