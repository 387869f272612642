/*
 * Builds the one UserUnitsModel bean on the first getInstance_ call and returns it on every later
 * call. It injects the application context and then runs afterInject. The view notifier is cleared
 * during construction and restored afterwards.
 */
package com.valberex.architecture.component.settings.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserUnitsModel_ extends UserUnitsModel {
    private static UserUnitsModel_ instance_;

    private Context context_;

    private UserUnitsModel_(Context context) {
        context_ = context;
    }

    public static UserUnitsModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserUnitsModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The context is assigned before afterInject runs, so afterInject can rely on it.
     */
    private void init_() {
        this.context = context_;
        afterInject();
    }
}
