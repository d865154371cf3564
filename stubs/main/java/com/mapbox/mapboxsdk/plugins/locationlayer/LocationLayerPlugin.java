// Stand-in for the Mapbox location-layer plugin (it draws through the native map renderer,
// which cannot run on the JVM): listens to the app's LocationEngine (the real, served telemetry
// class) and draws the user's position on the MapView, in the mode last set and read back by
// getLocationLayerMode(): 0 none (hidden), 4 compass (dot with a bearing arrow), 8 navigation
// (arrow), 18 tracking (dot). The camera is not moved.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

public final class LocationLayerPlugin {
    private static final int NONE = 0;
    private static final int COMPASS = 4;
    private static final int NAVIGATION = 8;

    private final MapboxMap map;
    private final LocationEngine engine;
    private final LocationLayerOptions options;
    private final Layer layer;
    private volatile Location location;
    private int mode = NONE;

    private final LocationEngineListener engineListener = new LocationEngineListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onLocationChanged(Location l) {
            if (l == null) return;
            location = l;
            layer.postInvalidate();
        }
    };

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine,
                               LocationLayerOptions options) {
        this.map = mapboxMap;
        this.engine = locationEngine;
        this.options = options != null ? options : LocationLayerOptions.builder(mapView.getContext()).build();
        this.layer = new Layer(mapView.getContext());
        mapView.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (engine != null) {
            engine.addLocationEngineListener(engineListener);
            try {
                location = engine.getLastLocation();
            } catch (RuntimeException e) {
                // No permission or no fix yet: wait for the engine to report one.
            }
        }
    }

    /** Sets the mode (see the top of this file); 0 hides the layer. */
    public void setLocationLayerEnabled(int locationLayerMode) {
        mode = locationLayerMode;
        layer.invalidate();
    }

    public int getLocationLayerMode() {
        return mode;
    }

    public void onStart() {
        if (engine != null) {
            engine.removeLocationEngineListener(engineListener);
            engine.addLocationEngineListener(engineListener);
        }
        layer.invalidate();
    }

    public void onStop() {
        if (engine != null) engine.removeLocationEngineListener(engineListener);
    }

    /** Draws the position over the map. */
    private final class Layer extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrow = new Path();

        Layer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Location l = location;
            if (l == null || mode == NONE) return;
            float d = getResources().getDisplayMetrics().density;
            PointF p = map.getProjection().toScreenLocation(new LatLng(l.getLatitude(), l.getLongitude()));

            float alpha = Math.max(0f, Math.min(1f, options.accuracyAlpha()));
            if (alpha > 0 && l.hasAccuracy()) {
                // Metres to pixels: the screen distance of a point `accuracy` metres to the north.
                PointF north = map.getProjection().toScreenLocation(
                        new LatLng(l.getLatitude() + l.getAccuracy() / 111_320.0, l.getLongitude()));
                float r = Math.abs(p.y - north.y);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(Math.round(alpha * 255), 30, 140, 171));
                canvas.drawCircle(p.x, p.y, r, paint);
            }

            if (mode == COMPASS || mode == NAVIGATION) {
                float bearing = l.hasBearing() ? l.getBearing() : 0f;
                canvas.save();
                canvas.rotate(bearing, p.x, p.y);
                arrow.reset();
                float tip = (mode == NAVIGATION ? 14 : 18) * d;
                arrow.moveTo(p.x, p.y - tip);
                arrow.lineTo(p.x - 6 * d, p.y - (mode == NAVIGATION ? -8 : 8) * d);
                arrow.lineTo(p.x + 6 * d, p.y - (mode == NAVIGATION ? -8 : 8) * d);
                arrow.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(30, 140, 171));
                canvas.drawPath(arrow, paint);
                canvas.restore();
                if (mode == NAVIGATION) return;
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * d, paint);
            paint.setColor(Color.rgb(30, 140, 171));
            canvas.drawCircle(p.x, p.y, 6 * d, paint);
        }
    }
}
