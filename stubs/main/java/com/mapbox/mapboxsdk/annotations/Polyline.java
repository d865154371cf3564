// Stand-in for the Mapbox maps SDK's Polyline: a line through points on a MapboxMap. Changing
// its points or its colour updates the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final MapboxMap map;
    private List<LatLng> points;
    private int color;
    private final float width;

    /** Made by MapboxMap.addPolyline. */
    public Polyline(MapboxMap map, PolylineOptions options) {
        this.map = map;
        this.points = options.getPoints();
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        map.updatePolyline(this);
    }

    public void setColor(int color) {
        this.color = color;
        map.updatePolyline(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    /** In dp. */
    public float getWidth() {
        return width;
    }
}
