/*
 * Holds the one FollowLocationModel for the app. It is created on first request and keeps the
 * application context.
 */
package com.valberex.architecture.component.map.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FollowLocationModel_ extends FollowLocationModel {
    private static FollowLocationModel_ instance_;

    private Context context_;

    private FollowLocationModel_(Context context) {
        context_ = context;
    }

    public static FollowLocationModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction and restored after, so the singleton
            // does not register with a fragment that happens to be current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FollowLocationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * init_ is empty: nothing is injected and no afterInject runs for this model.
     */
    private void init_() {

    }
}
