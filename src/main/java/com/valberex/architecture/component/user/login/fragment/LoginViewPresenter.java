/*
 * Declares how the login controller updates its view: progress on and off, success, request
 * errors, no connectivity, failed login and cancellation.
 */
package com.valberex.architecture.component.user.login.fragment;

import com.valberex.architecture.component.network.network.RequestError;

/**
 * What the login controller shows through its view.
 */
public interface LoginViewPresenter {
    void showLoginComplete();

    void notifyRequestError(RequestError requestError, String message);

    void showLoginProgress();

    void hideLoginProgress();

    void notifyInternetNotAvailable();

    void notifyLoginFailed();

    void notifyLoginCanceled();
}
