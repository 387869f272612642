/*
 * Builds a UserPasswordRecoveryView in code. The constructor registers the view with its own
 * notifier and runs afterInject. build then calls onFinishInflate, which inflates
 * R.layout.view_password_recovery and triggers onViewChanged. That binds etRecoveryEmail,
 * tvRecoveryState and bSend and attaches the send and close click listeners. Until this has run
 * the bound fields are null, so a presenter method called on an instance made with only the
 * constructor would hit null fields.
 */
package com.valberex.architecture.view.passwordrecovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_password_recovery, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class UserPasswordRecoveryView_
        extends UserPasswordRecoveryView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate, so a later call skips inflating and binding but still
     * reaches super.
     */
    private boolean alreadyInflated_ = false;

    public UserPasswordRecoveryView_(Context context, UserPasswordRecoveryViewListener listener) {
        super(context, listener);
        init_();
    }

    public static UserPasswordRecoveryView build(Context context, UserPasswordRecoveryViewListener listener) {
        UserPasswordRecoveryView_ instance = new UserPasswordRecoveryView_(context, listener);
        // Android calls onFinishInflate only for views inflated from XML, so a view created here
        // must call it itself.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_password_recovery, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored after registration, so views created during this
        // view's setup keep their own notifier.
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
        etRecoveryEmail = (EditText) hasViews.internalFindViewById(R.id.etRecoveryEmail);
        tvRecoveryState = (TextView) hasViews.internalFindViewById(R.id.tvRecoveryState);
        bSend = hasViews.internalFindViewById(R.id.bSend);
        // bSend is fetched a second time to attach its listener. bClose has no field and is only
        // wired for clicks.
        View view_bSend = hasViews.internalFindViewById(R.id.bSend);
        if (view_bSend != null) {
            view_bSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_.this.bSendClicked();
                }
            });
        }
        View view_bClose = hasViews.internalFindViewById(R.id.bClose);
        if (view_bClose != null) {
            view_bClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_.this.bCloseClicked();
                }
            });
        }
        // Called only after every field and listener is set.
        afterViews();
    }
}
