// Stand-in for the Mapbox location-layer plugin's LocationLayerOptions: how the user's position
// is drawn (here: the opacity of the accuracy circle, 0 hiding it).
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;

public class LocationLayerOptions {
    private final float accuracyAlpha;

    private LocationLayerOptions(float accuracyAlpha) {
        this.accuracyAlpha = accuracyAlpha;
    }

    /**
     * The context is ignored and the defaults are fixed in Builder; the plugin reads its defaults
     * from a style resource through the context.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    float accuracyAlpha() {
        return accuracyAlpha;
    }

    public static class Builder {
        private float accuracyAlpha = 0.15f;

        Builder() {
        }

        /** 0 (invisible) to 1 (opaque). */
        public Builder accuracyAlpha(float alpha) {
            accuracyAlpha = alpha;
            return this;
        }

        public LocationLayerOptions build() {
            return new LocationLayerOptions(accuracyAlpha);
        }
    }
}
