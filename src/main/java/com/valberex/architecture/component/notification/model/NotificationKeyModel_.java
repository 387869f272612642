/*
 * Builds the one NotificationKeyModel bean on the first getInstance_ call and returns that same
 * instance afterwards. During construction the view notifier is swapped out and then restored, so
 * construction stays apart from any fragment.
 */
package com.valberex.architecture.component.notification.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationKeyModel_ extends NotificationKeyModel {
    private static NotificationKeyModel_ instance_;

    private Context context_;

    private NotificationKeyModel_(Context context) {
        context_ = context;
    }

    public static NotificationKeyModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NotificationKeyModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to inject, since NotificationKeyModel declares no injected fields and this init_
     * never calls afterInject.
     */
    private void init_() {

    }
}
