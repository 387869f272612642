/*
 * Starts a Facebook login with the email read permission from a fragment and maps its three
 * outcomes onto the listener, passing only the token string on success and dropping the error
 * details.
 */
package com.valberex.architecture.component.user;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Runs a Facebook login from a fragment and reports the access token. The fragment forwards its
 * activity results to onActivityResult.
 */
public class FacebookSignIn {
    private final Fragment fragment;
    private final SocialMediaSignInListener listener;
    /**
     * Each sign-in has its own callback manager; results reach the callback only through
     * onActivityResult below.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookSignIn(Fragment fragment, SocialMediaSignInListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void start() {
        // Registered before the login starts so the result, when forwarded, finds a callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(fragment, Collections.singletonList("email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the fragment's onActivityResult, or none of the listener methods is
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
