/*
 * Screen that hosts a UserPasswordRecoveryFragment as its headless controller and builds a
 * UserPasswordRecoveryView around it. Unlike the other screens here, it passes no arguments to the
 * controller.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragment;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragment_;
import com.valberex.architecture.view.passwordrecovery.UserPasswordRecoveryView_;

import org.androidannotations.annotations.EFragment;

/**
 * The password recovery screen, with UserPasswordRecoveryFragment as its main child.
 */
@EFragment
public class UserPasswordRecoveryViewFragment extends SimpleViewFragment<UserPasswordRecoveryFragment> {

    /**
     * Fully qualified tag that is unique to this screen, so the tag lookup finds this controller
     * and no other.
     */
    private static final String PASSWORD_RECOVERY_FRAGMENT_TAG = "com.valberex.architecture.fragment.UserPasswordRecoveryViewFragment.PASSWORD_RECOVERY_FRAGMENT_TAG";

    @Override
    protected View createView(Context context) {
        // The view is given the same controller instance held in fragment.
        return UserPasswordRecoveryView_.build(getContext(), fragment);
    }

    @Override
    protected UserPasswordRecoveryFragment createMainFragment() {
        // Called only when the tag lookup finds nothing, so a recreated screen reuses its existing
        // controller.
        return UserPasswordRecoveryFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return PASSWORD_RECOVERY_FRAGMENT_TAG;
    }
}
