/*
 * Builds the one DebugStateModel bean on the first getInstance_ call, on the application context,
 * and returns it on every later call. The view notifier is cleared during construction and
 * restored afterwards.
 */
package com.valberex.architecture.component.shared;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DebugStateModel_ extends DebugStateModel {
    private static DebugStateModel_ instance_;

    private Context context_;

    private DebugStateModel_(Context context) {
        context_ = context;
    }

    public static DebugStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DebugStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to inject, and afterInject is not called.
     */
    private void init_() {

    }
}
