/*
 * Builds a compass settings screen with a true-north switch row and a text row showing the
 * magnetic declination and coordinates for the last known location. Toggling the switch stores the
 * flag on instance and sends a TRUE_NORTH_CHANGED broadcast. setLocation computes the declination
 * with Android's GeomagneticField model, stores it on instance and replaces the previous
 * declination row. setLocation relies on the inflater field, so it only works after onCreateView
 * has stored it.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.suke.widget.SwitchButton;

import java.util.Locale;

public class CompassSettings extends BaseFragment
{
    View trueNorthView;
    View magneticDeclinationView;
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem( view, "", inflater);

        // Stored before any row is created, because createSwitchItem, createTextItem and any later
        // call to setLocation inflate through this field.
        this.inflater = inflater;

        trueNorthView = createSwitchItem(R.string.compass_settings_true_north_title, R.drawable.compass_icon_white);

        Location location = instance.getLastLocation();
        // If there is no last location, setLocation returns early and the screen has no
        // declination row yet.
        setLocation ( location);

        SwitchButton switchButton = trueNorthView.findViewById( R.id.switchButton);

        // Each toggle writes the flag to instance before broadcasting, so receivers that read
        // instance see the new value.
        switchButton.setOnCheckedChangeListener( (view1, b) ->
        {
            instance.setTrueNorthEnabled(b);
            broadcastUpdate("com.teltelin.vampire.vampire.TRUE_NORTH_CHANGED");
        } );

        switchButton.setChecked( instance.getTrueNorthEnabled());

        return view;
    }

    private View createSwitchItem( int titleId, int iconId )
    {
        View item = inflater.inflate( R.layout.item_icon_switch, linearLayout, false);

        ((TextView) item.findViewById( R.id.tvName)).setText( titleId);
        ((ImageView) item.findViewById( R.id.icon)).setImageResource(iconId);

        linearLayout.addView(item);
        return item;
    }

    private View createTextItem( String str )
    {
        View item = inflater.inflate( R.layout.item_text_wide, linearLayout, false);

        ((TextView) item.findViewById( R.id.tvText)).setText( str);
        linearLayout.addView(item);
        return item;
    }

    private void broadcastUpdate(final String action)
    {
        Intent intent = new Intent(action);
        instance.sendBroadcast(intent);
    }

    public void setLocation( Location location )
    {
        // A null location keeps whatever declination row is already shown.
        if ( location == null)
            return;

        // Removing the old row first keeps a single declination row. The new one is appended at
        // the end of linearLayout.
        if ( magneticDeclinationView != null)
            linearLayout.removeView( magneticDeclinationView);

        float latitudeDeg = (float) location.getLatitude();
        float longitudeDeg = (float) location.getLongitude();

        // Takes latitude and longitude in degrees, altitude in metres and the current time in
        // milliseconds. The declination is in degrees, positive when magnetic north lies east of
        // true north.
        GeomagneticField geomagneticField = new GeomagneticField(latitudeDeg, longitudeDeg, (float) location.getAltitude(), System.currentTimeMillis() );

        float declination = geomagneticField.getDeclination();


        instance.setMagneticDeclination( declination );

        magneticDeclinationView = createTextItem( getTextString(latitudeDeg, longitudeDeg, declination) );
    }

    /**
     * Produces the label, the declination to two decimals, then a new line with the coordinates to
     * six decimals, for example "7.46°" and then "55.750000, 37.620000". Locale.ROOT keeps a dot
     * as the decimal separator on every device locale.
     */
    private String getTextString( float latitudeDeg, float longtitudeDeg, float declination)
    {
        String text = getString(R.string.compass_settings_magnetic_declination) + " ";
        text += String.format( Locale.ROOT, "%.2f", declination) + "°\n";

        text += String.format( Locale.ROOT, "%.6f", latitudeDeg) + ", ";
        text += String.format( Locale.ROOT, "%.6f", longtitudeDeg);

        return text;
    }
}
