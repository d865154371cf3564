package com.teltelin.vampire.vampire;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity
        implements LocationEngineListener, PermissionsListener {

    // Mapbox related variables
    private MapboxMap mapBoxMap;
    private LocationLayerPlugin locationPlugin;
    private Location originLocation;

    private HashMap<LatLng,TargetMarker> targetMarkers;
    private LatLng lastAddedTargetMarkerPosition;
    private TargetMarker draggedTargetMarker;

    private SQLiteDatabase mTargetMarkersDbReadable, mTargetMarkersDbWritable;

    public volatile BluetoothLeService mBluetoothLeService;

    // Declaring objects and variables
    Vampire instance;
    MainActivity activity;
    DialogMapType enterMapTypeDialog;
    DialogEnterHeader enterHeaderDialog;
    boolean enteringMapType, enteringHeader, showConnLostDialog;

    // Marker and icon objects
    Marker mMarkerOnPolyline, mDraggingMarker, mClickedMarker, mZoomLensMarker;
    Polyline mPolyline;
    private Bitmap mapboxMapBitmap;
    Bitmap bitmap;

    // Navigation settings labels
    TextView tvNavigationSettingsAzimuth, tvNavigationSettingsDistance;

    private boolean markerDragging = false;
    private LatLng beforeDragPosition;

    MapboxMap.OnMapLongClickListener mapLongClickListener;


    // Ends the activity entirely
    public void finishActivity() {
        // Cleared first so that the disconnect does not raise the connection-lost dialog.
        showConnLostDialog = false;
        mBluetoothLeService.disconnect();
        finish();
    }

    private void tryToAddTargetMarkerToMap(){
        // Waits until the origin point has been defined before the target marker can be added
        if (originLocation == null){ return; }

        // No new target marker while a header is being entered or a marker is dragged
        if (enteringHeader) { return; }
        if (markerDragging) { return; }

        // Detects the position of the target marker
        lastAddedTargetMarkerPosition = getPointLatLng(
                new LatLng(originLocation.getLatitude(), originLocation.getLongitude()),
                instance.getTargetDistance(),
                instance.getHeading());

        // Acquires a default header option for the new target marker (i.e, 1, 2, 3...)
        int iHeader = 1;
        // Picks the lowest unused numeric header: with headers 1 and 3, the new marker gets 2. The
        // search scans every marker for each candidate.
        while (checkTargetMarkerHeaderForDuplicate(String.valueOf(iHeader))){
            iHeader++;
        }
        // Adds target marker with default header
        addTargetMarkerToMap(String.valueOf(iHeader));
    }

    // Checks all target marker headers for a given string
    public boolean checkTargetMarkerHeaderForDuplicate(String proposedHeader){
        // Exact string match, so "1" and "01" count as different headers.
        for (Map.Entry<LatLng,TargetMarker> target : targetMarkers.entrySet()){
            // There exits a duplicate header
            if (target.getValue().getHeader().equals(proposedHeader)){
                return true;
            }
        }
        // No duplicate header
        return false;
    }

    // Defines header of a target marker
    private void requestTargetMarkerHeader(Marker newTargetMarker){
        if (mClickedMarker != null){
            mapBoxMap.deselectMarker(mClickedMarker);
        }
        // Dialog for entering a new target marker header
        if (enterHeaderDialog == null){
            enterHeaderDialog = new DialogEnterHeader(activity);
        }
        // Marker associated with the dialog window
        enterHeaderDialog.setMarker(newTargetMarker);
        enterHeaderDialog.show();
        enteringHeader = true;
    }

    private void requestMapTypeDialog(){
        // Dialog for choosing the map type
        if (enterMapTypeDialog == null){
            enterMapTypeDialog = new DialogMapType(activity);
        }
        // Displays the window
        enterMapTypeDialog.show();
        enteringMapType = true;
    }

    private void showDraggedMarker(){
        // Create custom red marker for dragged marker
        Icon my_icon = getIconWithCircles(true,Color.RED);
        // Add red marker on top of target marker
        MarkerOptions options = new MarkerOptions()
                .position(mDraggingMarker.getPosition())
                .setIcon(my_icon);
        // mDraggingMarker must already hold the pressed marker before this call. Its position is
        // read before being replaced by the new red marker, which sits at the same spot.
        mDraggingMarker = mapBoxMap.addMarker(options);
        // Keep track of original position of target marker
        beforeDragPosition = mDraggingMarker.getPosition();
        // Remove target marker from the hash map
        draggedTargetMarker = targetMarkers.remove(mDraggingMarker.getPosition());
        markerDragging = true;
        // The long-click listener is attached only once a drag is live.
        mapBoxMap.addOnMapLongClickListener(mapLongClickListener);
    }

    private void updateDraggedMarker(int xPos, int yPos){
        // Currently, the map does not scroll when the marker reaches the edge of the
        // MapBoxMap view

        // Update coordinates of the marker being dragged
        PointF monitor = new PointF(xPos, yPos);
        LatLng coordinates = mapBoxMap.getProjection().fromScreenLocation(monitor);
        mDraggingMarker.setPosition(coordinates);
        mapBoxMap.updateMarker(mDraggingMarker);
    }

    private void hideDraggedMarker(int xPos, int yPos){
        // Coordinates of the marker being dragged
        PointF monitor = new PointF(xPos, yPos);
        LatLng coordinates = mapBoxMap.getProjection().fromScreenLocation(monitor);

        // Discontinue the use of the standard marker
        mapBoxMap.removeMarker(mDraggingMarker);

        // Instantiate a new marker to emulate the standard marker
        Icon icon = getIconWithCircles(false,Color.RED);
        mDraggingMarker = mapBoxMap.addMarker(new MarkerOptions().position(coordinates).setIcon(icon));

        // Delete target marker from the database (its original position)
        deleteTargetMarkerFromDb(beforeDragPosition);

        // A new TargetMarker is built because the map key and the stored position must both equal
        // the dropped coordinates.
        TargetMarker targetMarkerDuplicate = new TargetMarker(draggedTargetMarker.getHeader(), coordinates);

        // Update the hash map
        targetMarkers.put(mDraggingMarker.getPosition(), targetMarkerDuplicate);
        // Insert new marker into the database
        insertTargetMarkerIntoDb(targetMarkerDuplicate);


        // Display the geofence status associated with the new target marker's coordinates
        RelativeLayout layoutNavigationSettings = findViewById(R.id.layoutNavigationSettings);
        String measure = instance.getDistanceLocalizationString();

        if (originLocation != null){
            // Calculates the distance from the origin to the marker
            float distance = getDistanceUsingLatLngPoints(originLocation.getLatitude(),
                    mDraggingMarker.getPosition().getLatitude(),
                    originLocation.getLongitude(),
                    mDraggingMarker.getPosition().getLongitude());
            // Calculates the azimuth from the origin to the marker
            int gpsAzimuth = getAzimuthUsingCoordinates(
                    originLocation.getLatitude(),
                    mDraggingMarker.getPosition().getLatitude(),
                    originLocation.getLongitude(),
                    mDraggingMarker.getPosition().getLongitude());
            // Distance is converted to the user's unit and rounded to whole units.
            tvNavigationSettingsDistance.setText(
                    Math.round(instance.toLocalizedDistance(distance)) + " " + measure);
            tvNavigationSettingsAzimuth.setText(gpsAzimuth + "\u00b0");
        }else{
            // Does not display distance or azimuth to target marker because the origin
            // has not been found yet
            tvNavigationSettingsDistance.setText("-- " + measure);
            tvNavigationSettingsAzimuth.setText("-- \u00b0");
        }
        layoutNavigationSettings.setVisibility(View.VISIBLE);

        // Make header selectable
        mClickedMarker = mDraggingMarker;
        mapBoxMap.selectMarker(mClickedMarker);

        // Clearing this field marks the end of the drag for updateStableMarkers, which skips
        // whatever mDraggingMarker refers to.
        mDraggingMarker = null;
    }

    private void showZoomLens(){
        mapBoxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // Keep the map snapshot for later lens updates
                mapboxMapBitmap = snapshot;

                // Location of the standard marker
                PointF screenCoordinates = mapBoxMap.getProjection().toScreenLocation(mDraggingMarker.getPosition());

                // Get a zoomed customized bitmap using the previously defined original image
                Bitmap circularZoom = getCircularBitmap(
                        getZoomedScreenshot(
                                Math.round(screenCoordinates.x),
                                Math.round(screenCoordinates.y),mapboxMapBitmap));

                Bitmap redZoom = addBorderToCircularBitmap(circularZoom, 5,
                        Color.BLACK);
                redZoom = addShadowToCircularBitmap(redZoom, 2, Color.GRAY);

                // Draws the target circles onto the lens itself. addCirclesToBitmap draws in place
                // and returns the same bitmap, so the recycle below frees the bitmap just handed
                // to IconFactory.
                redZoom = addCirclesToBitmap(redZoom, false, Color.RED);

                // Red custom bitmap zoomed icon definition
                Icon zoomedIcon = IconFactory.getInstance(getApplicationContext()).fromBitmap(redZoom);

                // Lens is placed 100 dp above the marker
                PointF destination = new PointF(
                        screenCoordinates.x,
                        screenCoordinates.y - dpToPx(100));

                // Display and center zoom lens
                LatLng destinationLatLng = mapBoxMap.getProjection().fromScreenLocation(destination);
                // The lens marker must exist before showDraggedMarker and updateStableMarkers,
                // because updateStableMarkers reads mZoomLensMarker's position while dragging.
                mZoomLensMarker = mapBoxMap.addMarker(new MarkerOptions()
                        .position(destinationLatLng)
                        .setIcon(zoomedIcon));

                // Avoiding memory leak
                redZoom.recycle();

                // New marker for dragging (above)
                showDraggedMarker();

                // Replace all stable markers with less visible ones if the lens detects them
                updateStableMarkers();
            }
        });
    }

    private void updateZoomLens(int xPos, int yPos){
        // Moves before the snapshot callback has fired are ignored. That also keeps
        // mapboxMapBitmap from being read while it is still null.
        if (mZoomLensMarker == null){
            return;
        }

        // Indicates screen location of lens
        // Lens is centered above red marker
        PointF newScreenPos = new PointF(xPos, yPos - dpToPx(100));
        // Lens
        LatLng reposition = mapBoxMap.getProjection().fromScreenLocation(newScreenPos);
        mZoomLensMarker.setPosition(reposition);

        // Specify bitmap to be displayed inside the lens
        Bitmap circularZoom = getCircularBitmap(
                getZoomedScreenshot(xPos, yPos, mapboxMapBitmap));
        Bitmap redZoom = addBorderToCircularBitmap(circularZoom, 5, Color.BLACK);
        redZoom = addShadowToCircularBitmap(redZoom, 2, Color.GRAY);

        redZoom = addCirclesToBitmap(redZoom, false, Color.RED);

        Icon zoomedIcon = IconFactory.getInstance(getApplicationContext()).fromBitmap(redZoom);
        mZoomLensMarker.setIcon(zoomedIcon);
        mapBoxMap.updateMarker(mZoomLensMarker);

        // Avoid memory leak
        redZoom.recycle();

        // Replace stable markers inside lens with less visible ones
        updateStableMarkers();
    }

    /**
     * A second call does nothing, because the reference is cleared after removal.
     */
    private void hideZoomLens(){
        // If the zoom lens is not being used, then nothing changes in this method
        if (mZoomLensMarker == null){
            return;
        }

        // REMOVE ZOOM LENS
        mZoomLensMarker.remove();
        mZoomLensMarker = null;

        // Restores normal visibility of all stable markers
        updateStableMarkers();
    }

    private void updateStableMarkers(){
        // Hides stable markers and the current location indicator inside the lens,
        // restores them otherwise
        ArrayList<Marker> markers = (ArrayList<Marker>) mapBoxMap.getMarkers();

        if (markerDragging){
            // Lens created, center position
            PointF lensPosition = mapBoxMap.getProjection().toScreenLocation(mZoomLensMarker.getPosition());

            // 60 dp matches half of the 120 dp lens, so "inside" means under the lens image.
            final float lensRadius = dpToPx(60);
            for (Marker stableMarker : markers){
                // Ignoring moving markers
                if (stableMarker == mZoomLensMarker || stableMarker == mClickedMarker ||
                        stableMarker == mDraggingMarker || stableMarker == mMarkerOnPolyline){
                    continue;
                }
                // Position of Jth marker
                PointF destPosition = mapBoxMap.getProjection().toScreenLocation(stableMarker.getPosition());

                // Determining (via radius) if the Jth stable marker is within lens
                if (isMarkerInCircle(lensPosition, lensRadius, destPosition)) {
                    // Removing markers inside of the lens boundary by replacing them with invisible
                    // ones.
                    if (!stableMarker.getIcon().equals(
                            getIconFromDrawable(R.drawable.transparent_marker))){
                        stableMarker.setIcon(getIconFromDrawable(R.drawable.transparent_marker));
                    }
                }else{
                    // Restoring markers, if appropriate
                    if (!stableMarker.getIcon().equals(getIconWithCircles(false,Color.GRAY))){
                        stableMarker.setIcon(getIconWithCircles(false,Color.GRAY));
                    }
                }
            }
            // Hide the current location indicator, the polyline and its marker
            // if the current location or the polyline marker is inside the lens;
            // show them otherwise

            // Cancel immediately if resources are not available
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED){
                return;
            }
            // Cancel if the origin location is not known yet
            if (originLocation == null){
                return;
            }
            LatLng latlng = new LatLng(this.originLocation.getLatitude(),
                    this.originLocation.getLongitude());
            PointF locationPos = mapBoxMap.getProjection().toScreenLocation(latlng);
            // Location of the end of the polyline (marker on polyline)
            PointF polylineEnd = mapBoxMap.getProjection().toScreenLocation(mMarkerOnPolyline.getPosition());
            if (isMarkerInCircle(lensPosition,lensRadius,locationPos) ||
                    isMarkerInCircle(lensPosition,lensRadius,polylineEnd)) {
                // Ensuring that the indicator is switched off only once,
                // hence this if statement
                if (locationPlugin.getLocationLayerMode() != 0){
                    locationPlugin.setLocationLayerEnabled(0);
                    mPolyline.setColor(Color.TRANSPARENT);

                    // Change marker to transparent
                    mMarkerOnPolyline.setIcon(getIconFromDrawable(R.drawable.transparent_marker));
                }
            }else{
                // Ensuring the indicator exists
                if (locationPlugin.getLocationLayerMode() != 18){
                    locationPlugin.setLocationLayerEnabled(18);
                    mPolyline.setColor(ContextCompat.getColor(this, R.color.mapbox_blue));

                    // Restore marker to blue
                    mMarkerOnPolyline.setIcon(getIconWithCircles(false,ContextCompat.getColor(this, R.color.mapbox_blue)));
                }
            }
        }else{

            for (Marker stableMarker : markers){
                // Ignoring moving markers
                if (stableMarker == mZoomLensMarker || stableMarker == mClickedMarker ||
                        stableMarker == mDraggingMarker || stableMarker == mMarkerOnPolyline){
                    continue;
                }

                if (!stableMarker.getIcon().equals(getIconWithCircles(false,Color.GRAY))){
                    stableMarker.setIcon(getIconWithCircles(false,Color.GRAY));
                }
            }

            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED){
                return;
            }
            // Cancel if the location plugin is not initialised
            if (this.locationPlugin == null){
                return;
            }

            if (locationPlugin.getLocationLayerMode() != 18){
                locationPlugin.setLocationLayerEnabled(18);
                mPolyline.setColor(ContextCompat.getColor(this, R.color.mapbox_blue));

                // Restore marker to blue
                mMarkerOnPolyline.setIcon(getIconWithCircles(false,ContextCompat.getColor(this, R.color.mapbox_blue)));
            }
        }
    }

    // Determines if the Jth marker being stationary goes inside the lens
    // Formula utilizes screen position, not latlng position
    private boolean isMarkerInCircle(PointF circleCenter, float circleRadius,
                                     PointF destinationPoint){
        float deltaX = destinationPoint.x - circleCenter.x;
        float deltaY = destinationPoint.y - circleCenter.y;

        // Performing Pythagorean Theorem to detect magnitude between the two points,
        // then evaluating it to determine if it is within the zoom lens
        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // The boundary counts as inside. Screen pixels are used so that the lens radius does not
        // change with zoom.
        return circleRadius >= (float) distance;
    }

    private Bitmap getCircularBitmap(Bitmap bitmap){
        Bitmap output;
        // The output is square on the larger side. A non-square input drawn at 0,0 leaves the area
        // outside it transparent.
        int largestDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
        output = Bitmap.createBitmap(largestDimension, largestDimension, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final RectF rect = new RectF(0, 0, largestDimension, largestDimension);

        // The oval is drawn first so that SRC_IN keeps only source pixels that fall inside it.
        // This order is needed for the circular mask.
        canvas.drawOval(rect, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Avoiding memory leak
        bitmap.recycle();

        return output;

    }

    private Bitmap addBorderToCircularBitmap(Bitmap bitmap, int borderWidth, int color){
        // New bitmap size with border
        int newSize = bitmap.getWidth() + borderWidth * 2;

        Bitmap newBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // Drawing bitmap offset by the border width
        canvas.drawBitmap(bitmap, borderWidth, borderWidth, null);

        // Defining circular border
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        float cx = canvas.getWidth() / 2;
        float cy = canvas.getWidth() / 2;
        // Inset by half the stroke so the whole stroke stays inside the canvas. Integer division
        // makes a border of 5 inset by 2.
        float radius = canvas.getWidth() / 2 - borderWidth / 2;

        canvas.drawCircle(cx, cy, radius, paint);

        // Avoiding memory leak
        bitmap.recycle();

        return newBitmap;
    }

    private Bitmap addShadowToCircularBitmap(Bitmap bitmap, int shadowWidth, int color){
        // New bitmap size with shadow; assuming the bitmap is square
        int newSize = bitmap.getWidth() + shadowWidth * 2;

        Bitmap newBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // Drawing bitmap offset by the shadow width
        canvas.drawBitmap(bitmap, shadowWidth, shadowWidth, null);

        // Defining circular shadow
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shadowWidth);
        paint.setAntiAlias(true);

        // Uses the same half-stroke inset as the border, so the shadow ring hugs the new edge.
        canvas.drawCircle(newSize/2, newSize/2, newSize/2 - shadowWidth/2, paint);

        // Avoiding memory leak
        bitmap.recycle();

        return newBitmap;
    }

    private Bitmap addCirclesToBitmap(Bitmap bitmap, boolean isOriginal, int interiorColor){
        // Dividing marker size by two for the original red marker
        float markerSize = 1f;
        // A marker size of 0.5 halves every radius and stroke, giving a 14 dp canvas instead of 28
        // dp.
        if (isOriginal){markerSize /= 2f;}

        // Bitmap is null when only the marker icon itself is needed
        if (bitmap == null){
            // Create a bitmap where all pixels are transparent by default
            bitmap = Bitmap.createBitmap(Math.round(2 * markerSize * dpToPx(14)), Math.round(2 * markerSize * dpToPx(14)), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);

        // Scaling the circles to make the icon
        float cx = bitmap.getWidth()/2;
        float cy = bitmap.getHeight()/2;


        // White interior paint
        final Paint whitePaint = new Paint();
        whitePaint.setAntiAlias(false);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(markerSize * 2);

        // Colored interior paint
        final Paint coloredPaint = new Paint();
        coloredPaint.setAntiAlias(false);
        coloredPaint.setColor(interiorColor);
        coloredPaint.setStrokeWidth(markerSize * 2);

        // Black border paint
        final Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(markerSize * 2);

        // Drawing the largest black outline; outer edge has a radius of 11 DP,
        // scaled by the marker size
        float outerEdgeRadiusPx = dpToPx(11) * markerSize;
        canvas.drawCircle(cx, cy, outerEdgeRadiusPx, borderPaint);

        // Drawing the colored circle; outer edge has a radius of 10 DP
        float edgeRadiusPx = dpToPx(10) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, coloredPaint);

        // Drawing the white circle; outer edge has a radius of 8 DP
        edgeRadiusPx = dpToPx(8) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, whitePaint);

        // Drawing the colored circle; outer edge has a radius of 6 DP
        edgeRadiusPx = dpToPx(6) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, coloredPaint);

        // Drawing the white circle; outer edge has a radius of 4 DP
        edgeRadiusPx = dpToPx(4) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, whitePaint);

        // Drawing the colored circle; outer edge has a radius of 2 DP
        edgeRadiusPx = dpToPx(2) * markerSize;
        canvas.drawCircle(cx, cy, edgeRadiusPx, coloredPaint);

        return bitmap;
    }

    private Bitmap getZoomedScreenshot(int currentXPos, int currentYPos, Bitmap mapboxMapBitmap){
        int lensWidth = dpToPx(120), lensHeight = dpToPx(120);

        // The source window is half the lens size, centred on the touch point, so stretching it to
        // the full lens size gives a 2x zoom. Example: a 120 px lens takes a 60 px square from
        // x-30 to x+30.
        int x0 = currentXPos - lensWidth/4;
        int y0 = currentYPos - lensHeight/4;
        int x1 = x0 + lensWidth/2;
        int y1 = y0 + lensHeight/2;

        // Checking to see if the bitmap boundaries are outside of the map
        // This check happens once per axis
        // Particularly on the upper and left edges
        if (x0 < 0){
            x0 = 0;
        }
        if (y0 < 0){
            y0 = 0;
        }
        // On the lower and right edges
        if (x1 > mapboxMapBitmap.getWidth()){
            x1 = mapboxMapBitmap.getWidth();
        }
        if (y1 > mapboxMapBitmap.getHeight()){
            y1 = mapboxMapBitmap.getHeight();
        }

        // Small rectangular box
        final Rect rect = new Rect(x0, y0, x1, y1);

        // Zoomed in partially transparent bitmap
        Bitmap trueZoom = Bitmap.createScaledBitmap(Bitmap.createBitmap(mapboxMapBitmap, x0, y0, rect.width(), rect.height()), lensWidth, lensHeight, false);

        // Resized Bitmap
        Bitmap newBitmapZoom = Bitmap.createBitmap(lensWidth, lensHeight, Bitmap.Config.ARGB_8888);

        // Custom background for empty space in the lens
        newBitmapZoom.eraseColor(Color.GRAY);


        // Obtaining bitmap's pixels
        int[] pixels = new int[trueZoom.getWidth() * trueZoom.getHeight()];
        trueZoom.getPixels(pixels, 0, trueZoom.getWidth(), 0, 0,
                trueZoom.getWidth(), trueZoom.getHeight());
        // Centres the zoomed image in the lens. The offset is 0 whenever the crop was not clamped.
        newBitmapZoom.setPixels(pixels, 0, trueZoom.getWidth(),
                (lensWidth - trueZoom.getWidth()) / 2,
                (lensHeight - trueZoom.getHeight()) / 2,
                trueZoom.getWidth(),
                trueZoom.getHeight());

        // Avoiding memory leak
        trueZoom.recycle();

        return newBitmapZoom;
    }

    public int dpToPx(int dp){
        // Scales by the horizontal physical dpi against the 160 dpi baseline rather than by the
        // logical density bucket. At xdpi 320, dpToPx(100) returns 200.
        return Math.round(dp *
                ((float) getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public int pxToDp(int px){
        // Inverse of dpToPx, with the same xdpi/160 factor. Rounding means a round trip can differ
        // by one unit.
        return Math.round(px /
                ((float) getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void addTargetMarkerToMap(String targetMarkerHeader){
        // Target marker with header and position
        TargetMarker newTargetMarker = new TargetMarker(targetMarkerHeader, lastAddedTargetMarkerPosition);

        // Target markers drawn on the map
        if (targetMarkers.containsKey(lastAddedTargetMarkerPosition)){
            targetMarkers.remove(lastAddedTargetMarkerPosition);
            deleteTargetMarkerFromDb(lastAddedTargetMarkerPosition);
        }else{
            // Drawing target marker on map
            Icon transparentZoomLensIcon = getIconWithCircles(false,Color.GRAY);
            mapBoxMap.addMarker(new MarkerOptions().position(lastAddedTargetMarkerPosition).setIcon(transparentZoomLensIcon));
        }

        // Adding the new marker (and its position) to the hashmap
        targetMarkers.put(lastAddedTargetMarkerPosition, newTargetMarker);

        // Adding the new target marker to the database
        insertTargetMarkerIntoDb(newTargetMarker);
    }

    public void renameTargetMarker(Marker selectedMarker, String newHeader){
        // TargetMarker located in the HashMap
        TargetMarker selectedTargetMarker = targetMarkers.get(selectedMarker.getPosition());

        // Assign selectedTargetMarker a new String for a header
        selectedTargetMarker.setHeader(newHeader);

        // Delete that marker from the database and then insert again with updated header
        // from the global hashmap
        deleteTargetMarkerFromDb(selectedTargetMarker.getPosition());
        insertTargetMarkerIntoDb(selectedTargetMarker);

        // Update the hashmap as well
        targetMarkers.put(selectedTargetMarker.getPosition(), selectedTargetMarker);
    }

    private void deleteTargetMarkerFromDb(LatLng targetMarkerPosition){
        // Rows are matched by exact double equality on the decimal text of the coordinates. A
        // value that does not print back exactly will not match.
        String criteria = "latitude" + " == " + targetMarkerPosition.getLatitude() + " AND " +
                "longitude" + " == " + targetMarkerPosition.getLongitude();
        mTargetMarkersDbWritable.delete("table_target_markers", criteria,null);
    }

    private void insertTargetMarkerIntoDb(TargetMarker targetMarker){
        String targetMarkerHeader = targetMarker.getHeader();
        double latitude = targetMarker.getPosition().getLatitude();
        double longitude = targetMarker.getPosition().getLongitude();

        ContentValues content = new ContentValues();

        content.put("header", targetMarkerHeader);
        content.put("latitude", latitude);
        content.put("longitude", longitude);

        mTargetMarkersDbWritable.insert("table_target_markers", null, content);
    }

    // Loads the target markers saved in the database
    private void loadTargetMarkersFromDb(){
        Cursor cursor = mTargetMarkersDbReadable
                .rawQuery("SELECT * FROM table_target_markers", null);

        // Filling the hashmap with target markers
        while (cursor.moveToNext()){
            // Reads columns by index, so the table's column order must be header, latitude,
            // longitude. Equal coordinates collapse into one map entry.
            String header = cursor.getString(0);
            double latitude = cursor.getDouble(1);
            double longitude = cursor.getDouble(2);
            LatLng position = new LatLng(latitude, longitude);

            TargetMarker targetMarker = new TargetMarker(header, position);

            // Inserting target marker with position to the hashmap
            targetMarkers.put(position, targetMarker);
        }

        // Closing Cursor object
        cursor.close();
    }

    // Drawing target markers obtained from the database
    // Utilizes the global hashmap with target markers
    private void displayTargetMarkersFromDb(){
        // Gray marker icon, defined only once for all markers
        Icon transparentZoomLensIcon = getIconWithCircles(false,Color.GRAY);

        // Every marker shares a single icon instance, which the equals checks in
        // updateStableMarkers rely on.
        for (final Map.Entry<LatLng, TargetMarker> currentMarker : targetMarkers.entrySet()) {
            // Display marker
            mapBoxMap.addMarker(new MarkerOptions().position(currentMarker.getKey())
                    .setIcon(transparentZoomLensIcon));
        }
    }

    private Icon getIconFromDrawable(int id){
        Bitmap markerBitmap = getBitmap(id);
        return IconFactory.getInstance(getApplicationContext()).fromBitmap(markerBitmap);
    }

    private Icon getIconWithCircles(boolean isOriginal, int interiorColor){
        Bitmap markerBitmap = addCirclesToBitmap(null,
                isOriginal, interiorColor);
        return IconFactory.getInstance(getApplicationContext()).fromBitmap(markerBitmap);
    }

    // Calculate using coordinates what the azimuth is from the first point to the second
    private int getAzimuthUsingCoordinates(double lat1, double lat2, double lng1, double lng2){
        double phi = (lat1 + lat2) / 2;
        // Metres per degree of longitude shrink with the cosine of the mean latitude. At 60
        // degrees this gives 111135 * 0.5, which truncates to 55567. The int cast drops the
        // fraction before the value is used as a double.
        double mLong = (int) (111135 * Math.cos(Math.toRadians(phi)));
        double mLat = 111135;
        // Degrees are turned into approximate metres so that both axes share one scale. Lat and
        // lng are passed in interleaved order (lat1, lat2, lng1, lng2).
        double deltaY = (lat2 - lat1) * mLat;
        double deltaX = (lng2 - lng1) * mLong;
        // Bearing from north: acos(dy / distance) gives 0..180 degrees, 0 for due north and 90 for
        // due east. Coincident points give 0/0 and acos(NaN), which (int) Math.round turns into 0.
        int azimuth = (int) Math.round(Math.toDegrees(Math.acos((deltaY) /
                (Math.sqrt((deltaY * deltaY) + (deltaX * deltaX))))));

        // Westward targets lie in the second half of the circle
        if (lng2 < lng1){
            // acos cannot tell east from west, so a westward target is mirrored. Example: 90
            // becomes 270. The % 360 keeps a result of 0 at 0 rather than 360.
            azimuth = (360 - azimuth) % 360;
        }

        return azimuth;
    }

}
