/*
 * Hosts the login screen: a main LoginFragment, reached through the tag LOGIN_FRAGMENT_TAG, whose
 * view comes from LoginView built around that fragment, plus a password recovery screen that can
 * be layered over it. Once the views are bound, it starts the welcome activity's logo animation
 * and copies the prefillEmail and prefillPass arguments into the two input fields. The recovery
 * screen is added through the child fragment manager on the back stack, and popping that stack
 * removes it again.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.component.user.login.fragment.LoginFragment;
import com.valberex.architecture.component.user.login.fragment.LoginFragment_;
import com.valberex.architecture.view.login.LoginView_;

import java.util.Objects;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public class LoginViewFragment extends SimpleViewFragment<LoginFragment> {

    private static final String PASSWORD_RECOVERY_FRAGMENT_TAG = "com.valberex.architecture.fragment.LoginViewFragment.PASSWORD_RECOVERY_FRAGMENT_TAG";
    private static final String LOGIN_FRAGMENT_TAG = "com.valberex.architecture.fragment.LoginViewFragment.LOGIN_FRAGMENT_TAG";

    @ViewById EditText etEmail;

    @ViewById EditText etPassword;

    @ViewById View ivLogo;

    @FragmentArg String prefillEmail;

    @FragmentArg String prefillPass;

    @Override
    protected LoginFragment createMainFragment() {
        return LoginFragment_.builder().build();
    }

    @Override
    protected View createView(Context context) {
        // The context parameter is ignored; the view is built from getContext() and the inherited
        // fragment field, which holds the main LoginFragment.
        return LoginView_.build(getContext(), fragment);
    }

    @AfterViews
    void afterViews() {
        ((WelcomeActivity) Objects.requireNonNull(getActivity())).startLogoAnimation(ivLogo);

        // Each field is set only when its argument passes Utils.notNullNotEmpty; otherwise the
        // field keeps whatever text it already had.
        if (Utils.notNullNotEmpty(prefillEmail))
            etEmail.setText(prefillEmail);

        if (Utils.notNullNotEmpty(prefillPass))
            etPassword.setText(prefillPass);
    }

    public void showUserPasswordRecoveryFragment() {
        // Returning early stops repeated taps from stacking a second recovery screen over the
        // first.
        if (isFragmentWithTagAdded(PASSWORD_RECOVERY_FRAGMENT_TAG))
            return;

        // The screen is put on the back stack so that hideUserPasswordRecoveryFragment or the back
        // key can remove it. commitAllowingStateLoss lets the add run even after state was saved,
        // although it may then be missing after a restore.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.vf_fade_in, R.anim.vf_fade_out, R.anim.vf_fade_in, R.anim.vf_fade_out)
                .add(R.id.loginViewSecondaryFragmentContainer, UserPasswordRecoveryViewFragment_.builder().build(), PASSWORD_RECOVERY_FRAGMENT_TAG)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    public void hideUserPasswordRecoveryFragment() {
        // Pops the newest child back stack entry, which is the recovery screen when that is the
        // only entry pushed here.
        getChildFragmentManager().popBackStack();
    }

    @Override
    protected String getMainFragmentTag() {
        return LOGIN_FRAGMENT_TAG;
    }
}
