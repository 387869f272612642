/*
 * Provides the one UserVehicleModel, created on first request with the application context and
 * then set up by afterInject.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserVehicleModel_ extends UserVehicleModel {
    private static UserVehicleModel_ instance_;

    private Context context_;

    private UserVehicleModel_(Context context) {
        context_ = context;
    }

    /**
     * The context passed by later callers is ignored once the instance exists.
     */
    public static UserVehicleModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserVehicleModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * With no fields to inject, init_ only triggers afterInject.
     */
    private void init_() {
        afterInject();
    }
}
