package com.valberex.architecture.component.user.fragment;

/**
 * Told when the registration is done and the user is logged in.
 */
public interface UserRegisteringFragmentListener {
    void onRegistrationComplete();
}
