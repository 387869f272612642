/*
 * Shows the password-recovery form and its progress. The send and close buttons only forward to
 * the listener. The presenter methods move the view between sending, sent and error states by
 * enabling bSend and setting tvRecoveryState. showProgress disables bSend until showRecoverySent
 * or notifyRequestError enables it again, so a second request cannot be sent while one is running.
 */
package com.valberex.architecture.view.passwordrecovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryViewListener;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryViewPresenter;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The e-mail field for a password reset, laid over the login form.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_password_recovery)
public class UserPasswordRecoveryView extends BaseView implements UserPasswordRecoveryViewPresenter {

    /**
     * Receives both button actions; this view makes no decision of its own.
     */
    private final UserPasswordRecoveryViewListener listener;

    @ViewById
    EditText etRecoveryEmail;
    @ViewById
    TextView tvRecoveryState;
    @ViewById
    View bSend;

    public UserPasswordRecoveryView(Context context, UserPasswordRecoveryViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Click
    void bSendClicked() {
        // The text is passed exactly as typed, even when empty; any check of the address is left
        // to the listener.
        listener.onSendClicked(etRecoveryEmail.getText().toString());
    }

    @Click
    void bCloseClicked() {
        listener.onCloseClicked();
    }

    @Override
    public void showProgress() {
        bSend.setEnabled(false);
        tvRecoveryState.setText(R.string.text_recovery_sending);
    }

    @Override
    public void showRecoverySent() {
        bSend.setEnabled(true);
        tvRecoveryState.setText(R.string.text_recovery_sent);
    }

    @Override
    public void notifyRequestError(RequestError requestError, String message) {
        bSend.setEnabled(true);
        // Clears the sending text so it does not stay on screen after the failure.
        tvRecoveryState.setText("");
        showRequestErrorToast(requestError, message);
    }

    @Override
    public void notifyInternetNotAvailable() {
        Toast.makeText(getContext(), R.string.text_no_internet, Toast.LENGTH_LONG).show();
    }
}
