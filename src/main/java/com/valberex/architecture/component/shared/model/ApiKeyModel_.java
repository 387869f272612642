/*
 * Hands out the one ApiKeyModel instance, created on the first request.
 */
package com.valberex.architecture.component.shared.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiKeyModel_ extends ApiKeyModel {
    private static ApiKeyModel_ instance_;

    private Context context_;

    private ApiKeyModel_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds it with the application context; later calls ignore their argument and
     * return that instance.
     */
    public static ApiKeyModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while it is built; the earlier one is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApiKeyModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }
}
