// Stand-in for the Mapbox maps SDK's IconFactory: makes marker Icons from bitmaps.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {
    private static IconFactory instance;
    private int nextId;

    private IconFactory() {
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) instance = new IconFactory();
        return instance;
    }

    /** A new icon with a new id each call. */
    public synchronized Icon fromBitmap(Bitmap bitmap) {
        return new Icon("icon_" + (++nextId), bitmap);
    }
}
