// Stand-in for the Mapbox maps SDK's VisibleRegion: the part of the world a map view shows.
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
