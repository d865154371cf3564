// Stand-in for the Mapbox maps SDK's MapView (the real one renders with a native OpenGL library
// that cannot run on the JVM): a plain FrameLayout that draws a tile grid in the style's
// background colour, the polylines and the marker icons of its MapboxMap. A tap clicks the
// marker under it, a long press reports its LatLng, a drag pans the map. getMapAsync calls back
// on the main thread once the view has been laid out. The camera starts at 0,0 with zoom 15
// and is kept across onSaveInstanceState / onCreate.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {

    static final double DEFAULT_ZOOM = 15;
    private static final String STATE_PREFIX = "mapview_stand_in_camera_";

    private final MapboxMap map = new MapboxMap(this);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                map.pan(distanceX, distanceY);
                return true;
            }
        });
    }

    // ---- lifecycle ----

    /** Brings back the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PREFIX + "zoom")) {
            map.moveCamera(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(STATE_PREFIX + "lat"),
                            savedInstanceState.getDouble(STATE_PREFIX + "lng")),
                    savedInstanceState.getDouble(STATE_PREFIX + "zoom"),
                    savedInstanceState.getDouble(STATE_PREFIX + "tilt"),
                    savedInstanceState.getDouble(STATE_PREFIX + "bearing")));
        }
    }

    /** Nothing to start: there is no renderer. */
    public void onStart() {
    }

    /** Nothing to resume: there is no renderer. */
    public void onResume() {
    }

    /** Nothing to pause: there is no renderer. */
    public void onPause() {
    }

    /** Nothing to stop: there is no renderer. */
    public void onStop() {
    }

    /** Nothing is cached. */
    public void onLowMemory() {
    }

    /** Callbacks not yet made are dropped. */
    public void onDestroy() {
        destroyed = true;
        pending.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDouble(STATE_PREFIX + "lat", c.target.getLatitude());
        outState.putDouble(STATE_PREFIX + "lng", c.target.getLongitude());
        outState.putDouble(STATE_PREFIX + "zoom", c.zoom);
        outState.putDouble(STATE_PREFIX + "tilt", c.tilt);
        outState.putDouble(STATE_PREFIX + "bearing", c.bearing);
    }

    /** Calls back on the main thread once the view has been laid out (at once if it has been). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed || callback == null) return;
        pending.add(callback);
        if (isLaidOut()) deliver();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!pending.isEmpty()) deliver();
        placeInfoWindows();
    }

    private void deliver() {
        mainThread.post(() -> {
            List<OnMapReadyCallback> ready = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback c : ready) {
                if (!destroyed) c.onMapReady(map);
            }
        });
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** The topmost marker whose icon (at least a 32 dp square) covers the point. */
    Marker markerAt(float x, float y) {
        float d = getResources().getDisplayMetrics().density;
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.getPosition() == null) continue;
            PointF p = map.getProjection().toScreenLocation(m.getPosition());
            Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap() : null;
            float halfW = Math.max(16 * d, b != null ? b.getWidth() / 2f : 0);
            float halfH = Math.max(16 * d, b != null ? b.getHeight() / 2f : 0);
            if (Math.abs(x - p.x) <= halfW && Math.abs(y - p.y) <= halfH) return m;
        }
        return null;
    }

    // ---- info windows ----

    void showInfoWindow(View infoWindow) {
        if (infoWindow.getParent() instanceof ViewGroup) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindows();
    }

    void hideInfoWindow(View infoWindow) {
        removeView(infoWindow);
    }

    /** Each info window sits centred above its marker. */
    private void placeInfoWindows() {
        for (Map.Entry<Marker, View> e : map.selection().entrySet()) {
            View w = e.getValue();
            if (w == null || e.getKey().getPosition() == null) continue;
            PointF p = map.getProjection().toScreenLocation(e.getKey().getPosition());
            Bitmap b = e.getKey().getIcon() != null ? e.getKey().getIcon().getBitmap() : null;
            float above = b != null ? b.getHeight() / 2f : 0;
            w.setTranslationX(p.x - w.getWidth() / 2f - w.getLeft());
            w.setTranslationY(p.y - above - w.getHeight() - w.getTop());
        }
    }

    // ---- drawing ----

    /** Redraws the map and what lies on it (info windows, the location layer). */
    void refresh() {
        placeInfoWindows();
        invalidate();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        int w = getWidth(), h = getHeight();
        String style = map.styleUrl() == null ? "" : map.styleUrl();
        boolean satellite = style.contains("satellite");
        // The style is never loaded here: the background is picked only by whether the style URL
        // contains "satellite", whereas the Mapbox SDK downloads the style and renders its layers
        // and tiles.
        canvas.drawColor(satellite ? Color.rgb(46, 59, 42) : Color.rgb(239, 233, 225));

        // The tile grid at the camera's zoom: 256 px squares, scaled for the fractional part.
        CameraPosition c = map.getCameraPosition();
        double world = Projection.worldSize(c.zoom);
        double tile = Projection.TILE_SIZE * Math.pow(2, c.zoom - Math.floor(c.zoom));
        double[] centre = Projection.project(c.target, world);
        double originX = w / 2.0 - centre[0];
        double originY = h / 2.0 - centre[1];
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(satellite ? Color.rgb(70, 86, 64) : Color.rgb(220, 212, 200));
        double startX = originX + Math.ceil(-originX / tile) * tile;
        for (double x = startX; x < w; x += tile) canvas.drawLine((float) x, 0, (float) x, h, paint);
        double startY = originY + Math.ceil(-originY / tile) * tile;
        for (double y = Math.max(startY, originY); y < Math.min(h, originY + world); y += tile) {
            canvas.drawLine(0, (float) y, w, (float) y, paint);
        }

        Projection projection = map.getProjection();
        for (Polyline line : map.polylines()) {
            List<LatLng> points = line.getPoints();
            if (points.size() < 2) continue;
            path.reset();
            for (int i = 0; i < points.size(); i++) {
                PointF p = projection.toScreenLocation(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth() * d);
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }

        for (Marker m : map.markers()) {
            if (m.getPosition() == null) continue;
            PointF p = projection.toScreenLocation(m.getPosition());
            Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap() : null;
            if (b != null && !b.isRecycled()) {
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
            } else {
                // A marker with no usable icon gets a plain red dot here, whereas the Mapbox SDK
                // draws its default marker image.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(226, 64, 64));
                canvas.drawCircle(p.x, p.y, 8 * d, paint);
            }
        }
    }
}
