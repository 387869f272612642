/*
 * Supplies one RouteCalculationStartModel per process; the first getInstance_ call creates it on
 * the application context and later calls return it.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteCalculationStartModel_ extends RouteCalculationStartModel {
    private static RouteCalculationStartModel_ instance_;

    private Context context_;

    private RouteCalculationStartModel_(Context context) {
        context_ = context;
    }

    public static RouteCalculationStartModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier around construction and restoring the previous one afterwards
            // keeps this bean out of whatever view the caller is binding.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RouteCalculationStartModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }
}
