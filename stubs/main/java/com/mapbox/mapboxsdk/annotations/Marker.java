// Stand-in for the Mapbox maps SDK's Marker: an icon at a position on a MapboxMap. Moving it or
// changing its icon updates the map; remove() takes it off the map (nothing happens once it is
// off). getPosition() gives back the very LatLng it was given.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {
    private final MapboxMap map;
    private LatLng position;
    private Icon icon;

    /** Made by MapboxMap.addMarker. */
    public Marker(MapboxMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.updateMarker(this);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        map.updateMarker(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
