// Stand-in for the Mapbox maps SDK's MapboxMap (the real one drives a native OpenGL renderer
// that cannot run on the JVM): keeps the markers (in an ArrayList, in the order added), the
// polylines, the selection, the camera and the style URL of one MapView, and calls the app's
// listeners. Camera moves take effect at once, without animation. Selecting a marker shows the
// view the InfoWindowAdapter gives above it; deselecting it (also by a tap on the bare map or by
// removing it) hides that view and calls OnInfoWindowCloseListener.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed; false lets the map select the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 22;

    private final MapView view;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private final Map<Marker, View> selected = new LinkedHashMap<>();
    private final List<OnMapLongClickListener> longClickListeners = new CopyOnWriteArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private InfoWindowAdapter infoWindowAdapter;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MapView.DEFAULT_ZOOM, 0, 0);
    private String styleUrl;
    private final Projection projection = new Projection(this);

    MapboxMap(MapView view) {
        this.view = view;
    }

    // ---- listeners ----

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        if (listener != null) longClickListeners.add(listener);
    }

    public void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.remove(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.refresh();
        return marker;
    }

    /** Redraws after a marker changed; a marker that is not on this map is ignored. */
    public void updateMarker(Marker marker) {
        if (markers.contains(marker)) view.refresh();
    }

    public void removeMarker(Marker marker) {
        if (!markers.contains(marker)) return;
        deselectMarker(marker);
        markers.remove(marker);
        view.refresh();
    }

    /** A new ArrayList of the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Selects the marker, deselecting any other first. */
    public void selectMarker(Marker marker) {
        if (!markers.contains(marker) || selected.containsKey(marker)) return;
        for (Marker other : new ArrayList<>(selected.keySet())) deselectMarker(other);
        View infoWindow = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        selected.put(marker, infoWindow);
        if (infoWindow != null) view.showInfoWindow(infoWindow);
        view.refresh();
    }

    public void deselectMarker(Marker marker) {
        if (!selected.containsKey(marker)) return;
        View infoWindow = selected.remove(marker);
        if (infoWindow != null) view.hideInfoWindow(infoWindow);
        view.refresh();
        if (infoWindowCloseListener != null) infoWindowCloseListener.onInfoWindowClose(marker);
    }

    // ---- polylines ----

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.refresh();
        return polyline;
    }

    public void updatePolyline(Polyline polyline) {
        if (polylines.contains(polyline)) view.refresh();
    }

    // ---- camera, style, projection, snapshot ----

    public Projection getProjection() {
        return projection;
    }

    /**
     * Jumps to the new camera at once, as moveCamera does; Mapbox animates this call over a
     * default duration.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update.apply(camera));
    }

    /** Moves at once; the duration is not waited for. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update);
    }

    /** The style the map shows, such as mapbox://styles/mapbox/streets-v10. */
    public void setStyleUrl(String url) {
        // Only stores the URL and redraws; nothing is fetched or parsed here, whereas Mapbox loads
        // the style from the URL and draws it once it has loaded.
        styleUrl = url;
        view.refresh();
    }

    /** A bitmap of the map view as it is drawn now, handed over on the main thread. */
    public void snapshot(SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    // ------------------------------------------------------------------------------------------
    // For MapView and Projection

    CameraPosition getCameraPosition() {
        return camera;
    }

    void moveCamera(CameraPosition position) {
        LatLng target = position.target != null ? position.target : camera.target;
        double lat = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, target.getLatitude()));
        if (lat != target.getLatitude()) target = new LatLng(lat, target.getLongitude());
        double zoom = Double.isNaN(position.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        double tilt = Double.isNaN(position.tilt) ? camera.tilt : position.tilt;
        double bearing = Double.isNaN(position.bearing) ? camera.bearing : position.bearing;
        camera = new CameraPosition(target, zoom, tilt, bearing);
        view.refresh();
    }

    int viewWidth() {
        return view.getWidth();
    }

    int viewHeight() {
        return view.getHeight();
    }

    String styleUrl() {
        return styleUrl;
    }

    List<Marker> markers() {
        return markers;
    }

    List<Polyline> polylines() {
        return polylines;
    }

    Map<Marker, View> selection() {
        return selected;
    }

    /** A tap: the topmost marker under it is clicked (and selected unless the listener consumes
     * the click); a tap on the bare map deselects all. */
    void tap(float x, float y) {
        Marker hit = view.markerAt(x, y);
        if (hit == null) {
            for (Marker m : new ArrayList<>(selected.keySet())) deselectMarker(m);
            return;
        }
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(hit);
        if (!consumed) selectMarker(hit);
    }

    void longPress(float x, float y) {
        LatLng point = projection.fromScreenLocation(new android.graphics.PointF(x, y));
        for (OnMapLongClickListener l : longClickListeners) l.onMapLongClick(point);
    }

    /** Drags the map by a screen distance: the content follows the finger. */
    void pan(float dx, float dy) {
        double world = Projection.worldSize(camera.zoom);
        double[] c = Projection.project(camera.target, world);
        moveCamera(new CameraPosition(Projection.unproject(c[0] + dx, c[1] + dy, world),
                camera.zoom, camera.tilt, camera.bearing));
    }
}
