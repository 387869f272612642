/*
 * Keeps the device's position as a singleton model. The first value is the GPS fix the
 * LocationManager already holds. Later values come from a GPS listener that writes each new fix
 * with setData. onDataChanged registers that listener while the model is active and removes it
 * when the model turns inactive. Values are copied with the Location copy constructor.
 */
package com.valberex.architecture.component.location.model;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valberex.architecture.component.shared.model.SmartModel;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * The device's position: the last known GPS fix, then the GPS updates while anyone listens.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationModel extends SmartModel<Location> {
    @SystemService
    LocationManager locationManager;

    /**
     * One listener object serves for the model's whole life, so removeUpdates can unregister the
     * same object that requestLocationUpdates registered.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix replaces the model's data as it arrives.
            setData(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected Location clone(Location data) {
        // The copy constructor gives a separate Location, so changing the copy does not change the
        // model's instance.
        return new Location(data);
    }

    @SuppressWarnings("MissingPermission")
    @Override
    protected Location getInitialData() {
        // getLastKnownLocation returns null when the GPS provider holds no fix yet. Without
        // location permission the platform throws SecurityException.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * No other model feeds this one. Its data comes only from the initial fix and the listener.
     */
    @Override
    protected void createBindings() {
    }

    /**
     * Told when this model turns active or inactive: GPS updates run only while it is active.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onDataChanged() {
        if (isActive()) {
            // Asks for updates at most about once per 1000 ms, with a minimum distance of 0, so a
            // fix arrives even without movement. Callbacks run on the main looper, so setData is
            // called on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
        } else {
            locationManager.removeUpdates(locationListener);
        }
    }
}
