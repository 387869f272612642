/*
 * Hosts the main settings screen, a SettingsFragment shown through MainSettingsView, and slides
 * the display settings or user profile settings screen over it in
 * settingsViewSecondaryFragmentHolder. Each secondary screen is added with its own tag and pushed
 * on the child back stack, so the back key slides it out again. A tag check stops the same
 * secondary screen from being added twice.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.fragment.DisplaySettingsFragment_;
import com.valberex.architecture.component.settings.fragment.SettingsFragment;
import com.valberex.architecture.component.settings.fragment.SettingsFragment_;
import com.valberex.architecture.component.user.fragment.UserProfileSettingsFragment_;
import com.valberex.architecture.view.settings.MainSettingsView_;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SettingsViewFragment extends SimpleViewFragment<SettingsFragment> {

    private static final String MAIN_SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SettingsViewFragment.MAIN_SETTINGS_FRAGMENT_TAG";
    private static final String DISPLAY_SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SettingsViewFragment.NAVIGATION_SETTINGS_FRAGMENT_TAG";
    private static final String USER_PROFILE_SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SettingsViewFragment.USER_PROFILE_SETTINGS_FRAGMENT_TAG";
    private static final String DATA_USAGE_SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SettingsViewFragment.DATA_USAGE_SETTINGS_FRAGMENT_TAG";

    @Override
    protected View createView(Context context) {
        // The context parameter is ignored in favour of getContext(), and the view is bound to the
        // inherited main fragment.
        return MainSettingsView_.build(getContext(), fragment);
    }

    @Override
    protected SettingsFragment createMainFragment() {
        return SettingsFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return MAIN_SETTINGS_FRAGMENT_TAG;
    }

    public void showDisplaySettingsViewFragment() {
        // A display screen that is already added is kept as it is, rather than being stacked a
        // second time.
        if (isFragmentWithTagAdded(DISPLAY_SETTINGS_FRAGMENT_TAG)) {
            return;
        }
        // The four slide animations cover enter, exit, pop enter and pop exit. Plain commit throws
        // IllegalStateException if it is called after the fragment's state has been saved.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.settingsViewSecondaryFragmentHolder, DisplaySettingsFragment_.builder().build(), DISPLAY_SETTINGS_FRAGMENT_TAG)
                .addToBackStack("").commit();
    }

    /**
     * Same rules as showDisplaySettingsViewFragment. Both screens can be on the stack at once,
     * and the later one is drawn on top.
     */
    public void showUserProfileSettingsViewFragment() {
        if (isFragmentWithTagAdded(USER_PROFILE_SETTINGS_FRAGMENT_TAG)) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.settingsViewSecondaryFragmentHolder, UserProfileSettingsFragment_.builder().build(), USER_PROFILE_SETTINGS_FRAGMENT_TAG)
                .addToBackStack("").commit();
    }
}
