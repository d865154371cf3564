// Stand-in for the Mapbox maps SDK's Icon: a marker image. Two icons are equal only when made
// from the same Bitmap object under the same id, and every IconFactory.fromBitmap call gives a
// new id. The icon draws from its own copy, so the caller may recycle its bitmap.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {
    private final String id;
    private final Bitmap source;
    private final Bitmap bitmap;

    Icon(String id, Bitmap source) {
        this.id = id;
        this.source = source;
        Bitmap copy = null;
        if (source != null && !source.isRecycled()) {
            copy = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        this.bitmap = copy;
    }

    /** The image the map draws, or null when none could be had. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Icon)) return false;
        Icon other = (Icon) o;
        return source == other.source && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
