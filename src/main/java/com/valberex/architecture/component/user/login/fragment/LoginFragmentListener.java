package com.valberex.architecture.component.user.login.fragment;

/**
 * What the login controller asks of its activity.
 */
public interface LoginFragmentListener {
    void onLoginComplete();

    void onCreateAccountClicked(String token);

    void onForgotPasswordClicked();
}
