/*
 * Builds the one UserLanguageModel for the app on first request, against the application context,
 * and then runs its afterInject setup.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserLanguageModel_ extends UserLanguageModel {
    private static UserLanguageModel_ instance_;

    private Context context_;

    private UserLanguageModel_(Context context) {
        context_ = context;
    }

    /**
     * Only the first caller's context is used; every later call gets that same instance back.
     */
    public static UserLanguageModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserLanguageModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * context is assigned before afterInject, so it is already in place when that setup runs.
     */
    private void init_() {
        this.context = context_;
        afterInject();
    }
}
