/*
 * Creates the one LocationServicesStateModel for the app on first request. It gives it the
 * location manager and the application context, then calls afterInject.
 */
package com.valberex.architecture.component.location.model;

import android.content.Context;
import android.location.LocationManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationServicesStateModel_ extends LocationServicesStateModel {
    private static LocationServicesStateModel_ instance_;

    private Context context_;

    private LocationServicesStateModel_(Context context) {
        context_ = context;
    }

    public static LocationServicesStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the instance is built and restored afterwards, so
            // the singleton's setup is not tied to a fragment that happens to be current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationServicesStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both fields must be set before afterInject. That method registers the receiver on
        // context, and the receiver reads locationManager. Because context is the application
        // context, the receiver is tied to the app and not to one screen.
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        context = context_;
        afterInject();
    }
}
