/*
 * Holds the one ValberexUserMenuComponent for the app, built on first request with the application
 * context.
 */
package com.valberex.architecture.component.menu;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserMenuComponent_ extends ValberexUserMenuComponent {
    private static ValberexUserMenuComponent_ instance_;

    private Context context_;

    private ValberexUserMenuComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserMenuComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built with the notifier cleared, then the old notifier is restored, so this app-wide
            // object is not tied to whichever fragment asked first.
            instance_ = new ValberexUserMenuComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to inject and no afterInject, so the instance starts with every URL null and hasGps
     * false.
     */
    private void init_() {
    }
}
