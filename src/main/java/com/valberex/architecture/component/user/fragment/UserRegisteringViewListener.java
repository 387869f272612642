package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.user.repository.domain.User;

/**
 * What the registration form asks of its controller.
 */
public interface UserRegisteringViewListener {
    void onRegisterClicked(String name, String username, String password, long birthday, User.Gender gender, boolean proceedRegister);

    void onFacebookClicked();

    void onStravaClicked();
}
