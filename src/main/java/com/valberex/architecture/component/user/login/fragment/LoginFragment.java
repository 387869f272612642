/*
 * Handles the login screen's actions: password, Strava and Facebook sign-in, plus links to account
 * creation and password reset. Each sign-in first checks networkStateModel and, with no
 * connection, reports that through the presenter and sends nothing. Requests go to
 * initialLoginHandler, whose callbacks update the presenter's progress state and, on success, tell
 * the hosting listener. Facebook sign-in keeps its FacebookSignIn in a field so that
 * onActivityResult can pass the activity result back to it, which the Facebook flow needs in order
 * to finish.
 */
package com.valberex.architecture.component.user.login.fragment;

import android.content.Intent;

import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.FacebookSignIn;
import com.valberex.architecture.component.user.SocialMediaSignInListener;
import com.valberex.architecture.component.user.login.InitialLoginHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import java.net.HttpURLConnection;

@EFragment
public class LoginFragment extends BaseControllerFragment<LoginFragmentListener, LoginViewPresenter> implements LoginViewListener {

    @Bean
    InitialLoginHandler initialLoginHandler;

    @Bean
    NetworkStateModel networkStateModel;

    protected void bindModels() {
    }

    StravaHelper stravaHelper = new StravaHelper();

    private FacebookSignIn facebookSignIn;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field stays null until facebookSignInClicked runs, so results that arrive before any
        // Facebook attempt are handled only by the superclass.
        if (facebookSignIn != null)
            facebookSignIn.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by the password and Strava logins: on failure it reports the error and hides
     * progress. The Facebook path uses its own listener because a failed Facebook login can lead
     * to sign-up.
     */
    private final InitialLoginHandler.InitialLoginListener initialLoginListener = new InitialLoginHandler.InitialLoginListener() {
        @Override
        public void onLoginComplete() {
            getPresenter().showLoginComplete();
            getListener().onLoginComplete();
        }

        @Override
        public void onLoginFailed(RequestError requestError) {
            getPresenter().notifyRequestError(requestError, "onLoginFailed");
            getPresenter().hideLoginProgress();
        }
    };

    @Override
    public void onLoginClicked(String loginIdentifier, String password) {
        // getData() is used as a connectivity flag here; when it is false nothing is sent and
        // progress is never shown.
        if (networkStateModel.getData()) {
            getPresenter().showLoginProgress();
            initialLoginHandler.loginUserPass(loginIdentifier, password, initialLoginListener);
        } else {
            getPresenter().notifyInternetNotAvailable();
        }

    }

    @Override
    public void createAccountClicked() {
        // Null means there is no social token, so account creation starts without Facebook data;
        // compare the Facebook 400 case, which passes the token.
        getListener().onCreateAccountClicked(null);
    }

    @Override
    public void forgotPasswordClicked() {
        getListener().onForgotPasswordClicked();
    }

    @Override
    public void stravaSignInClicked() {
        if (!networkStateModel.getData()) {
            getPresenter().notifyInternetNotAvailable();
            return;
        }
        ((WelcomeActivity) getActivity()).redirectListener = stravaHelper.getRedirectListener();
        stravaHelper.stravaAuth(getContext(), getString(R.string.strava_signup_redirect_url), getString(R.string.strava_client_id), authCode -> {
            initialLoginHandler.loginStrava(authCode, initialLoginListener);
        });
    }

    public void facebookSignInClicked() {
        if (!networkStateModel.getData()) {
            getPresenter().notifyInternetNotAvailable();
            return;
        }
        getPresenter().showLoginProgress();
        // Each click builds a new FacebookSignIn that replaces any earlier one, so
        // onActivityResult forwards only to the latest attempt.
        facebookSignIn = new FacebookSignIn(this, new SocialMediaSignInListener() {
            @Override
            public void onSuccess(String token) {
                initialLoginHandler.loginFacebook(token, new InitialLoginHandler.InitialLoginListener() {
                    @Override
                    public void onLoginComplete() {
                        getPresenter().showLoginComplete();
                        getListener().onLoginComplete();
                    }

                    @Override
                    public void onLoginFailed(RequestError requestError) {
                        // An HTTP 400 from the Facebook login hands the token to the
                        // account-creation flow instead of showing an error. Progress is hidden in
                        // both cases.
                        if (requestError.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) { // show signup to complete account creation process
                            getListener().onCreateAccountClicked(token);
                        } else
                            getPresenter().notifyRequestError(requestError, requestError.getMessage());
                        getPresenter().hideLoginProgress();
                    }
                });
            }

            @Override
            public void onError() {
                getPresenter().notifyLoginFailed();
                getPresenter().hideLoginProgress();
            }

            @Override
            public void onCancel() {
                getPresenter().notifyLoginCanceled();
                getPresenter().hideLoginProgress();
            }
        });
        facebookSignIn.start();
    }
}
