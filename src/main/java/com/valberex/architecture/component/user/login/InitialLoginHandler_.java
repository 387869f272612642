/*
 * Builds InitialLoginHandler objects and injects their storage, session, network and
 * notification-key fields from a context. Unlike the singleton components, each request gives a
 * new object. rebind switches the context and injects again into the same object.
 */
package com.valberex.architecture.component.user.login;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;

public final class InitialLoginHandler_
    extends InitialLoginHandler
{

    private Context context_;

    /**
     * Injection runs in the constructor, so a handler is ready to use when getInstance_ returns.
     */
    private InitialLoginHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call creates a new instance with its own pending login listener.
     */
    public static InitialLoginHandler_ getInstance_(Context context) {
        return new InitialLoginHandler_(context);
    }

    private void init_() {
        persistentStorage = new UserPersistentStorage_(context_);
        sessionModel = SessionModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        userApiContextModel = UserApiContextModel_.getInstance_(context_);
        notificationKeyModel = NotificationKeyModel_.getInstance_(context_);
    }

    /**
     * Re-injection also creates a new UserPersistentStorage_ for the new context. Fields that
     * init_ does not set keep their values.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
