/*
 * Creates the one ValberexUserRepositoryComponent for the process on first request, using the
 * application context. It fills the instance's model, network and topic fields with their shared
 * instances, then calls afterInject. Later calls return that same instance, so its listeners on
 * the network, session and user models are set up once.
 */
package com.valberex.architecture.component.user.repository;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserRepositoryComponent_ extends ValberexUserRepositoryComponent {
    /**
     * Set once by getInstance_ and returned by every later call.
     */
    private static ValberexUserRepositoryComponent_ instance_;

    private Context context_;

    private ValberexUserRepositoryComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserRepositoryComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global view notifier is cleared while the bean is built, so none of the injected
            // beans registers with the notifier of a fragment currently being set up. It is
            // restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserRepositoryComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All models are injected before afterInject, so anything bound from there finds each field
     * already set.
     */
    private void init_() {
        this.context = context_;
        this.topicHandler = TopicHandlerImpl_.getInstance_(context_);
        this.modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_);
        this.userApiContextModel = UserApiContextModel_.getInstance_(context_);
        this.networkStateModel = NetworkStateModel_.getInstance_(context_);
        this.sessionModel = SessionModel_.getInstance_(context_);
        this.userModel = UserModel_.getInstance_(context_);
        this.userVehicleModel = UserVehicleModel_.getInstance_(context_);
        this.volleyHandler = VolleyHandler_.getInstance_(context_);
        this.headerHelper = HeaderHelper_.getInstance_(context_);
        afterInject();
    }
}
