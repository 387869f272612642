/*
 * Provides the single event bus instance, built on first request with the application context.
 */
package com.valberex.architecture.component.shared.topic;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopicHandlerImpl_ extends TopicHandlerImpl {
    private static TopicHandlerImpl_ instance_;

    private Context context_;

    private TopicHandlerImpl_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the first instance whatever context they pass.
     */
    public static TopicHandlerImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the bus is built; the previous one is restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TopicHandlerImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
