/*
 * Dialog for choosing one of three map styles. Clicking a row puts the blue checkmark on that row,
 * clears it from the other two and passes a style string resource id to MainActivity.setMapType.
 * The dialog stays open, so the user can switch styles several times. Tapping outside the dialog
 * cancels it, and cancelling goes through the activity's back handling. The close row instead
 * resets the activity's enteringMapType flag and dismisses the dialog.
 */
package com.teltelin.vampire.vampire;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DialogMapType extends Dialog {

    private final String LOG_TAG = "myLogs";

    private MainActivity mActivity;

    private RelativeLayout mLayoutTypeScheme, mLayoutTypeSatellite, mLayoutTypeHybrid, mLayoutClose;
    private ImageView imgvScheme, imgvSatellite, imgvHybrid;

    public DialogMapType( MainActivity activity ) {
        super( activity, R.style.DialogMapType );
        mActivity = activity;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.map_type_fragment );
        setCanceledOnTouchOutside( true );
        // Cancelling, whether by a tap outside or by the back key, is forwarded to onBackPressed
        // so the activity can leave its map-type state.
        setOnCancelListener( dialog -> mActivity.onBackPressed() );

        mLayoutTypeScheme = findViewById( R.id.map_layout_type_scheme );
        mLayoutTypeSatellite = findViewById( R.id.map_layout_type_satellite );
        mLayoutTypeHybrid = findViewById( R.id.map_layout_type_hybrid );
        mLayoutClose = findViewById( R.id.map_layout_close );

        imgvScheme = findViewById( R.id.imgvScheme );
        imgvSatellite = findViewById( R.id.imgvSatellite );
        imgvHybrid = findViewById( R.id.imgvHybrid );

        // All four rows share one listener, which tells them apart by comparing view identity.
        mLayoutTypeScheme.setOnClickListener( onClickListener );
        mLayoutTypeSatellite.setOnClickListener( onClickListener );
        mLayoutTypeHybrid.setOnClickListener( onClickListener );
        mLayoutClose.setOnClickListener( onClickListener );
    }

    /**
     * This field is initialized while the dialog is constructed, so it already exists when
     * onCreate registers it on the rows.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            if ( v == mLayoutTypeScheme ) {
                imgvScheme.setImageResource( R.drawable.checkmark_blue );
                // A resource id of 0 removes the image, which hides the checkmark on the rows that
                // were not picked.
                imgvSatellite.setImageResource( 0 );
                imgvHybrid.setImageResource( 0 );
                mActivity.setMapType( R.string.mapbox_style_mapbox_streets );
            } else if ( v == mLayoutTypeSatellite ) {
                imgvScheme.setImageResource( 0 );
                imgvSatellite.setImageResource( R.drawable.checkmark_blue );
                imgvHybrid.setImageResource( 0 );
                mActivity.setMapType( R.string.mapbox_style_satellite );
            } else if ( v == mLayoutTypeHybrid ) {
                imgvScheme.setImageResource( 0 );
                imgvSatellite.setImageResource( 0 );
                imgvHybrid.setImageResource( R.drawable.checkmark_blue );
                mActivity.setMapType( R.string.mapbox_style_satellite_streets );
            } else if ( v == mLayoutClose ) {
                // Calling dismiss does not run the cancel listener, so onBackPressed is not called
                // on this path. That is why the flag is reset here directly.
                mActivity.enteringMapType = false;
                dismiss();
            }
        }
    };
}
