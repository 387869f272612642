/*
 * Registration form screen that forwards its chipId and token arguments into a new
 * UserRegisteringFragment controller and builds a UserRegisteringView around that controller. Both
 * values are read only when the controller is first created; a controller found again by its tag
 * keeps the values it was built with.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.user.fragment.UserRegisteringFragment;
import com.valberex.architecture.component.user.fragment.UserRegisteringFragment_;
import com.valberex.architecture.view.registering.UserRegisteringView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The registration form of the registering flow, with UserRegisteringFragment as its main child.
 */
@EFragment
public class UserRegisteringViewFragment extends SimpleViewFragment<UserRegisteringFragment> {

    /**
     * Fully qualified tag that is unique to this screen, so the lookup in onCreate finds this
     * controller and no other.
     */
    private static final String USER_REGISTERING_FRAGMENT_TAG = "com.valberex.architecture.fragment.UserRegisteringViewFragment.USER_REGISTERING_FRAGMENT_TAG";

    /**
     * Set from the arguments by the generated subclass before super.onCreate runs; it is null if
     * not supplied.
     */
    @FragmentArg
    String chipId;

    @FragmentArg
    String token;

    @Override
    protected View createView(Context context) {
        return UserRegisteringView_.build(getContext(), fragment);
    }

    @Override
    protected UserRegisteringFragment createMainFragment() {
        // Called only when no child exists under the tag. Either value may be null and is passed
        // on as it is.
        return UserRegisteringFragment_.builder().chipId(chipId).token(token).build();
    }

    @Override
    protected String getMainFragmentTag() {
        return USER_REGISTERING_FRAGMENT_TAG;
    }
}
