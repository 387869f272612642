// Stand-in for the Mapbox Maps SDK for Android's CameraUpdate: the camera position to move to.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdate {
    private final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
