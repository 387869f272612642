package com.valberex.architecture.component.user;

/**
 * Told when the stored credentials were refused on an automatic login.
 */
public interface ReauthenticationFailedHandler {
    void handleReAuthenticationFailed();
}
