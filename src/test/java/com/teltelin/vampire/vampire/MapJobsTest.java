/*
 * Drives the Navigation tab's map in an app started under Robolectric. startOnMap seeds
 * table_target_markers, starts a sight session and waits for the MapboxMap. Each test then feeds
 * phone positions through the shadow LocationManager (fix), device values through session.device,
 * and gestures as hand-built MotionEvents or view clicks. Results are checked in three places: the
 * activity's map objects, the settings panel texts and the rows read back from the table. metres
 * and bearing compute the expected geometry on their own, so the app's maths is checked against
 * them. Every test must call startOnMap first, because session, activity, mapView and map are only
 * set there.
 */
package com.teltelin.vampire.vampire;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.teltelin.vampire.vampire.AppRunner.openTab;
import static com.teltelin.vampire.vampire.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map jobs of a sight's Navigation tab (target markers, line of fire, map controls), run from
 * the launcher against the device stand-in, with the phone's position from Android's location
 * service through the real LostLocationEngine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MapJobsTest {
    /** The sight's target distance (m) and heading (degrees) in start/sight.properties. */
    private static final double DISTANCE = 300;
    private static final double HEADING = 45;

    /**
     * Set by startOnMap and shared by every helper. map is filled in by the getMapAsync callback,
     * so it stays null until startOnMap's wait has succeeded.
     */
    private AppRunner.Session session;
    private MainActivity activity;
    private MapView mapView;
    private MapboxMap map;

    @After
    public void tearDown() {
        // Runs even when a test fails before startOnMap has set session, so AppRunner.leave can
        // receive null here.
        AppRunner.leave(session);
    }

    /**
     * Saves the given markers (header, lat, lng) as an earlier run left them, starts the app with
     * a sight and opens the Navigation tab.
     */
    private void startOnMap(Object... markers) throws Exception {
        // LostLocationEngine binds the location library's service.
        AppRunner.bindFusedLocationService();
        // Markers come in triples of header, latitude and longitude. Coordinates must be written
        // as double literals such as 0.0, because an int would be boxed as Integer and fail the
        // (Double) cast with a ClassCastException.
        TargetMarkersDatabaseHelper helper = new TargetMarkersDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int i = 0; i < markers.length; i += 3) {
            ContentValues row = new ContentValues();
            row.put("header", (String) markers[i]);
            row.put("latitude", (Double) markers[i + 1]);
            row.put("longitude", (Double) markers[i + 2]);
            // The rows are written before the app starts, so they stand for markers an earlier run
            // saved and that the app must load at launch.
            db.insert("table_target_markers", null, row);
        }
        // Releases the test's own connection before the session starts.
        helper.close();

        session = AppRunner.startSight("Vampire ST");
        activity = session.activity;
        // Tab index 2 is the tab tagged tag3; the assert catches the index pointing at another
        // tab.
        openTab(activity, 2, 300);
        assertEquals("tag3", activity.tabHost.getCurrentTabTag());
        mapView = activity.findViewById(R.id.mapView);
        // The callback may come later than this call, so the next line waits up to 2000 ms for map
        // to be set.
        mapView.getMapAsync(m -> map = m);
        assertTrue("the map is not ready", AppRunner.runUntil(() -> map != null, 2000));
    }

    /** The phone reports a position. */
    private void fix(double lat, double lng) throws InterruptedException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The fix is marked accurate to 5 m and stamped with both wall-clock and elapsed-realtime
        // now, so it reads as a current GPS fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Hands the location to the shadow's listeners. The 1200 ms run gives the location engine
        // time to pass it on to the activity.
        shadowOf(lm).simulateLocation(location);
        AppRunner.run(1200);
    }

    private void touch(int action, float x, float y, long downTime) {
        // The arguments are downTime, eventTime, action, x, y and a meta state of 0. Every event
        // of one gesture must share the downTime of its ACTION_DOWN.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mapView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at the same point with no pause between them, so the map sees a tap and not a
     * long press. The 200 ms run lets the click handlers finish.
     */
    private void tap(PointF p) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, p.x, p.y, t);
        touch(MotionEvent.ACTION_UP, p.x, p.y, t);
        AppRunner.run(200);
    }

    /**
     * Projects the position with the current camera, so the tap follows any zoom or pan made
     * before it.
     */
    private void tap(LatLng position) throws InterruptedException {
        tap(map.getProjection().toScreenLocation(position));
    }

    /**
     * Holds the finger down for 1000 ms, longer than the platform's long-press timeout, before
     * lifting it at the same point.
     */
    private void longPress(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        AppRunner.run(1000);
        touch(MotionEvent.ACTION_UP, x, y, t);
        AppRunner.run(200);
    }

    /**
     * performClick returns true only when the view has a click listener, so the assert also fails
     * if the id has lost its handler.
     */
    private void click(int id) throws InterruptedException {
        assertTrue(activity.findViewById(id).performClick());
        AppRunner.run(300);
    }

    /** The stored markers, header to position. */
    private static Map<String, LatLng> stored() {
        // LinkedHashMap keeps cursor order. A duplicate header would keep only its last position.
        Map<String, LatLng> rows = new LinkedHashMap<>();
        TargetMarkersDatabaseHelper helper = new TargetMarkersDatabaseHelper(RuntimeEnvironment.getApplication());
        // Columns are read by index. This assumes the table's column order is header, latitude,
        // longitude.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM table_target_markers", null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(0), new LatLng(c.getDouble(1), c.getDouble(2)));
            }
        }
        helper.close();
        return rows;
    }

    private Marker markerAt(LatLng position) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(position)) {
                return m;
            }
        }
        return null;
    }

    /** Metres between two points on a sphere (haversine), independent of the app's formulas. */
    private static double metres(LatLng a, LatLng b) {
        // Haversine: h = sin²(Δφ/2) + cos φ1 cos φ2 sin²(Δλ/2), and the distance is 2R·asin(√h)
        // with R = 6371008.8 m. From (0, 0) to (0, 0.009) this gives about 1000.8 m.
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dp = p2 - p1, dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** Initial bearing from a to b, degrees clockwise from north. */
    private static double bearing(LatLng a, LatLng b) {
        // atan2 returns −180 to 180 degrees. Adding 360 and taking % 360 maps that into 0 to 360,
        // so a due-west −90 becomes 270.
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static float littleEndianFloat(byte[] bytes) {
        // Reads only the first four bytes, least significant byte first; the distance write to the
        // device is checked this way.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    // ---- the jobs ----

    @Test
    public void lineOfFireRunsFromThePhoneAlongTheDeviceHeadingAndDistance() throws Exception {
        startOnMap();
        // The activity has no line of fire before any fix has arrived.
        assertNull("no line before a fix", activity.mPolyline);
        LatLng phone = new LatLng(55.75, 37.62);
        fix(phone.getLatitude(), phone.getLongitude());

        // Point 0 is the phone itself. Point 1 must lie DISTANCE along HEADING, within 1 m and 0.5
        // degree by this test's own haversine and bearing.
        assertEquals(phone, activity.mPolyline.getPoints().get(0));
        LatLng end = activity.mPolyline.getPoints().get(1);
        assertEquals(DISTANCE, metres(phone, end), 1);
        assertEquals(HEADING, bearing(phone, end), 0.5);
        assertEquals(end, activity.mMarkerOnPolyline.getPosition());
        // The first fix centres the map on the phone.
        PointF centre = map.getProjection().toScreenLocation(phone);
        assertEquals(mapView.getWidth() / 2f, centre.x, 1);
        assertEquals(mapView.getHeight() / 2f, centre.y, 1);

        // The device turns and ranges a new distance; the phone moves.
        session.device.notify(VampireUuids.ORIENTATION_HEADING_UUID, AppRunner.bytes("i2:90"));
        session.device.notify(VampireUuids.RANGE_TARGET_DISTANCE_UUID, AppRunner.bytes("f:500.0"));
        AppRunner.run(500);
        end = activity.mPolyline.getPoints().get(1);
        // The wider tolerance allows the app's distance and this haversine to drift a little
        // further apart over the longer line.
        assertEquals(500, metres(phone, end), 1.5);
        assertEquals(90, bearing(phone, end), 0.5);

        // A second fix moves the start of the line and keeps the last device distance of 500 m;
        // the end marker moves with the line.
        LatLng moved = new LatLng(55.76, 37.63);
        fix(moved.getLatitude(), moved.getLongitude());
        assertEquals(moved, activity.mPolyline.getPoints().get(0));
        end = activity.mPolyline.getPoints().get(1);
        assertEquals(500, metres(moved, end), 1.5);
        assertEquals(end, activity.mMarkerOnPolyline.getPosition());
    }

    @Test
    public void longPressAddsAMarkerNamedWithTheLowestFreeNumberAndSavedMarkersLoadAtStart() throws Exception {
        // Numbers 1, 2 and 4 are taken, so the lowest free number is 3.
        LatLng one = new LatLng(55.751, 37.621), two = new LatLng(55.752, 37.622), four = new LatLng(55.749, 37.619);
        startOnMap("1", 55.751, 37.621, "2", 55.752, 37.622, "4", 55.749, 37.619);
        // The markers saved by an earlier run are on the map.
        assertNotNull(markerAt(one));
        assertNotNull(markerAt(two));
        assertNotNull(markerAt(four));
        fix(55.75, 37.62);

        // A point 120 px left of and 200 px below the centre. It is converted to a position before
        // the press, so the stored row can be compared with it to within 1e-9 degree.
        float x = mapView.getWidth() / 2f - 120, y = mapView.getHeight() / 2f + 200;
        LatLng pressed = map.getProjection().fromScreenLocation(new PointF(x, y));
        longPress(x, y);
        Map<String, LatLng> rows = stored();
        // The three seeded rows plus the new one.
        assertEquals(4, rows.size());
        assertEquals(pressed.getLatitude(), rows.get("3").getLatitude(), 1e-9);
        assertEquals(pressed.getLongitude(), rows.get("3").getLongitude(), 1e-9);
        assertNotNull(markerAt(rows.get("3")));

        // The next one takes 5, as 1 to 4 are taken; its name shows when it is tapped.
        longPress(x + 200, y);
        rows = stored();
        assertEquals(5, rows.size());
        assertNotNull(rows.get("5"));
        // tap(LatLng) projects the stored position back to the screen, so the tap lands on marker
        // 5.
        tap(rows.get("5"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNavigationSettings).getVisibility());
        assertEquals("Target 5", text(activity, R.id.tvNavigationSettingsTitle));
    }

    @Test
    public void tapOnAMarkerShowsItsDistanceAndAzimuthFromThePhone() throws Exception {
        // 1000 m north-east of the phone on the equator, where a degree is 111135 m both ways.
        LatLng target = new LatLng(0.00636, 0.00636);
        // 0.00636 degree times 111135 m is about 706.8 m both north and east. Their hypotenuse is
        // about 999.6 m, shown rounded as 1000 m at 45 degrees.
        startOnMap("Oak", 0.00636, 0.00636);

        // Without a fix the panel shows dashes.
        tap(target);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNavigationSettings).getVisibility());
        assertEquals("Target Oak", text(activity, R.id.tvNavigationSettingsTitle));
        assertEquals("-- m", text(activity, R.id.tvNavigationSettingsDistance));
        assertEquals("-- \u00B0", text(activity, R.id.tvNavigationSettingsAzimuth));

        // A fix fills in the open panel.
        fix(0, 0);
        // The panel that is already open updates on the fix, without another tap.
        assertEquals("1000 m", text(activity, R.id.tvNavigationSettingsDistance));
        assertEquals("45\u00B0", text(activity, R.id.tvNavigationSettingsAzimuth));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameThenMoveAndDeleteAreStored() throws Exception {
        LatLng oak = new LatLng(55.751, 37.621);
        // Pine supplies the name that the rename must refuse as taken.
        startOnMap("Oak", 55.751, 37.621, "Pine", 55.7495, 37.6185);
        fix(55.75, 37.62);

        tap(oak);
        click(R.id.tvNavigationSettingsTitle);
        // The latest dialog is the one that the title click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogEnterHeader && dialog.isShowing());
        EditText name = dialog.findViewById(R.id.etEnter);
        // The harmless mistakes: no name, then a name another marker has.
        name.setText("   ");
        dialog.findViewById(R.id.btnSet).performClick();
        // The error is shown on the field and the dialog stays open. getError returns a
        // CharSequence, hence String.valueOf.
        assertEquals("Enter a name", String.valueOf(name.getError()));
        name.setText("Pine");
        dialog.findViewById(R.id.btnSet).performClick();
        assertEquals("This name is already used", String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());
        // Neither refused name has changed the stored row.
        assertEquals(oak, stored().get("Oak"));

        // The surrounding spaces are trimmed, so the row is stored as Birch.
        name.setText(" Birch ");
        dialog.findViewById(R.id.btnSet).performClick();
        AppRunner.run(200);
        assertTrue(!dialog.isShowing());
        Map<String, LatLng> rows = stored();
        assertEquals(oak, rows.get("Birch"));
        assertNull(rows.get("Oak"));
        // The marker keeps its position under the new name.
        tap(oak);
        assertEquals("Target Birch", text(activity, R.id.tvNavigationSettingsTitle));

        // Move: the zoom lens comes up, the marker follows the finger and stays where it is dropped.
        LatLng dropped = move(oak);
        rows = stored();
        assertEquals(dropped, rows.get("Birch"));
        assertNotNull(markerAt(dropped));
        assertNull(markerAt(oak));
        // The panel distance is refreshed for the new place. Cutting the trailing " m" leaves the
        // number, which is compared with the haversine from the fix at 55.75, 37.62.
        String shown = text(activity, R.id.tvNavigationSettingsDistance);
        assertTrue(shown, shown.endsWith(" m"));
        assertEquals(metres(new LatLng(55.75, 37.62), dropped),
                Double.parseDouble(shown.substring(0, shown.length() - 2)), 1.5);

        // Delete.
        click(R.id.layoutNavigationSettingsDelete);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNavigationSettings).getVisibility());
        rows = stored();
        assertNull(rows.get("Birch"));
        // Only Pine is left.
        assertEquals(1, rows.size());
        assertNull(markerAt(dropped));
    }

    /** Move on the open panel: drags the marker at the position 150 px left and 200 px down; where it is dropped. */
    private LatLng move(LatLng position) throws InterruptedException {
        // Move must show the zoom lens marker before any drag starts.
        click(R.id.layoutNavigationSettingsMove);
        assertNotNull("no zoom lens", activity.mZoomLensMarker);
        PointF from = map.getProjection().toScreenLocation(position);
        // The drop point is rounded to whole pixels. It is used both for the events and for the
        // returned position, so the caller can compare it exactly with the stored row.
        int toX = Math.round(from.x) - 150, toY = Math.round(from.y) + 200;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from.x, from.y, t);
        // A halfway ACTION_MOVE at 75 and 100 px, so the drag arrives in two steps.
        touch(MotionEvent.ACTION_MOVE, from.x - 75, from.y + 100, t);
        AppRunner.run(50);
        touch(MotionEvent.ACTION_MOVE, toX, toY, t);
        AppRunner.run(50);
        touch(MotionEvent.ACTION_UP, toX, toY, t);
        AppRunner.run(300);
        // Lifting the finger must remove the lens.
        assertNull("the zoom lens stays", activity.mZoomLensMarker);
        return map.getProjection().fromScreenLocation(new PointF(toX, toY));
    }

    /** The panel stays open after a move: its title renames the marker at its new place. */
    @Test
    public void renameRightAfterAMoveIsStored() throws Exception {
        LatLng oak = new LatLng(55.751, 37.621);
        startOnMap("Oak", 55.751, 37.621);
        fix(55.75, 37.62);
        tap(oak);
        LatLng dropped = move(oak);

        click(R.id.tvNavigationSettingsTitle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEnter)).setText("Birch");
        dialog.findViewById(R.id.btnSet).performClick();
        AppRunner.run(200);
        Map<String, LatLng> rows = stored();
        // A single row shows that the rename replaced the moved Oak and added no second row.
        assertEquals(1, rows.size());
        assertEquals(dropped, rows.get("Birch"));
    }

    @Test
    public void useSendsTheMarkerAzimuthAndDistanceToTheDevice() throws Exception {
        // 1000 m due east of the phone, on the equator.
        LatLng target = new LatLng(0, 0.009);
        // 0.009 degree of longitude on the equator is about 1000 m due east, which is azimuth 90.
        startOnMap("Oak", 0.0, 0.009);
        fix(0, 0);
        tap(target);
        assertEquals("90\u00B0", text(activity, R.id.tvNavigationSettingsAzimuth));

        click(R.id.layoutNavigationSettingsApply);
        // Both writes happen later, so wait up to 5000 ms until both have been recorded.
        assertTrue(AppRunner.runUntil(() ->
                session.device.getLastWritten(VampireUuids.RANGE_TARGET_AZIMUTH_UUID) != null
                        && session.device.getLastWritten(VampireUuids.RANGE_TARGET_DISTANCE_UUID) != null, 5000));
        // 90 as two bytes, low byte first: 0x5A is 90, then 0x00.
        assertEquals("5A 00", VampireCharacteristics.byteArrayToHex(
                session.device.getLastWritten(VampireUuids.RANGE_TARGET_AZIMUTH_UUID)).trim());
        // The distance is sent as a little-endian float and must be within 0.5 m of 1000.
        assertEquals(1000, littleEndianFloat(
                session.device.getLastWritten(VampireUuids.RANGE_TARGET_DISTANCE_UUID)), 0.5);
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which pixel() needs to tell the map
     * styles apart.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapTypeZoomAndCentre() throws Exception {
        startOnMap();
        LatLng phone = new LatLng(55.75, 37.62);
        fix(phone.getLatitude(), phone.getLongitude());

        // Satellite: the map is drawn in the satellite colours, and its row is checked.
        int streets = pixel(2, 2);
        click(R.id.mapToggleLayers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogMapType && dialog.isShowing());
        dialog.findViewById(R.id.map_layout_type_satellite).performClick();
        AppRunner.run(100);
        // The satellite row's image must be the checkmark_blue drawable.
        assertEquals(R.drawable.checkmark_blue,
                shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.imgvSatellite)).getDrawable()).getCreatedFromResId());
        assertNotEquals(streets, pixel(2, 2));
        assertTrue(Color.green(pixel(2, 2)) < 100);
        dialog.findViewById(R.id.map_layout_close).performClick();
        AppRunner.run(100);
        assertTrue(!dialog.isShowing());

        // Zoom in doubles the scale, zoom out halves it.
        LatLng end = activity.mMarkerOnPolyline.getPosition();
        // The pixel distance from the phone to the line's end serves as the scale. One zoom level
        // up doubles it, for example 200 px becomes 400 px, within 1 px.
        float before = screenDistance(phone, end);
        click(R.id.mapZoomIn);
        assertEquals(2 * before, screenDistance(phone, end), 1);
        click(R.id.mapZoomOut);
        assertEquals(before, screenDistance(phone, end), 1);

        // After a pan, Centre brings the phone back to the middle.
        long t = SystemClock.uptimeMillis();
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, cx, cy, t);
        touch(MotionEvent.ACTION_MOVE, cx - 100, cy - 100, t);
        touch(MotionEvent.ACTION_MOVE, cx - 200, cy - 250, t);
        touch(MotionEvent.ACTION_UP, cx - 200, cy - 250, t);
        AppRunner.run(100);
        // Confirms that the drag really moved the map before Centre is tested.
        assertTrue("the map did not pan", Math.abs(map.getProjection().toScreenLocation(phone).x - cx) > 50);
        click(R.id.mapCenter);
        // Gives the camera move time to finish before the phone's screen point is read.
        AppRunner.run(1000);
        PointF p = map.getProjection().toScreenLocation(phone);
        assertEquals(cx, p.x, 1);
        assertEquals(cy, p.y, 1);
    }

    /**
     * The straight pixel distance between two positions under the current projection.
     */
    private float screenDistance(LatLng a, LatLng b) {
        PointF pa = map.getProjection().toScreenLocation(a), pb = map.getProjection().toScreenLocation(b);
        return (float) Math.hypot(pa.x - pb.x, pa.y - pb.y);
    }

    private int pixel(int x, int y) {
        // A full-size ARGB_8888 bitmap is drawn anew on every call, so each read shows the map as
        // it is at that moment.
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    // ---- the rules ----

    /**
     * Distance and azimuth from the phone to a marker in each direction, shown when the marker is
     * tapped (on the equator, where a degree is 111135 m both ways).
     */
    @Test
    public void distanceAndAzimuthInEachDirection() throws Exception {
        // About 1000 m per 0.009 degree here. N, E and W are 1000 m away, S at 0.0045 degree is
        // 500 m, and SW and NW, at 0.009 degree both ways, are √2 × 1000.2 ≈ 1414.5 m, shown as
        // 1415 m.
        startOnMap("N", 0.009, 0.0, "E", 0.0, 0.009, "S", -0.0045, 0.0, "W", 0.0, -0.009,
                "SW", -0.009, -0.009, "NW", 0.009, -0.009);
        // The line of fire points away from the markers (the device heading is 45 degrees).
        fix(0, 0);
        String[][] expected = {
                {"N", "1000 m", "0\u00B0"}, {"E", "1000 m", "90\u00B0"}, {"S", "500 m", "180\u00B0"},
                {"W", "1000 m", "270\u00B0"}, {"SW", "1415 m", "225\u00B0"}, {"NW", "1415 m", "315\u00B0"}};
        // Positions are read back from the table, so each tap hits the stored marker.
        Map<String, LatLng> rows = stored();
        for (String[] e : expected) {
            tap(rows.get(e[0]));
            assertEquals(e[0], "Target " + e[0], text(activity, R.id.tvNavigationSettingsTitle));
            assertEquals(e[0], e[1], text(activity, R.id.tvNavigationSettingsDistance));
            assertEquals(e[0], e[2], text(activity, R.id.tvNavigationSettingsAzimuth));
        }
    }
}
