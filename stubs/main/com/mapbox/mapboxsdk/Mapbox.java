// Stand-in for the Mapbox Maps SDK for Android (a native renderer that can't run here): its entry
// point only keeps the access token the app starts it with.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private static String accessToken;

    private Mapbox() {
    }

    public static synchronized Mapbox getInstance(Context context, String token) {
        accessToken = token;
        if (instance == null) {
            instance = new Mapbox();
        }
        return instance;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }
}
