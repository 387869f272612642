// Stand-in for the Mapbox Maps SDK for Android's LocationComponent (which draws the device's position
// on the map): nothing is drawn; it keeps its activation, whether it is on, and its camera and render
// modes.
package com.mapbox.mapboxsdk.location;

import androidx.annotation.NonNull;

public final class LocationComponent {
    /** The SDK's CameraMode.NONE and RenderMode.NORMAL, the modes before any is set. */
    private int cameraMode = 8;
    private int renderMode = 18;
    private LocationComponentActivationOptions activationOptions;
    private boolean enabled;

    public void activateLocationComponent(@NonNull LocationComponentActivationOptions options) {
        activationOptions = options;
    }

    public boolean isLocationComponentActivated() {
        return activationOptions != null;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }
}
