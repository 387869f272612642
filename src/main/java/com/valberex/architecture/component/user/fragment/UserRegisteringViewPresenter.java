/*
 * Declares the calls through which the registration controller updates its view, from loading
 * state through errors and cancellation to completion.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.network.network.RequestError;

/**
 * What the registration controller shows through its view.
 */
public interface UserRegisteringViewPresenter {
    void showLoading();

    void hideLoading();

    void showMinorDialog();

    void notifyRequestError(RequestError requestError, String message);

    void notifyRegisteringFailed(RequestError requestError, String message);

    void notifyRegisteringCanceled();

    void showRegistrationComplete();
}
