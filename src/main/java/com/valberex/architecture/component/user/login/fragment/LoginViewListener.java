package com.valberex.architecture.component.user.login.fragment;

/**
 * What the login view asks of its controller.
 */
public interface LoginViewListener {
    void onLoginClicked(String loginIdentifier, String password);

    void createAccountClicked();

    void forgotPasswordClicked();

    void stravaSignInClicked();

    void facebookSignInClicked();
}
