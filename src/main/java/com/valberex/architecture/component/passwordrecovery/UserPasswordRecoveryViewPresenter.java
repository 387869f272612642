package com.valberex.architecture.component.passwordrecovery;

import com.valberex.architecture.component.network.network.RequestError;

/**
 * What the password recovery controller shows through its view.
 */
public interface UserPasswordRecoveryViewPresenter {
    void showProgress();

    void showRecoverySent();

    void notifyRequestError(RequestError requestError, String message);

    void notifyInternetNotAvailable();
}
