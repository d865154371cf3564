// Stand-in for the Mapbox maps SDK's LatLngBounds: a latitude/longitude box, which may cross
// the 180th meridian (then west > east).
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    /** Longitudes in -180..180; a box at least 360 degrees wide is given as west -180, east 180. */
    public LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public boolean contains(LatLng point) {
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        if (lat < south || lat > north) return false;
        return west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
    }

    @Override
    public String toString() {
        return "N:" + north + "; E:" + east + "; S:" + south + "; W:" + west;
    }
}
