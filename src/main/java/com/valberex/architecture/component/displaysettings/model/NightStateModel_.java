/*
 * Lazily builds the single NightStateModel and assigns the application context to the inherited
 * context field before calling afterInject, so afterInject can rely on it. Later calls return the
 * same instance and ignore their context argument.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NightStateModel_ extends NightStateModel {
    private static NightStateModel_ instance_;

    private Context context_;

    private NightStateModel_(Context context) {
        context_ = context;
    }

    public static NightStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NightStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        afterInject();
    }
}
