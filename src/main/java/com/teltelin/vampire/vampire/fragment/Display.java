/*
 * Shows the device display settings: a brightness row that opens a seek-bar dialog, and color mode
 * and rotation rows that open radio-button dialogs. colorMode and rotationMode turn stored indices
 * into labels, so a stored index must fall inside its list. Choices are saved to instance and then
 * written through the activity. The broadcast receiver refreshes the row labels and any matching
 * open dialog.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

import java.util.ArrayList;

public class Display extends BaseFragment
{
    private static final int REQUEST_DISPLAY_SETTINGS = 1;
    private static final int REQUEST_DISPLAY_COLOR_MODE = 2;
    private static final int REQUEST_DISPLAY_ROTATE_MODE = 3;

    View brightnessView;

    View modeView;          // цветовой режим
    View rotateView;        // поворот экрана

    /**
     * A list position equals the stored color mode index: 0 color, 1 black, 2 white.
     */
    ArrayList<String> colorMode;
    /**
     * Positions 0 to 4 stand for 0, 90, -90, 180 and auto. Reordering the list changes what each
     * stored value shows.
     */
    ArrayList<String> rotationMode;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem( view, R.string.system_display, inflater);

        colorMode = new ArrayList<>();
        colorMode.add( getResources().getString( R.string.display_mode_color));
        colorMode.add( getResources().getString( R.string.display_mode_black));
        colorMode.add( getResources().getString( R.string.display_mode_white));

        rotationMode = new ArrayList<>();
        rotationMode.add( getResources().getString( R.string.display_rotation_mode_0));
        rotationMode.add( getResources().getString( R.string.display_rotation_mode_90));
        rotationMode.add( getResources().getString( R.string.display_rotation_mode_n90));
        rotationMode.add( getResources().getString( R.string.display_rotation_mode_180));
        rotationMode.add( getResources().getString( R.string.display_rotation_mode_auto));

        brightnessView = createItem( R.string.display_brightness, inflater);

        // For the two ST device types no rotation row is built, and rotateView stays null.
        if ( ( instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST ) && ( instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) )
            rotateView = createItem( inflater, R.layout.item_arrow_info, R.string.display_rotation, rotationMode.get( instance.getDisplayRotateMode()), onClickListener );

        // The color mode row is always added, and it comes after the rotation row when that row
        // exists.
        modeView = createItem( inflater, R.layout.item_arrow_info, R.string.display_mode, colorMode.get( instance.getDisplayColorMode()), onClickListener );

        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            // Logs the title of the tapped row.
            Log.d("myLogs", ((TextView) view.findViewById( R.id.tvName)).getText().toString() );

            if ( view == brightnessView )  // яркость экрана
            {
                // option is true only for the two ST types. It is passed to the dialog together
                // with the auto-brightness text and the current auto flag.
                boolean option = ( instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ) || ( instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357 );

                showSeekBarDialog( getString(R.string.system_dialog_display_title), instance.getDisplayBrightness(), option, getString( R.string.system_dialog_display_option_text), instance.getDisplayAutoBrightness(), REQUEST_DISPLAY_SETTINGS, "dialogSeekBar" );
            } else if ( view == modeView )    // цветовой режим
            {
                showRadioButtonsDialog(  getResources().getString( R.string.display_mode), colorMode, instance.getDisplayColorMode(), REQUEST_DISPLAY_COLOR_MODE, "display" );
            } else if ( view == rotateView )  // поворот экрана
            {
                showRadioButtonsDialog( getResources().getString( R.string.display_rotation), rotationMode, instance.getDisplayRotateMode(), REQUEST_DISPLAY_ROTATE_MODE, "display");
            }
        }
    };

    /**
     * Builds a plain arrow row with a title and this screen's listener, then appends it. Its
     * parameter order sets it apart from the info-row createItem used for the other rows.
     */
    View createItem( int titleId, LayoutInflater inflater )
    {
        View item = inflater.inflate( R.layout.item_arrow, linearLayout, false);

        ((TextView) item.findViewById( R.id.tvName)).setText( titleId);
        item.setOnClickListener( onClickListener);
        linearLayout.addView(item);
        return item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_DISPLAY_SETTINGS:
                    // Narrowing to byte wraps values above 127, for example 200 becomes -56.
                    byte brightness = (byte) data.getIntExtra("result", 0);
                    // Only the ST types read and store the auto option. When it is set, -128, the
                    // smallest byte, is written instead of the slider value.
                    if ( ( instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ) || ( instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357 ) )
                    {
                        boolean option = data.getBooleanExtra("option_result", false);
                        instance.setDisplayAutoBrightness( option );

                        if ( option )
                            brightness = -128;
                    }

                    // Brightness is stored and written for every device type. For the other types
                    // it is always the slider value.
                    instance.setDisplayBrightness( brightness );
                    activity.writeDisplayBrightness( brightness );
                    break;

                case REQUEST_DISPLAY_COLOR_MODE:
                    int colorIndex = data.getIntExtra("result", 0);
                    ((TextView) modeView.findViewById( R.id.textInfo)).setText( colorMode.get( colorIndex ));
                    instance.setDisplayColorMode( colorIndex );
                    activity.writeDisplayColorMode( colorIndex );
                    break;

                case REQUEST_DISPLAY_ROTATE_MODE:
                    int rotateIndex = data.getIntExtra("result", 0);
                    ((TextView) rotateView.findViewById( R.id.textInfo)).setText( rotationMode.get( rotateIndex ));
                    instance.setDisplayRotateMode( rotateIndex );
                    activity.writeDisplayRotateMode( rotateIndex );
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

                if ("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_AUTO_BRIGHTNESS_CHANGED".equals(action)) {
                    // Each open dialog is updated only when it is visible and was opened for the
                    // matching request code, so a color index never lands in the rotation dialog.
                    if ( ( dialogSeekBar != null ) && dialogSeekBar.isVisible() && dialogSeekBar.getTargetRequestCode() == REQUEST_DISPLAY_SETTINGS)
                        dialogSeekBar.setOptionValue( instance.getDisplayAutoBrightness() );
                } else if ("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_BRIGHTNESS_CHANGED".equals(action)) {
                    if ( ( dialogSeekBar != null ) && dialogSeekBar.isVisible() && dialogSeekBar.getTargetRequestCode() == REQUEST_DISPLAY_SETTINGS)
                        dialogSeekBar.setValue( instance.getDisplayBrightness() );
                } else if ("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_COLOR_MODE_CHANGED".equals(action)) {
                    // The label is recomputed from the stored index, which must be within
                    // colorMode.
                    String text = colorMode.get(instance.getDisplayColorMode() );
                    updateItemInfo( modeView, text );
                    if ( ( dialogRadioButtons != null ) && dialogRadioButtons.isVisible() && dialogRadioButtons.getTargetRequestCode() == REQUEST_DISPLAY_COLOR_MODE)
                        dialogRadioButtons.setSelectedOptionIndex( instance.getDisplayColorMode());
                }  else if ("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_ROTATE_MODE_CHANGED".equals(action)) {
                    String text = rotationMode.get(instance.getDisplayRotateMode());
                    updateItemInfo( rotateView, text );
                    if ( ( dialogRadioButtons != null ) && dialogRadioButtons.isVisible() && dialogRadioButtons.getTargetRequestCode() == REQUEST_DISPLAY_ROTATE_MODE)
                        dialogRadioButtons.setSelectedOptionIndex( instance.getDisplayRotateMode());
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // Lists the four actions that the receiver handles.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_AUTO_BRIGHTNESS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_BRIGHTNESS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_COLOR_MODE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SYSTEM_DISPLAY_ROTATE_MODE_CHANGED");

        return intentFilter;
    }
}
