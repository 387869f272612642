/*
 * Supplies one RouteCalculationAddressModel per process. The first getInstance_ call stores the
 * application context, not the caller's, and runs init_, which has nothing to inject; later calls
 * return the stored object.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteCalculationAddressModel_ extends RouteCalculationAddressModel {
    private static RouteCalculationAddressModel_ instance_;

    private Context context_;

    private RouteCalculationAddressModel_(Context context) {
        context_ = context;
    }

    public static RouteCalculationAddressModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RouteCalculationAddressModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        // Every caller gets this same object, so a label set through one caller is read by all.
        return instance_;
    }

    private void init_() {

    }
}
