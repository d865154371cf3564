/*
 * Edits the Coriolis correction settings: a checkbox that enables it and two rows, latitude and
 * azimuth, that open integer dialogs. The enable flag is bit 1 of the BC options byte. The auto
 * flags live in the Coriolis auto byte, with bit 0 for latitude and bit 1 for azimuth. Every
 * change is written to instance and then sent through the matching activity write method. The
 * broadcast receiver refreshes the rows, the checkbox and any open dialog when these values change
 * elsewhere.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class CoriolisParams extends BaseFragment
{
    private static final int REQUEST_CORIOLIS_LATITUDE    = 1;
    private static final int REQUEST_CORIOLIS_AZIMUTH     = 2;

    /**
     * Both constants equal 1 but index different bytes: POSITION_AZIMUTH indexes the Coriolis auto
     * byte, and POSITION_CORIOLIS indexes the BC options byte.
     */
    private static final int POSITION_LATITUDE = 0;
    private static final int POSITION_AZIMUTH  = 1;
    private static final int POSITION_CORIOLIS = 1;

    View coriolisLatitude;
    View coriolisAzimuth;

    CheckBox enableCoriolisCheckBox;
    View enableCoriolisView;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem( view, R.string.coriolis_params_title, inflater);

        enableCoriolisView = createCheckItem(inflater,R.string.bc_settings_coriolis_usage);
        enableCoriolisCheckBox = enableCoriolisView.findViewById( R.id.checkBox);
        // The checkbox shares the row's listener; onClick maps a tap on the box back to its row.
        enableCoriolisCheckBox.setOnClickListener( onClickListener);

        byte options = instance.getBcoptionsUseParams();

        // Bit 1 sets the initial state. For example, options 0b10 shows the box checked and 0b01
        // shows it unchecked.
        enableCoriolisCheckBox.setChecked( ((options >> POSITION_CORIOLIS) & 1 ) == 1 );

        coriolisLatitude = createItem( inflater, R.layout.item_arrow_info, R.string.coriolis_params_latitude, instance.getCoriolisLatitude() + "°", onClickListener);
        coriolisAzimuth = createItem( inflater, R.layout.item_arrow_info, R.string.coriolis_params_azimuth, instance.getCoriolisAzimuth() + "°", onClickListener);

        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A tap on the checkbox itself is treated as a tap on its parent row, so both reach
            // the same branch.
            if ( view.getId() == R.id.checkBox)
                view = (View) view.getParent();

            if ( view == enableCoriolisView)   // включение использования параметров Кориолиса
            {
                byte options = instance.getBcoptionsUseParams();

                // The new state is the inverse of the stored bit rather than the box's own state,
                // and the box is then forced to match it.
                boolean status = !((( options >> POSITION_CORIOLIS) & 1 ) == 1);

                enableCoriolisCheckBox.setChecked( status );

                // The cast is needed because the bit operations produce an int. For example,
                // 0b0101 with status true becomes 0b0111, and 0b0111 with status false becomes
                // 0b0101.
                options = status ? (byte) ( options | ( 1 << POSITION_CORIOLIS )) : (byte) ( options & (~( 1 << POSITION_CORIOLIS )));
                instance.setBcoptionsUseParams( options);
                activity.writeBCOptionsUseParams( options);
            }
            else if ( view == coriolisLatitude)
            {
                // Latitude is edited with bounds -90 and 90. The result returns to
                // onActivityResult under REQUEST_CORIOLIS_LATITUDE.
                showIntDialog( getString( R.string.coriolis_params_latitude) + ", °",  instance.getCoriolisLatitude(), -90, 90, 1, true, true, false, getString( R.string.dialog_edit_mode_auto), false, REQUEST_CORIOLIS_LATITUDE, "coriolis");
            }
            else if ( view == coriolisAzimuth)
            {
                // Azimuth uses bounds 0 and 359, and the current auto state from getAutoParameters
                // is handed to the dialog.
                showIntDialog( getString( R.string.coriolis_params_azimuth) + ", °",  instance.getCoriolisAzimuth(), 0, 359, 1, true, false, true, getString( R.string.dialog_edit_mode_auto), getAutoParameters( POSITION_AZIMUTH ), REQUEST_CORIOLIS_AZIMUTH, "coriolis");
            }
        }
    };

    View createCheckItem( LayoutInflater inflater, int titleId )
    {
        // Inflating against linearLayout gives the row LinearLayout params, which the cast below
        // depends on.
        View item = inflater.inflate( R.layout.item_checkbox, linearLayout, false);

        ((TextView) item.findViewById( R.id.tvName)).setText( titleId);
        linearLayout.addView(item);

        item.setOnClickListener( onClickListener);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
        // Adds a 15 dp bottom margin converted to pixels, for example 30 px at a density of 2.0.
        params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        item.setLayoutParams( params);

        return item;
    }

    /**
     * Returns true when the bit is clear. For example, an auto byte of 0b01 at position 1 reads
     * bit 0, so the result is true. A set bit gives false.
     */
    boolean getAutoParameters( int bitPosition )
    {
        return ( ( instance.getCoriolisAuto() >> bitPosition ) & 1 ) == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // Missing extras fall back to 0 and false.
            int intResult = data.getIntExtra("result", 0);
            boolean option = data.getBooleanExtra("option_result", false);
            switch (requestCode)
            {
                case REQUEST_CORIOLIS_LATITUDE:
                    ((TextView) coriolisLatitude.findViewById( R.id.textInfo)).setText(intResult + "°");
                    instance.setCoriolisLatitude( intResult);
                    activity.writeCoriolisLatitude( intResult);

                    byte auto = instance.getCoriolisAuto();
                    // For latitude, a true option sets bit 0 and a false option clears it. For
                    // example, 0b10 with option true becomes 0b11.
                    auto = option ? (byte) (auto | ( 1 << POSITION_LATITUDE ) ) : (byte) (auto & (~( 1 << POSITION_LATITUDE )));
                    instance.setCoriolisAuto( auto );
                    activity.writeCoriolisAuto( auto);
                    break;

                case REQUEST_CORIOLIS_AZIMUTH:
                    ((TextView) coriolisAzimuth.findViewById( R.id.textInfo)).setText(intResult + "°");
                    instance.setCoriolisAzimuth( intResult);
                    activity.writeCoriolisAzimuth( intResult);

                    auto = instance.getCoriolisAuto();
                    // Azimuth uses the opposite polarity: a true option clears bit 1 and a false
                    // option sets it, matching getAutoParameters. For example, 0b11 with option
                    // true becomes 0b01.
                    auto = option ? (byte) (auto & (~( 1 << POSITION_AZIMUTH ))) : (byte) (auto | ( 1 << POSITION_AZIMUTH ));
                    instance.setCoriolisAuto( auto);
                    activity.writeCoriolisAuto( auto);
                    break;
            }
        }
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if ("com.teltelin.vampire.vampire.CORIOLIS_LATITUDE_CHANGED".equals(action)) {
                    updateItemInfo( coriolisLatitude, instance.getCoriolisLatitude() + "°");
                    // An open dialog is updated only while it is visible and was opened for
                    // latitude, so the azimuth dialog never receives a latitude value.
                    if ( ( dialogIntEdit != null ) && dialogIntEdit.isVisible() && ( dialogIntEdit.getTargetRequestCode() == REQUEST_CORIOLIS_LATITUDE ) )
                        dialogIntEdit.updateValue( instance.getCoriolisLatitude() );
                } else if ("com.teltelin.vampire.vampire.CORIOLIS_AZIMUTH_CHANGED".equals(action)) {
                    updateItemInfo( coriolisAzimuth, instance.getCoriolisAzimuth() + "°");
                    if ( ( dialogIntEdit != null ) && dialogIntEdit.isVisible() && ( dialogIntEdit.getTargetRequestCode() == REQUEST_CORIOLIS_AZIMUTH ) )
                        dialogIntEdit.updateValue( instance.getCoriolisAzimuth() );
                } else if ("com.teltelin.vampire.vampire.CORIOLIS_AUTO_CHANGED".equals(action)) {
                    // Only an open azimuth dialog receives auto-flag changes.
                    Log.d("myLogs", "CORIOLIS_AUTO_CHANGED: " + getAutoParameters( POSITION_AZIMUTH ));
                    if ( ( dialogIntEdit != null ) && dialogIntEdit.isVisible() && ( dialogIntEdit.getTargetRequestCode() == REQUEST_CORIOLIS_AZIMUTH ) )
                        dialogIntEdit.updateOptionValue( getAutoParameters( POSITION_AZIMUTH ) );
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED".equals(action)) {
                    byte options = instance.getBcoptionsUseParams();
                    enableCoriolisCheckBox.setChecked( ((options >> POSITION_CORIOLIS) & 1 ) == 1);
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // Lists the four actions that the receiver handles.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.CORIOLIS_LATITUDE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CORIOLIS_AZIMUTH_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CORIOLIS_AUTO_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED");

        return intentFilter;
    }
}
