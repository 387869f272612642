/*
 * Supplies one NavigationStateModel per process, made on the first getInstance_ call with the
 * application context, so no activity passed in is held by it.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationStateModel_ extends NavigationStateModel {
    private static NavigationStateModel_ instance_;

    private Context context_;

    private NavigationStateModel_(Context context) {
        context_ = context;
    }

    public static NavigationStateModel_ getInstance_(Context context) {
        // A later call skips construction and ignores its context argument.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NavigationStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }
}
