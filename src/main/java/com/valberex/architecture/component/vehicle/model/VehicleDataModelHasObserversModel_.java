/*
 * Builds the single VehicleDataModelHasObserversModel on the application context and injects its
 * handler before running afterInject.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDataModelHasObserversModel_ extends VehicleDataModelHasObserversModel {
    private static VehicleDataModelHasObserversModel_ instance_;

    private Context context_;

    private VehicleDataModelHasObserversModel_(Context context) {
        context_ = context;
    }

    /**
     * Later callers get the first instance; the handler singleton is also created here if nothing
     * asked for it yet.
     */
    public static VehicleDataModelHasObserversModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleDataModelHasObserversModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The handler has to be set first: afterInject walks vehicleDataModelHandler.getAll(),
        // which would throw a NullPointerException on an unset field.
        vehicleDataModelHandler = VehicleDataModelHandler_.getInstance_(context_);
        afterInject();
    }
}
