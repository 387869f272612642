/*
 * Supplies one RouteCalculationDestinationModel per process, built on the first getInstance_ call
 * around the application context; later calls, whatever context they pass, receive that same
 * object and share its destination.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteCalculationDestinationModel_ extends RouteCalculationDestinationModel {
    private static RouteCalculationDestinationModel_ instance_;

    private Context context_;

    private RouteCalculationDestinationModel_(Context context) {
        context_ = context;
    }

    public static RouteCalculationDestinationModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RouteCalculationDestinationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The model has no injected fields, so there is nothing to set up here.
     */
    private void init_() {

    }
}
