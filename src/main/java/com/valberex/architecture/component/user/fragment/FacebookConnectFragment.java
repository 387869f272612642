/*
 * Starts a Facebook sign-in, and on success sets the access token on UserModel's user and PUTs
 * that user to its self link. The server's reply then replaces the user in UserModel. Sign-in
 * results come back through onActivityResult, which is forwarded to the FacebookSignIn created by
 * the latest connectFacebook call. A cancelled sign-in reports nothing.
 */
package com.valberex.architecture.component.user.fragment;

import android.content.Intent;

import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.FacebookSignIn;
import com.valberex.architecture.component.user.SocialMediaSignInListener;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.UserModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Links the logged-in account with Facebook: signs in with Facebook and puts the token on the
 * user, so later logins can use it.
 */
@EFragment
public class FacebookConnectFragment extends BaseControllerFragment<Object, FacebookConnectViewPresenter> {

    @Bean
    UserModel userModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;
    @Bean
    NetworkStateModel networkStateModel;

    /**
     * Null until connectFacebook first runs; each call replaces it, so only the newest sign-in
     * gets activity results.
     */
    private FacebookSignIn facebookSignIn;

    @Override
    protected void bindModels() {
    }

    public void connectFacebook() {
        // Offline, no sign-in is started; the presenter is told instead.
        if (!networkStateModel.getData()) {
            getPresenter().notifyInternetNotAvailable();
            return;
        }
        facebookSignIn = new FacebookSignIn(this, new SocialMediaSignInListener() {
            @Override
            public void onSuccess(String accessToken) {
                User user = userModel.getData();
                // Requires a user in UserModel; the token is set on that user before it is sent.
                user.setFacebookToken(accessToken);
                volleyHandler.getRequestQueue().add(new PutRequest<>(userModel.getSelfUrl(), user, User.class, headerHelper.getHeaders(),
                        reply -> {
                            // Storing the reply notifies UserModel's listeners, such as the
                            // profile screen's binding, with the server's version of the user.
                            userModel.setData(reply);
                            getPresenter().showFacebookConnected();
                        },
                        (error, requestError) -> getPresenter().notifyFacebookConnectFailed(requestError, String.valueOf(error))));
            }

            @Override
            public void onError() {
                // No RequestError exists for a sign-in failure, so null is passed with a fixed
                // message.
                getPresenter().notifyFacebookConnectFailed(null, "facebook sign in error");
            }

            @Override
            public void onCancel() {
            }
        });
        facebookSignIn.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result on lets the pending sign-in finish; before the first connectFacebook
        // call there is nothing to forward to.
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookSignIn != null) {
            facebookSignIn.onActivityResult(requestCode, resultCode, data);
        }
    }
}
