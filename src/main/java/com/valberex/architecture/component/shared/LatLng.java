/*
 * An immutable latitude and longitude in degrees, produced and read by PolyUtil, and Serializable.
 */
package com.valberex.architecture.component.shared;

/**
 * A position in degrees.
 */
public class LatLng implements java.io.Serializable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
