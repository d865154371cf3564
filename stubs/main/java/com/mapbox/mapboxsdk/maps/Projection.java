// Stand-in for the Mapbox maps SDK's Projection: screen pixels of the map view <-> LatLng for the
// map's current camera, by a plain Web-Mercator with 256 px tiles at the camera's zoom, the
// camera target at the centre of the view (bearing and tilt are not applied).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
    static final double TILE_SIZE = 256;
    static final double MAX_LATITUDE = 85.05112877980659;

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        double[] centre = project(c.target, world);
        return unproject(centre[0] + point.x - map.viewWidth() / 2.0,
                centre[1] + point.y - map.viewHeight() / 2.0, world);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        double[] centre = project(c.target, world);
        double[] p = project(location, world);
        // The copy of the world nearest the centre, so a point across the 180th meridian shows.
        double dx = p[0] - centre[0];
        dx -= Math.round(dx / world) * world;
        return new PointF((float) (dx + map.viewWidth() / 2.0),
                (float) (p[1] - centre[1] + map.viewHeight() / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.viewWidth();
        int h = map.viewHeight();
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        double[] centre = project(c.target, world);
        double north = unprojectLatitude(centre[1] - h / 2.0, world);
        double south = unprojectLatitude(centre[1] + h / 2.0, world);
        double west, east;
        if (w >= world) {
            west = -180;
            east = 180;
        } else {
            west = wrap((centre[0] - w / 2.0) / world * 360 - 180);
            east = wrap((centre[0] + w / 2.0) / world * 360 - 180);
        }
        return new VisibleRegion(new LatLngBounds(north, east, south, west));
    }

    // ---- Web-Mercator ----

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** World pixel coordinates (0..world on both axes) of a position. */
    static double[] project(LatLng l, double world) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, l.getLatitude()));
        double x = (l.getLongitude() + 180) / 360 * world;
        double s = Math.sin(Math.toRadians(lat));
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
        return new double[] {x, y};
    }

    static LatLng unproject(double x, double y, double world) {
        return new LatLng(unprojectLatitude(y, world), wrap(x / world * 360 - 180));
    }

    private static double unprojectLatitude(double y, double world) {
        double n = Math.PI * (1 - 2 * y / world);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
    }

    private static double wrap(double lng) {
        if (lng >= -180 && lng <= 180) return lng;
        return ((lng + 180) % 360 + 360) % 360 - 180;
    }
}
