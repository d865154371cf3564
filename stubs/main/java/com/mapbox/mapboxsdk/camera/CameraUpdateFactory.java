// Stand-in for the Mapbox maps SDK's CameraUpdateFactory: zoom in or out by one level, or move
// to a camera position (keeping the current values for what that position leaves unset).
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
    }

    public static CameraUpdate zoomOut() {
        return c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
    }

    public static CameraUpdate newCameraPosition(CameraPosition p) {
        return c -> new CameraPosition(
                p.target != null ? p.target : c.target,
                Double.isNaN(p.zoom) ? c.zoom : p.zoom,
                Double.isNaN(p.tilt) ? c.tilt : p.tilt,
                Double.isNaN(p.bearing) ? c.bearing : p.bearing);
    }
}
