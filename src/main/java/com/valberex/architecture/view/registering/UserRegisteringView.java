/*
 * Collects registration input and reports the outcome. The register button reads the form,
 * converts the birthday to epoch milliseconds and passes everything to the listener. The Facebook
 * and Strava buttons just forward. The presenter drives the rest: showLoading and hideLoading
 * toggle the progress view and the register button. showMinorDialog asks for agreement and
 * resubmits with proceedRegister set. The notify methods turn errors into toasts.
 */
package com.valberex.architecture.view.registering;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.fragment.UserRegisteringViewListener;
import com.valberex.architecture.component.user.fragment.UserRegisteringViewPresenter;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The registration form: name, e-mail, password, birthday (yyyy-mm-dd) and gender, or Facebook or
 * Strava instead.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_user_registering)
public class UserRegisteringView extends BaseView implements UserRegisteringViewPresenter {

    private final UserRegisteringViewListener listener;

    @ViewById
    EditText etName;
    @ViewById
    EditText etEmail;
    @ViewById
    EditText etPassword;
    @ViewById
    EditText etBirthday;
    @ViewById
    RadioButton rbFemale;
    @ViewById
    View bRegister;
    @ViewById
    View pbRegister;

    public UserRegisteringView(Context context, UserRegisteringViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Click
    void bRegisterClicked() {
        register(false);
    }

    @Click
    void bFacebookClicked() {
        listener.onFacebookClicked();
    }

    @Click
    void bStravaClicked() {
        listener.onStravaClicked();
    }

    /**
     * proceedRegister is false for a plain button press and true only after the user agrees in the
     * minor dialog. The form is read afresh on each call.
     */
    private void register(boolean proceedRegister) {
        long birthday;
        try {
            // The format uses the default time zone and is lenient. So "1990-05-17" becomes local
            // midnight of that day, "2020-13-01" rolls over to 2021-01-01, and trailing text, as
            // in "1990-05-17x", is ignored.
            birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(etBirthday.getText().toString()).getTime();
        } catch (ParseException e) {
            // Input that cannot be parsed, including an empty field, marks the field with an error
            // and nothing is sent.
            etBirthday.setError(getResources().getString(R.string.err_birthday));
            return;
        }
        // Gender is female only if rbFemale is checked. Any other state, including neither button
        // checked, is sent as male.
        listener.onRegisterClicked(etName.getText().toString(), etEmail.getText().toString(), etPassword.getText().toString(),
                birthday, rbFemale.isChecked() ? User.Gender.female : User.Gender.male, proceedRegister);
    }

    @Override
    public void showLoading() {
        pbRegister.setVisibility(VISIBLE);
        bRegister.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        pbRegister.setVisibility(GONE);
        bRegister.setEnabled(true);
    }

    @Override
    public void showMinorDialog() {
        // Agree runs register(true) again using the field values at that moment. Cancel has no
        // listener and only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(R.string.text_minor_registration)
                .setPositiveButton(R.string.btn_agree, (dialog, which) -> register(true))
                .setNegativeButton(R.string.btn_cancel, null);
        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_minor_registration));
    }

    @Override
    public void notifyRequestError(RequestError requestError, String message) {
        showRequestErrorToast(requestError, message);
    }

    @Override
    public void notifyRegisteringFailed(RequestError requestError, String message) {
        // Without a RequestError there is nothing specific to show, so a generic failure text is
        // used.
        if (requestError != null) {
            showRequestErrorToast(requestError, message);
        } else {
            Toast.makeText(getContext(), R.string.text_registering_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void notifyRegisteringCanceled() {
        Toast.makeText(getContext(), R.string.text_registering_canceled, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRegistrationComplete() {
        hideLoading();
    }
}
