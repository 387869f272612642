/*
 * Handles each menu button. Settings and vehicle settings go to the host listener. The social and
 * web buttons log an analytics event and open the matching URL from the menu component. Contact
 * support passes the support email and URL to a child ContactSupportFragment. That child is added
 * once, under a fixed tag, after the views exist, and the click handler finds it again by the same
 * tag. The null check stops a second copy being added when the views are created again while the
 * child is still attached.
 */
package com.valberex.architecture.component.menu.fragment;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.menu.ValberexUserMenuComponent;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.support.ValberexUserSupportComponent;
import com.valberex.architecture.component.user.fragment.ContactSupportFragment;
import com.valberex.architecture.component.user.fragment.ContactSupportFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The main screen's menu: settings, the vehicle's settings, contact support and the social links the application
 * configures. Contact support runs in a child controller whose presenter is this menu's view.
 */
@EFragment(R.layout.fragment_top_menu)
public class TopMenuFragment extends BaseControllerFragment<TopMenuFragmentListener, Object> {

    /**
     * afterViews and bContactSupportClicked must use this same tag, or the click finds no child.
     */
    private static final String CONTACT_SUPPORT_FRAGMENT_TAG = "com.valberex.architecture.component.menu.fragment.TopMenuFragment.CONTACT_SUPPORT_FRAGMENT_TAG";

    @Bean
    ValberexUserMenuComponent valberexUserMenuComponent;
    @Bean
    ValberexUserSupportComponent valberexUserSupportComponent;

    @AfterViews
    void afterViews() {
        if (getChildFragmentManager().findFragmentByTag(CONTACT_SUPPORT_FRAGMENT_TAG) == null) {
            // commitNow adds the child synchronously, so it can be found by tag as soon as
            // afterViews returns.
            getChildFragmentManager().beginTransaction().add(ContactSupportFragment_.builder().build(), CONTACT_SUPPORT_FRAGMENT_TAG).commitNow();
        }
    }

    /**
     * The menu observes no model.
     */
    @Override
    protected void bindModels() {
    }

    @Click
    void bSettingsClicked() {
        getListener().onSettingsRequested();
    }

    @Click
    void bVehicleSettingsClicked() {
        getListener().onVehicleSettingsRequested();
    }

    /**
     * Casts the tagged child to ContactSupportFragment. This relies on afterViews having added it.
     */
    @Click
    void bContactSupportClicked() {
        ((ContactSupportFragment) getChildFragmentManager().findFragmentByTag(CONTACT_SUPPORT_FRAGMENT_TAG))
                .contactSupport(valberexUserSupportComponent.getContactSupportEmail(), valberexUserSupportComponent.getContactSupportUrl());
    }

    @Click
    void bFacebookLinkClicked() {
        openLink(FirebaseConstants.EVENT_FACEBOOK_LINK_CLICKED, valberexUserMenuComponent.getFacebookUrl());
    }

    @Click
    void bInstagramLinkClicked() {
        openLink(FirebaseConstants.EVENT_INSTAGRAM_LINK_CLICKED, valberexUserMenuComponent.getInstagramUrl());
    }

    @Click
    void bWebLinkClicked() {
        openLink(FirebaseConstants.EVENT_WEB_LINK_CLICKED, valberexUserMenuComponent.getWebUrl());
    }

    @Click
    void bTwitterLinkClicked() {
        openLink(FirebaseConstants.EVENT_TWITTER_LINK_CLICKED, valberexUserMenuComponent.getTwitterUrl());
    }

    private void openLink(String event, String url) {
        // The event is logged before the link opens. A URL that was never set reaches
        // Utils.openUrl as null.
        Utils.logEvent(event, null);
        Utils.openUrl(getContext(), url);
    }
}
