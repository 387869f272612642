package com.valberex.architecture.component.location.model;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * The device's latest position, from the GPS provider's updates.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationModel extends Model<Location> {
    @SystemService
    LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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

    @SuppressLint("MissingPermission")
    @AfterInject
    void afterInject() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
    }

    @Override
    protected Location clone(Location data) {
        return new Location(data);
    }

    @Override
    protected Location getInitialData() {
        return null;
    }
}
