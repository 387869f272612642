/*
 * Builds the one VolleyHandler bean on the first getInstance_ call and returns that same instance
 * on every later call. It injects the application context into the context field the bean reads.
 */
package com.valberex.architecture.component.network.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VolleyHandler_ extends VolleyHandler {
    private static VolleyHandler_ instance_;

    private Context context_;

    private VolleyHandler_(Context context) {
        context_ = context;
    }

    public static VolleyHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is null while the bean is built and is restored afterwards, so
            // nothing made here attaches to a fragment's views.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the singleton does not keep an activity alive.
            instance_ = new VolleyHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
    }
}
