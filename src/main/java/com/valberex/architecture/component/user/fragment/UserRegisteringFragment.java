/*
 * Registers a new account from the welcome screen in one of four ways: the e-mail form, Facebook
 * sign-in, Strava authorization, or automatically when a Facebook token arrives as a fragment
 * argument. Each way builds a User and a RegisterParams, then the two-argument doRegisterRequest
 * attaches a vehicle made from chipId and posts the user to the API's "register" link. When that
 * succeeds, the same params are posted to the "login" link to get a Session. The Session is stored
 * in the shared SessionModel before the presenter and listener are told registration is complete.
 * A 409 conflict from the register call goes to the host activity's already-registered
 * notification instead of the usual error path.
 */
package com.valberex.architecture.component.user.fragment;

import android.content.Intent;

import com.valberex.architecture.ValberexSimpleListener;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.activity.welcome.AlreadyRegisteredNotificationListener;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.FacebookSignIn;
import com.valberex.architecture.component.user.SocialMediaSignInListener;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class UserRegisteringFragment extends BaseControllerFragment<UserRegisteringFragmentListener, UserRegisteringViewPresenter> implements UserRegisteringViewListener {
    private static final String TAG = UserRegisteringFragment.class.getSimpleName();
    /**
     * The age in years at which a birthday stops counting as a minor's. The cutoff is taken back
     * from the current time.
     */
    private static final int AGE_OF_ADULT = 18;

    /**
     * Comes from the fragment arguments and is wrapped in a UserVehicle on every register request.
     * It stays null if the argument was not supplied.
     */
    @FragmentArg
    String chipId;
    /**
     * A Facebook access token. When it is non-null once injection ends, registration starts at
     * once without any user action.
     */
    @FragmentArg
    String token;

    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    SessionModel sessionModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;
    @Pref
    UserPersistentStorage_ persistentStorage;
    @Bean
    NotificationKeyModel notificationKeyModel;

    /**
     * Kept so onActivityResult can hand the sign-in result back. It stays null until the Facebook
     * button is clicked.
     */
    private FacebookSignIn facebookSignIn;

    private StravaHelper stravaHelper = new StravaHelper();

    @Override
    protected void afterInject() {
        super.afterInject();
        // Runs the same Facebook registration as onFacebookClicked, but with the token from the
        // arguments.
        if (token != null) {
            getPresenter().showLoading();
            User user = new User();
            user.setFacebookToken(token);
            doRegisterRequest(new RegisterParams(user, token, null, null, null));
        }
    }

    @Override
    protected void bindModels() {
        // do nothing
    }

    @Override
    public void onRegisterClicked(String name, String username, String password, long birthday, User.Gender gender, boolean proceedRegister) {
        // The minor dialog is shown only until the user confirms it. A later call with
        // proceedRegister true skips the age check and registers.
        if (isMinor(birthday) && !proceedRegister) {
            getPresenter().showMinorDialog();
        } else {
            getPresenter().showLoading();
            User user = new User();
            user.setName(name);
            user.setEmail(username);
            user.setPassword(password);
            user.setBirthday(birthday);
            user.setGender(gender);
            // The username goes in as both the e-mail and the login username, so the login that
            // follows registration can use the same credentials.
            doRegisterRequest(new RegisterParams(user, null, null, username, password));
        }
    }

    /**
     * The comparison is strict, so a birthday exactly 18 years before now counts as adult. A
     * birthday one millisecond later counts as a minor.
     */
    private boolean isMinor(long birthday) {
        return birthday > getMaxAdultBirthTimeStamp();
    }

    private long getMaxAdultBirthTimeStamp() {
        // Calendar subtracts whole calendar years from the current time in the default time zone,
        // so leap years need no special handling.
        Calendar maxAdultBirthDate = Calendar.getInstance();
        maxAdultBirthDate.add(Calendar.YEAR, -AGE_OF_ADULT);
        return maxAdultBirthDate.getTimeInMillis();
    }

    private void doRegisterRequest(RegisterParams registerParams, final ValberexSimpleListener<RegisterParams> alreadyRegisteredNotificationListener) {
        // Sets the vehicle on every register request, replacing any vehicle the User already had.
        registerParams.getUser().setVehicle(new UserVehicle(chipId));

        // No response class is given and the register response body is not read. Success only
        // starts the login step with the same params.
        PostRequest request = new PostRequest<>(userApiContextModel.getData().getLink("register"),
                registerParams.getUser(), null, headerHelper.getHeaders(),
                response -> doSessionRequest(registerParams),
                (error, requestError) -> {
                    // The HTTP status is checked only when a RequestError is present. Without one,
                    // the callback only hides the loading state.
                    if (requestError != null) {
                        if (requestError.getStatusCode() == HttpURLConnection.HTTP_CONFLICT){
                            alreadyRegisteredNotificationListener.call(registerParams);
                        } else {
                            getPresenter().notifyRequestError(requestError, error.toString());
                        }
                    }
                    // Loading is hidden after every failure, conflicts included. On success it
                    // stays visible until the login request ends.
                    getPresenter().hideLoading();
                }
        );
        volleyHandler.getRequestQueue().add(request);
    }

    private void doSessionRequest(RegisterParams registerParams) {
        // Gson writes each null value as JSON null, so the server gets all five keys whichever
        // route was used.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("facebookToken", registerParams.getFacebookToken());
        jsonObject.addProperty("stravaCode", registerParams.getStravaCode());
        jsonObject.addProperty("username", registerParams.getUsername());
        jsonObject.addProperty("password", registerParams.getPassword());
        jsonObject.addProperty("notificationKey", notificationKeyModel.getData());
        volleyHandler.getRequestQueue().add(new PostRequest<>(userApiContextModel.getData().getLink("login"),
                jsonObject, Session.class, headerHelper.getHeaders(),
                session -> {
                    // Only the e-mail route carries a password, so only that route stores
                    // credentials here. Social routes leave the stored username and password
                    // unchanged.
                    if (registerParams.getPassword() != null && registerParams.getPassword() != null){
                        persistentStorage.edit().username().put(registerParams.getUsername()).password().put(registerParams.getPassword()).apply();
                    }
                    if (registerParams.getStravaCode() != null){
                        persistentStorage.edit().stravaCode().put(registerParams.getStravaCode()).apply();
                    }
                    // The session is stored before the presenter and listener are notified, so
                    // anything they trigger can already read it.
                    sessionModel.setData(session);
                    getPresenter().showRegistrationComplete();
                    getListener().onRegistrationComplete();
                },
                (error, requestError) -> {
                    // A login failure after a successful registration is reported as a
                    // registration failure, not as a request error.
                    getPresenter().notifyRegisteringFailed(requestError, error.toString());
                    getPresenter().hideLoading();
                }));
    }

    @Override
    public void onFacebookClicked() {
        getPresenter().showLoading();
        // The fragment is passed in so the sign-in can deliver its result through this fragment's
        // onActivityResult.
        facebookSignIn = new FacebookSignIn(this, new SocialMediaSignInListener() {
            @Override
            public void onSuccess(String accessToken) {
                User user = new User();
                user.setFacebookToken(accessToken);
                doRegisterRequest(new RegisterParams(user, accessToken, null, null, null));
            }

            @Override
            public void onError() {
                getPresenter().notifyRegisteringFailed(null, "facebook sign in error");
                getPresenter().hideLoading();
            }

            @Override
            public void onCancel() {
                getPresenter().notifyRegisteringCanceled();
                getPresenter().hideLoading();
            }
        });
        facebookSignIn.start();
    }

    /**
     * The host activity must implement AlreadyRegisteredNotificationListener. Otherwise the cast
     * fails when a 409 arrives.
     */
    private void doRegisterRequest(RegisterParams registerParams) {
        doRegisterRequest(registerParams, params -> ((AlreadyRegisteredNotificationListener) getActivity()).showAlreadyRegisteredNotification(params));
    }

    /**
     * The host must be a WelcomeActivity. Its redirectListener is set so the Strava redirect can
     * reach the helper, and the callback clears it before registering. The Strava code is sent
     * both on the user and as the login credential.
     */
    @Override
    public void onStravaClicked() {
        ((WelcomeActivity) getActivity()).redirectListener = stravaHelper.getRedirectListener();
        stravaHelper.stravaAuth(getContext(), getString(R.string.strava_signup_redirect_url), getString(R.string.strava_client_id), code -> {
            ((WelcomeActivity) getActivity()).redirectListener = null;
            User user = new User();
            user.setStravaCode(code);
            doRegisterRequest(new RegisterParams(user, null, code, null, null));
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive here only once a Facebook flow has started. Before that, nothing is
        // forwarded.
        if (facebookSignIn != null) {
            facebookSignIn.onActivityResult(requestCode, resultCode, data);
        }
    }
}
