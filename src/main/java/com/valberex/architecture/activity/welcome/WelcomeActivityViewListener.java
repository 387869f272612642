package com.valberex.architecture.activity.welcome;

/**
 * What the welcome view asks of its activity.
 */
public interface WelcomeActivityViewListener {
    void onLoginFragmentRequested();

    void onRegisteringFragmentRequested(String token);
}
