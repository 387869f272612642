package com.valberex.architecture.component.location.model;

import android.content.Context;
import android.location.LocationManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationModel_ extends LocationModel {
    private static LocationModel_ instance_;

    private Context context_;

    private LocationModel_(Context context) {
        context_ = context;
    }

    public static LocationModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        afterInject();
    }
}
