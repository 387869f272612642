/*
 * Provides the single VehicleDataModelHandler_ instance, created on first request with the
 * application context. Later calls return that same instance whatever context they pass.
 */
package com.valberex.architecture.component.bluetooth.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDataModelHandler_ extends VehicleDataModelHandler {
    private static VehicleDataModelHandler_ instance_;

    private Context context_;

    private VehicleDataModelHandler_(Context context) {
        context_ = context;
    }

    public static VehicleDataModelHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the bean is built and put back
            // after, so creation does not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleDataModelHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
