/*
 * Collects the e-mail and password and forwards every button tap to the listener passed in, while
 * the presenter methods toggle a progress state and show toasts for failures. Login progress is
 * shown on one pair of views: showing makes pbLogin visible and disables bLogin, and hiding
 * reverses both. Request errors go through BaseView's shared toast, which prefers the server's
 * message and shows the no-internet text when the status code is 0.
 */
package com.valberex.architecture.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.login.fragment.LoginViewListener;
import com.valberex.architecture.component.user.login.fragment.LoginViewPresenter;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The login form: e-mail and password, Strava and Facebook sign-in, create account and forgotten
 * password. Recovery is laid over it in loginViewSecondaryFragmentContainer.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_login)
public class LoginView extends BaseView implements LoginViewPresenter {

    private final LoginViewListener listener;

    @ViewById
    EditText etEmail;

    @ViewById
    EditText etPassword;

    @ViewById
    View bLogin;

    @ViewById
    View pbLogin;

    public LoginView(Context context, LoginViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Click
    void bLoginClicked() {
        // Both fields are sent as typed, untrimmed and possibly empty; any checking is left to the
        // listener.
        listener.onLoginClicked(etEmail.getText().toString(), etPassword.getText().toString());
    }

    @Click
    void bCreateAccountClicked() {
        listener.createAccountClicked();
    }

    @Click
    void bForgotPasswordClicked() {
        listener.forgotPasswordClicked();
    }

    @Click
    void bStravaClicked() {
        listener.stravaSignInClicked();
    }

    @Click
    void bFacebookClicked() {
        listener.facebookSignInClicked();
    }

    @Override
    public void showLoginComplete() {
        // Completion only restores the form; no message is shown.
        hideLoginProgress();
    }

    @Override
    public void notifyRequestError(RequestError requestError, String message) {
        showRequestErrorToast(requestError, message);
    }

    @Override
    public void showLoginProgress() {
        pbLogin.setVisibility(VISIBLE);
        // A disabled button gets no clicks, so bLoginClicked cannot fire again until
        // hideLoginProgress runs.
        bLogin.setEnabled(false);
    }

    @Override
    public void hideLoginProgress() {
        pbLogin.setVisibility(GONE);
        bLogin.setEnabled(true);
    }

    @Override
    public void notifyInternetNotAvailable() {
        Toast.makeText(getContext(), R.string.text_no_internet, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyLoginFailed() {
        Toast.makeText(getContext(), R.string.text_login_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyLoginCanceled() {
        Toast.makeText(getContext(), R.string.text_login_canceled, Toast.LENGTH_LONG).show();
    }
}
