/*
 * Makes and keeps the single UserModel instance, built once on the application context.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserModel_ extends UserModel {
    private static UserModel_ instance_;

    private Context context_;

    private UserModel_(Context context) {
        context_ = context;
    }

    /**
     * The view notifier is swapped out only while the instance is built and restored right after.
     */
    public static UserModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Assigning context ahead of afterInject means the setup that runs there already sees it.
     */
    private void init_() {
        this.context = context_;
        afterInject();
    }
}
