/*
 * Returns the one support component instance, creating it on first call with the application
 * context so it outlives any activity that asks.
 */
package com.valberex.architecture.component.support;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserSupportComponent_ extends ValberexUserSupportComponent {
    private static ValberexUserSupportComponent_ instance_;

    private Context context_;

    private ValberexUserSupportComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserSupportComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // While the instance is built no notifier is current; the one found beforehand is put
            // back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserSupportComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
