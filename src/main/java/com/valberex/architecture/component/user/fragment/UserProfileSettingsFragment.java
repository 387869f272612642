/*
 * Shows the user's name and e-mail, plus a Strava button whose label and visibility follow the
 * user's link status; these are refreshed on every UserModel change. A headless
 * FacebookConnectFragment child handles the Facebook button. Strava link and unlink are POSTed to
 * the user's links, and each reply becomes the new user in UserModel. Logout clears the stored
 * credentials, then the session and the user.
 */
package com.valberex.architecture.component.user.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.activity.main.MainActivity;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The user's profile: name and e-mail, Strava linked or not (by the user's connect_strava and
 * unlink_strava links), Facebook connect, and logging out.
 */
@EFragment(R.layout.fragment_user_profile_settings)
public class UserProfileSettingsFragment extends BaseControllerFragment<Object, Object> {

    /**
     * Tag used to find the child fragment again, including after the fragment is recreated.
     */
    private static final String FACEBOOK_CONNECT_FRAGMENT_TAG = "com.valberex.architecture.component.user.fragment.UserProfileSettingsFragment.FACEBOOK_CONNECT_FRAGMENT_TAG";

    @Bean
    UserModel userModel;
    @Bean
    SessionModel sessionModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    @ViewById
    TextView tvProfileName;
    @ViewById
    TextView tvProfileEmail;
    @ViewById
    Button bStrava;

    private final StravaHelper stravaHelper = new StravaHelper();

    @AfterViews
    void afterViews() {
        // A child restored under the tag is reused instead of being added twice. commitNow makes
        // the child findable at once, which the Facebook button handler relies on.
        if (getChildFragmentManager().findFragmentByTag(FACEBOOK_CONNECT_FRAGMENT_TAG) == null) {
            getChildFragmentManager().beginTransaction().add(FacebookConnectFragment_.builder().build(), FACEBOOK_CONNECT_FRAGMENT_TAG).commitNow();
        }
    }

    @Override
    protected void bindModels() {
        // Runs on each UserModel change. A null user, as after logout, returns early and leaves
        // the views as they were.
        bind(userModel, () -> {
            User user = userModel.getData();
            if (user == null) {
                return;
            }
            tvProfileName.setText(user.getName());
            tvProfileEmail.setText(user.getEmail());
            switch (user.stravaLinkStatus()) {
                case CAN_LINK:
                    bStrava.setVisibility(View.VISIBLE);
                    bStrava.setText(R.string.btn_strava_link);
                    break;
                case CAN_UNLINK:
                    bStrava.setVisibility(View.VISIBLE);
                    bStrava.setText(R.string.btn_strava_unlink);
                    break;
                // Any status other than CAN_LINK or CAN_UNLINK hides the button.
                default:
                    bStrava.setVisibility(View.GONE);
            }
        });
    }

    @Click
    void bStravaClicked() {
        User user = userModel.getData();
        // Any status other than CAN_LINK takes the unlink branch.
        if (user.stravaLinkStatus() == User.ThirdPartyAccountLinkStatus.CAN_LINK) {
            ((MainActivity) getActivity()).redirectListener = stravaHelper.getRedirectListener();
            // The Strava code arrives in this callback and is sent as {"stravaCode": code} to the
            // user's connect_strava link.
            stravaHelper.stravaAuth(getContext(), getString(R.string.strava_signup_redirect_url), getString(R.string.strava_client_id), code -> {
                JsonObject body = new JsonObject();
                body.addProperty("stravaCode", code);
                post(user.getLink("connect_strava"), body);
            });
        } else {
            post(user.getLink("unlink_strava"), new JsonObject());
        }
    }

    /**
     * Replies are parsed as User and stored in UserModel, which re-runs the binding above.
     * Failures are ignored, so the button keeps its old state.
     */
    private void post(String link, JsonObject body) {
        volleyHandler.getRequestQueue().add(new PostRequest<>(link, body, User.class, headerHelper.getHeaders(),
                userModel::setData, (error, requestError) -> { }));
    }

    @Click
    void bFacebookConnectClicked() {
        ((FacebookConnectFragment) getChildFragmentManager().findFragmentByTag(FACEBOOK_CONNECT_FRAGMENT_TAG)).connectFacebook();
    }

    /**
     * Without a user and session the main screen goes back to the welcome screen; the stored credentials go
     * too, and ValberexUserComponent's binders drop the vehicle and the Facebook session.
     */
    @Click
    void bLogoutClicked() {
        UserPersistentStorage_ persistentStorage = new UserPersistentStorage_(getContext());
        // The username, password and Strava code are cleared in one edit.
        persistentStorage.edit().username().put(null).password().put(null).stravaCode().put(null).apply();
        // Clearing the session before the user means the repository's vehicle binder returns early
        // on the null user, and the user binder starts no fetch.
        sessionModel.setData(null);
        userModel.setData(null);
    }
}
