/*
 * Creates the one ValberexUserComponent for the process on first request and fills its fields with
 * the shared model, network, topic and notification-key instances. It then calls afterInject.
 * Later calls return the same object. It holds the application context rather than the caller's,
 * so it can outlive any activity that asked for it.
 */
package com.valberex.architecture.component.user;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserComponent_ extends ValberexUserComponent {
    /**
     * Set once by getInstance_ and returned by every later call.
     */
    private static ValberexUserComponent_ instance_;

    private Context context_;

    private ValberexUserComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global view notifier is cleared while the bean is built, so nothing created here
            // registers with the notifier of a fragment or activity that is being set up at the
            // same moment. The previous notifier is put back right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field is assigned before afterInject runs, so code started from afterInject can
     * already use all injected models and helpers.
     */
    private void init_() {
        this.context = context_;
        this.topicHandler = TopicHandlerImpl_.getInstance_(context_);
        this.modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        this.userApiContextModel = UserApiContextModel_.getInstance_(context_);
        this.userModel = UserModel_.getInstance_(context_);
        this.userVehicleModel = UserVehicleModel_.getInstance_(context_);
        this.sessionModel = SessionModel_.getInstance_(context_);
        this.volleyHandler = VolleyHandler_.getInstance_(context_);
        this.headerHelper = HeaderHelper_.getInstance_(context_);
        // Unlike the other fields, the persistent storage is a new object per component rather
        // than a shared instance.
        this.persistentStorage = new UserPersistentStorage_(context_);
        this.notificationKeyModel = NotificationKeyModel_.getInstance_(context_);
        afterInject();
    }
}
