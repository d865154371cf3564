// Stand-in for the Mapbox maps SDK's Mapbox entry point (the real SDK renders with a native
// OpenGL library that cannot run on the JVM): keeps the application context and access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    accessToken);
        }
        return instance;
    }
}
