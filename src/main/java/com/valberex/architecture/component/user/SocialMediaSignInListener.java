package com.valberex.architecture.component.user;

/**
 * The outcome of a sign-in with a social network.
 */
public interface SocialMediaSignInListener {
    void onSuccess(String accessToken);

    void onError();

    void onCancel();
}
