/*
 * Builds a UserRegisteringView in code and binds it to R.layout.view_user_registering. The
 * constructor registers the view with its own OnViewChangedNotifier and runs afterInject. build
 * then calls onFinishInflate, which inflates the layout once and fires the notifier. onViewChanged
 * then fills the seven form fields and attaches the register, Facebook and Strava click listeners
 * before afterViews runs. Any use of the inherited form fields before that point finds them null.
 */
package com.valberex.architecture.view.registering;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valberex.architecture.R;
import com.valberex.architecture.component.user.fragment.UserRegisteringViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_user_registering, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class UserRegisteringView_
        extends UserRegisteringView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes a repeated onFinishInflate skip inflation and binding, so the layout's children are
     * not added twice.
     */
    private boolean alreadyInflated_ = false;

    public UserRegisteringView_(Context context, UserRegisteringViewListener listener) {
        super(context, listener);
        init_();
    }

    public static UserRegisteringView build(Context context, UserRegisteringViewListener listener) {
        UserRegisteringView_ instance = new UserRegisteringView_(context, listener);
        // Needed because a view created in code is not inflated from XML and so never gets
        // onFinishInflate from Android.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user_registering, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the registration below go to it. Restoring the
        // previous notifier afterwards keeps nested builds separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatch with the receiving type surfaces as a
        // ClassCastException at the caller.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and register would hit that null on
        // its first read.
        etName = (EditText) hasViews.internalFindViewById(R.id.etName);
        etEmail = (EditText) hasViews.internalFindViewById(R.id.etEmail);
        etPassword = (EditText) hasViews.internalFindViewById(R.id.etPassword);
        etBirthday = (EditText) hasViews.internalFindViewById(R.id.etBirthday);
        rbFemale = (RadioButton) hasViews.internalFindViewById(R.id.rbFemale);
        bRegister = hasViews.internalFindViewById(R.id.bRegister);
        pbRegister = hasViews.internalFindViewById(R.id.pbRegister);
        View view_bRegister = hasViews.internalFindViewById(R.id.bRegister);
        if (view_bRegister != null) {
            view_bRegister.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRegisteringView_.this.bRegisterClicked();
                }
            });
        }
        // bFacebook and bStrava are never stored in fields; they are looked up only to receive
        // clicks.
        View view_bFacebook = hasViews.internalFindViewById(R.id.bFacebook);
        if (view_bFacebook != null) {
            view_bFacebook.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRegisteringView_.this.bFacebookClicked();
                }
            });
        }
        View view_bStrava = hasViews.internalFindViewById(R.id.bStrava);
        if (view_bStrava != null) {
            view_bStrava.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRegisteringView_.this.bStravaClicked();
                }
            });
        }
        afterViews();
    }
}
