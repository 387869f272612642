/*
 * Lazily creates one shared ArriveModel, so every caller gets the same instance.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArriveModel_ extends ArriveModel {
    private static ArriveModel_ instance_;

    private Context context_;

    private ArriveModel_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds it with the application context, so the instance does not hold on to
     * an activity. While it runs afterInject, the view-change notifier is set to null and then
     * restored, which keeps the setup from registering with a notifier that is active at that
     * moment.
     */
    public static ArriveModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ArriveModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        afterInject();
    }
}
