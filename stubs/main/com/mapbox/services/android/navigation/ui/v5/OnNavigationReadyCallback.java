// Stand-in for the Mapbox Navigation SDK's OnNavigationReadyCallback.
package com.mapbox.services.android.navigation.ui.v5;

public interface OnNavigationReadyCallback {
    /** isRunning: whether a navigation was already going on in the view. */
    void onNavigationReady(boolean isRunning);
}
