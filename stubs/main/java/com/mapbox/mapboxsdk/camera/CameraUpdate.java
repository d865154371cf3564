// Stand-in for the Mapbox maps SDK's CameraUpdate: a camera move, as made by CameraUpdateFactory.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    /** The camera after this move, from the camera before it. */
    CameraPosition apply(CameraPosition current);
}
