/*
 * Holds the single update-state model instance. The first getInstance_ call creates it with the
 * application context and runs only afterInject, since there are no fields to fill; every later
 * call returns that same object.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateInProgressModel_ extends UpdateInProgressModel {

    private static UpdateInProgressModel_ instance_;

    private Context context_;

    private UpdateInProgressModel_(Context context) {
        context_ = context;
    }

    public static UpdateInProgressModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared during construction and then put back.
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UpdateInProgressModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        afterInject();
    }

}
