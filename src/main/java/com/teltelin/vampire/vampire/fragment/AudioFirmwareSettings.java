/*
 * While the screen is resumed, shows one row for the sound firmware at the model's current audio
 * firmware index (its version, description and a device icon), followed by an install button.
 * onResume builds both rows with the inflater kept from onCreateView, and onPause removes them, so
 * each resume starts from an empty list. The button opens a confirm dialog. Only a confirmed
 * result sets the firmware file type, pauses notifications and starts loading the file from that
 * entry's URL.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

/**
 * Sound firmware screen: shows the sound firmware chosen in SelectAudioFirmware and a button that
 * confirms, then downloads and installs it.
 */
public class AudioFirmwareSettings extends BaseFragment
{
    private static final int REQUEST_LOAD_INSTALL = 1;

    Button btnInstall;

    /**
     * Kept from onCreateView because onResume, which runs after it, inflates the rows.
     */
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(view, R.string.update_firmware_sound, inflater);

        this.inflater = inflater;
        return view;
    }

    /**
     * The download starts only after the user confirms, through onActivityResult.
     */
    View.OnClickListener onClickListener = view -> showApplyCancelDialog(getResources().getString(R.string.update_firmware_load_install), REQUEST_LOAD_INSTALL, "dialog accept" );

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog leaves everything as it is.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_LOAD_INSTALL:
                    // File type 1 is the sound firmware (FIRMWARE_TYPE_SOUND).
                    activity.setFirmwareFileType(MainActivity.FIRMWARE_TYPE_SOUND);
                    activity.pauseNotifications();
                    // The URL is looked up at confirm time, so it follows the index that is
                    // current then.
                    activity.loadFirmwareFile( instance.getAudioFirmwareURL( instance.getCurrentAudioFirmwareIndex() ) );
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "AudioFirmwareSettings resume");

        addAudioFirmwareItem( instance.getAudioFirmwareVersion( instance.getCurrentAudioFirmwareIndex()), instance.getAudioFirmwareDescription( instance.getCurrentAudioFirmwareIndex()) );

        addInstallFirmwareButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("myLogs", "AudioFirmwareSettings pause" );

        // Without this, every resume would add another firmware row and another button.
        linearLayout.removeAllViews();
    }

    void addAudioFirmwareItem(String version, String description)
    {
        View item = inflater.inflate( R.layout.item_newest_firmware, linearLayout, false);

        ((TextView) item.findViewById( R.id.tvName)).setText( getString( R.string.select_audio_firmware_version) + " " + version);
        ((TextView) item.findViewById( R.id.textInfo)).setText( description);

        ImageView imageView = item.findViewById( R.id.icon);

        // Sound firmware is offered for the Solo and ST devices only.
        switch (instance.getDeviceType())
        {
            // Device types not listed fall through the switch and keep the icon the item layout
            // defines.
            case VAMPIRE_SOLO_OLED240:
            case VAMPIRE_SOLO_SSD1357:
            case VAMPIRE_SOLO:        imageView.setImageResource(R.drawable.solo);
                break;
            case VAMPIRE_ST_SSD1357:
            case VAMPIRE_ST:          imageView.setImageResource(R.drawable.st);
                break;
        }

        linearLayout.addView(item);
    }

    void addInstallFirmwareButton()
    {
        View item = inflater.inflate( R.layout.item_button, linearLayout, false);
        btnInstall = (Button) item.findViewById(R.id.button);
        btnInstall.setText(R.string.update_firmware_button_install);
        btnInstall.setOnClickListener( onClickListener );

        Context context = getContext();
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;

        // The cast holds because inflating with linearLayout as the parent gives the item that
        // layout's params.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        // Margins scale with screen width against a 1080-pixel reference: a 720-pixel screen gets
        // 720*100/1080 = 66.7, rounded to 67, above and 33 below. setMargins changes the params
        // the item already holds, so addView uses them.
        marginLayoutParams.setMargins( 0, Math.round(deviceWidth * 100 / 1080f), 0, Math.round(deviceWidth * 50 / 1080f));
        linearLayout.addView(item);
    }

}
