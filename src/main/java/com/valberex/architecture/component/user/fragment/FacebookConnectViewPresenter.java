package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.network.network.RequestError;

/**
 * What linking Facebook shows through the view of the screen that holds it.
 */
public interface FacebookConnectViewPresenter {
    void showFacebookConnected();

    void notifyFacebookConnectFailed(RequestError requestError, String message);

    void notifyInternetNotAvailable();
}
