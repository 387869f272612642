/*
 * Holds the one ValberexNavigationComponent for the app, created on first request with the
 * application context.
 */
package com.valberex.architecture.component.navigation;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexNavigationComponent_ extends ValberexNavigationComponent {
    private static ValberexNavigationComponent_ instance_;

    private Context context_;

    private ValberexNavigationComponent_(Context context) {
        context_ = context;
    }

    public static ValberexNavigationComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built with the view notifier cleared and the previous one restored after, so the
            // singleton registers nothing with a fragment's notifier.
            instance_ = new ValberexNavigationComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing to inject and no afterInject, so routingMode stays null until its setter is called.
     */
    private void init_() {
    }
}
