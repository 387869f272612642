/*
 * Supplies the one SessionModel for the app, made on the first request and tied to the application
 * context.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionModel_ extends SessionModel {
    private static SessionModel_ instance_;

    private Context context_;

    private SessionModel_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the first instance whatever context they pass; the view notifier is
     * cleared while building and the previous one is put back afterwards.
     */
    public static SessionModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }
}
