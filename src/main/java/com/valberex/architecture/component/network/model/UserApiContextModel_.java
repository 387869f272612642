/*
 * Supplies one UserApiContextModel per process, created by the first getInstance_ call on the
 * application context; every caller then shares the same API context document.
 */
package com.valberex.architecture.component.network.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserApiContextModel_ extends UserApiContextModel {
    private static UserApiContextModel_ instance_;

    private Context context_;

    private UserApiContextModel_(Context context) {
        context_ = context;
    }

    public static UserApiContextModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserApiContextModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * No fields are injected into this model, so init_ has nothing to do.
     */
    private void init_() {

    }
}
