/*
 * Builds a LoginView from code and wires it. The constructor stores the listener through the
 * superclass and runs afterInject. build then inflates view_login into the view, binds the two
 * text fields, bLogin and pbLogin, and attaches click listeners for the five buttons before
 * calling afterViews. A per-instance OnViewChangedNotifier carries the callback from inflation to
 * onViewChanged. Creating the view without build leaves every field null until onFinishInflate
 * runs.
 */
package com.valberex.architecture.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valberex.architecture.R;
import com.valberex.architecture.component.user.login.fragment.LoginViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_login, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class LoginView_
        extends LoginView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate, so a second call neither inflates the layout again nor
     * adds a second set of children.
     */
    private boolean alreadyInflated_ = false;

    public LoginView_(Context context, LoginViewListener listener) {
        super(context, listener);
        init_();
    }

    public static LoginView build(Context context, LoginViewListener listener) {
        LoginView_ instance = new LoginView_(context, listener);
        // Nothing inflates a view created with new, so build calls onFinishInflate directly.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_login, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is current only while the view is registered and afterInject
        // runs; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        etEmail = (EditText) hasViews.internalFindViewById(R.id.etEmail);
        etPassword = (EditText) hasViews.internalFindViewById(R.id.etPassword);
        // bLogin and pbLogin are plain Views, so they need no cast. bLogin is also the click
        // target below, while the other buttons are looked up only to attach their listeners.
        bLogin = hasViews.internalFindViewById(R.id.bLogin);
        pbLogin = hasViews.internalFindViewById(R.id.pbLogin);
        if (bLogin != null) {
            bLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bLoginClicked();
                }
            });
        }
        // Each of these buttons gets its listener only if the layout contains it.
        View bCreateAccount_ = hasViews.internalFindViewById(R.id.bCreateAccount);
        if (bCreateAccount_ != null) {
            bCreateAccount_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bCreateAccountClicked();
                }
            });
        }
        View bForgotPassword_ = hasViews.internalFindViewById(R.id.bForgotPassword);
        if (bForgotPassword_ != null) {
            bForgotPassword_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bForgotPasswordClicked();
                }
            });
        }
        View bStrava_ = hasViews.internalFindViewById(R.id.bStrava);
        if (bStrava_ != null) {
            bStrava_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bStravaClicked();
                }
            });
        }
        View bFacebook_ = hasViews.internalFindViewById(R.id.bFacebook);
        if (bFacebook_ != null) {
            bFacebook_.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bFacebookClicked();
                }
            });
        }
        // afterViews comes last, after all fields and listeners are set.
        afterViews();
    }
}
