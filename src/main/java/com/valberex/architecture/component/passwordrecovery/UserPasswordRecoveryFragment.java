/*
 * Drives the password recovery screen. On send it checks connectivity and the API context, posts
 * the e-mail as JSON to the context's recovery link, and routes the outcome to the presenter.
 * Close is handed to the listener. The generated subclass sets the injected fields before onCreate
 * runs.
 */
package com.valberex.architecture.component.passwordrecovery;

import com.google.gson.JsonObject;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.domain.BaseDomain;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Asks the backend to send a password reset to the given e-mail address, by the
 * "password_recovery" link of the API context.
 */
@EFragment
public class UserPasswordRecoveryFragment extends BaseControllerFragment<UserPasswordRecoveryFragmentListener, UserPasswordRecoveryViewPresenter> implements UserPasswordRecoveryViewListener {

    @Bean
    NetworkStateModel networkStateModel;
    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    /**
     * No model drives this screen, so nothing is bound.
     */
    @Override
    protected void bindModels() {
    }

    @Override
    public void onSendClicked(String email) {
        // Both checks must pass before the API context's data is read below. Without a loaded
        // context there is no link to post to, so the user gets the same no-internet message.
        if (!networkStateModel.getData() || !userApiContextModel.isDataAvailable()) {
            getPresenter().notifyInternetNotAvailable();
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        // Progress appears only once the request is certain to be queued.
        getPresenter().showProgress();
        // BaseDomain serves only as the parse target, and the success reply's content is ignored.
        // The error callback passes the parsed RequestError together with the raw error text.
        volleyHandler.getRequestQueue().add(new PostRequest<>(userApiContextModel.getData().getLink("password_recovery"),
                body, BaseDomain.class, headerHelper.getHeaders(),
                reply -> getPresenter().showRecoverySent(),
                (error, requestError) -> getPresenter().notifyRequestError(requestError, String.valueOf(error))));
    }

    @Override
    public void onCloseClicked() {
        getListener().hidePasswordRecoveryView();
    }
}
