/*
 * Shows a firmware update screen. Each resume adds a card with the newest version, its description
 * and a device image, followed by an install button, and each pause clears them again. The button
 * opens a confirmation dialog. On OK, it sets the default firmware file type, pauses notifications
 * and loads the firmware from the URL at the current firmware index.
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

public class FirmwareSettings extends BaseFragment
{
    private static final int REQUEST_LOAD_INSTALL = 1;

    Button btnInstall;                   // Кнопка "Установить прошивку"

    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(view, R.string.firmware_settings_title, inflater);

        // Kept for the rows that onResume builds, which happens after onCreateView in the fragment
        // lifecycle.
        this.inflater = inflater;
        return view;
    }

    /**
     * A tap only asks for confirmation; loading starts in onActivityResult after RESULT_OK.
     */
    View.OnClickListener onClickListener = view -> showApplyCancelDialog(getResources().getString(R.string.update_firmware_load_install), REQUEST_LOAD_INSTALL, "dialog accept" );

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_LOAD_INSTALL:
                    // The file type and the notification pause are set before loadFirmwareFile
                    // runs, so both are in place when loading begins.
                    activity.setFirmwareFileType(MainActivity.FIRMWARE_TYPE_DEFAULT);
                    activity.pauseNotifications();
                    // The card uses the same getCurrentFirmwareIndex call for its version and
                    // description, so the download matches the card as long as the index has not
                    // changed.
                    activity.loadFirmwareFile( instance.getFirmwareURL( instance.getCurrentFirmwareIndex() ) );
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "UpdateFirmware resume");


        // информация о самой новой прошивке

        addNewFirmwareItem( instance.getFirmwareVersion( instance.getCurrentFirmwareIndex()), instance.getFirmwareDescription( instance.getCurrentFirmwareIndex()) );

        addInstallFirmwareButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("myLogs", "UpdateFirmware pause" );

        // Pairs with onResume. Without this clear, every resume would add another card and another
        // install button.
        linearLayout.removeAllViews();
    }

    void addNewFirmwareItem(String version, String description)
    {
        View item = inflater.inflate( R.layout.item_newest_firmware, linearLayout, false);

        ((TextView) item.findViewById( R.id.tvName)).setText( getString( R.string.update_firmware_newest_version) + " " + version);
        ((TextView) item.findViewById( R.id.textInfo)).setText( description);

        ImageView imageView = item.findViewById( R.id.icon);

        // Any device type not listed keeps the image from the layout.
        switch (instance.getDeviceType())
        {
            case VAMPIRE_SOLO_OLED240:
            case VAMPIRE_SOLO_SSD1357:
            case VAMPIRE_SOLO:        imageView.setImageResource(R.drawable.solo);
                break;
            case VAMPIRE_ST_SSD1357:
            case VAMPIRE_ST:          imageView.setImageResource(R.drawable.st);
                break;
            case WINDMASTER_FT205:    imageView.setImageResource(R.drawable.windmaster_ft205);
                break;
            case WINDMASTER_CALYPSO:  imageView.setImageResource(R.drawable.windmaster_calypso);
                break;
            case WINDMASTER:          imageView.setImageResource(R.drawable.windmaster);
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

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        // Margins scale with screen width against a 1080 px reference: the top is 100/1080 of the
        // width and the bottom is 50/1080. For example, 720 px gives 72000/1080f = 66.67, rounded
        // to 67, and 33.33, rounded to 33.
        marginLayoutParams.setMargins( 0, Math.round(deviceWidth * 100 / 1080f), 0, Math.round(deviceWidth * 50 / 1080f));
        linearLayout.addView(item);
    }

}
