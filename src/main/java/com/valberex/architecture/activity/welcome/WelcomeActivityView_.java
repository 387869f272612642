/*
 * Builds the welcome view for a listener. The constructor runs afterInject while this view's
 * notifier is in place. build then calls onFinishInflate, which inflates activity_welcome once and
 * notifies the notifier. onViewChanged looks up the two buttons, the holder and the logo, wires
 * both clicks, and then calls afterViews. A view made with the constructor alone stays empty until
 * onFinishInflate is called.
 */
package com.valberex.architecture.activity.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.activity_welcome, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class WelcomeActivityView_
        extends WelcomeActivityView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes a second onFinishInflate call skip inflating, so the layout is not added twice and the
     * fields are not bound again.
     */
    private boolean alreadyInflated_ = false;

    public WelcomeActivityView_(Context context, WelcomeActivityViewListener listener) {
        super(context, listener);
        init_();
    }

    public static WelcomeActivityView build(Context context, WelcomeActivityViewListener listener) {
        WelcomeActivityView_ instance = new WelcomeActivityView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_welcome, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the listener registration land on it. The
        // previous notifier is restored once afterInject returns.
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
        bLogin = (Button) hasViews.internalFindViewById(R.id.bLogin);
        bRegister = (Button) hasViews.internalFindViewById(R.id.bRegister);
        buttonsHolder = hasViews.internalFindViewById(R.id.buttonsHolder);
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        // The null checks let a layout that lacks a button skip wiring it instead of throwing.
        if (bLogin != null) {
            bLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeActivityView_.this.bLoginClicked();
                }
            });
        }
        if (bRegister != null) {
            bRegister.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeActivityView_.this.bRegisterClicked();
                }
            });
        }
        // afterViews runs last, so every field above is already bound when it starts.
        afterViews();
    }
}
