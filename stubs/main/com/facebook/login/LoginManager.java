/*
 * Stand-in for the Facebook SDK's login manager (the Facebook sign-in service is not available
 * here). Logging out drops the current access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
