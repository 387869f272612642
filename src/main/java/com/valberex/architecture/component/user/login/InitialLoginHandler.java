/*
 * Logs a user in by posting a Facebook token, a Strava code, or a username and password, together
 * with the notification key, to the API's "login" link. The resulting Session is stored in
 * SessionModel. Every public entry point goes through prepareLoginRequest, which builds the JSON
 * body. If the API links are not loaded yet, it waits for them with a one-shot listener. On
 * success the credentials that were used are stored, a login event is logged with the method, and
 * the listener held in loginListener is told. Failures go straight to the listener passed with
 * that call.
 */
package com.valberex.architecture.component.user.login;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.fragment.RegisterParams;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class InitialLoginHandler {

    @Bean
    SessionModel sessionModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;
    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    NotificationKeyModel notificationKeyModel;
    @Pref
    UserPersistentStorage_ persistentStorage;

    /**
     * Overwritten on every call. If two logins overlap, whichever succeeds notifies the listener
     * passed most recently.
     */
    private InitialLoginListener loginListener;

    public void loginUserPass(String username, String password, InitialLoginListener initialLoginListener) {
        prepareLoginRequest(null, null, username, password, initialLoginListener);
    }

    public void login(final RegisterParams registerParams, InitialLoginListener initialLoginListener) {
        // All four values are taken from the params, and any that are null are sent as JSON null.
        prepareLoginRequest(registerParams.getFacebookToken(), registerParams.getStravaCode(), registerParams.getUsername(), registerParams.getPassword(), initialLoginListener);
    }

    @Deprecated
    public void loginFacebook(final String accessToken, InitialLoginListener initialLoginListener) {
        prepareLoginRequest(accessToken, null, null, null, initialLoginListener);
    }

    @Deprecated
    public void loginStrava(final String stravaCode, InitialLoginListener initialLoginListener) {
        prepareLoginRequest(null, stravaCode, null, null, initialLoginListener);
    }

    private void prepareLoginRequest(String facebookToken, final String stravaCode, final String username, final String password, InitialLoginListener initialLoginListener) {
        loginListener = initialLoginListener;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("facebookToken", facebookToken);
        jsonObject.addProperty("stravaCode", stravaCode);
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("notificationKey", notificationKeyModel.getData());
        // If the API context is already loaded the request goes out at once. Otherwise it is sent
        // on the first change that makes the data available.
        if (userApiContextModel.isDataAvailable()) {
            doLoginRequest(username, password, stravaCode, initialLoginListener, jsonObject);
        } else {
            // Inside the anonymous listener, this refers to the listener itself, so it removes
            // only itself. Changes that leave the data unavailable keep it waiting.
            userApiContextModel.addListener(new ObservableListener() {
                @Override
                public void onDataChanged() {
                    if (userApiContextModel.isDataAvailable()) {
                        doLoginRequest(username, password, stravaCode, initialLoginListener, jsonObject);
                        userApiContextModel.removeListener(this);
                    }
                }
            });
        }
    }

    private void doLoginRequest(final String username, final String password, final String stravaCode, final InitialLoginListener initialLoginListener, final JsonObject jsonObject) {
        // Success and failure use different listeners: success goes through the loginListener
        // field, failure through the listener captured for this call.
        PostRequest request =
                new PostRequest<>(userApiContextModel.getData().getLink("login"),
                        jsonObject, Session.class, headerHelper.getHeaders(),
                        session -> {
                            // A username and password are stored only as a pair. A Strava code is
                            // stored separately.
                            if (username != null && password != null) {
                                persistentStorage.edit().username().put(username).password().put(password).apply();
                            }
                            if (stravaCode != null) {
                                persistentStorage.edit().stravaCode().put(stravaCode).apply();
                            }
                            sessionModel.setData(session);

                            // The username takes precedence over the Strava code. For example, a
                            // username together with a code logs "e-mail". "Facebook" is logged
                            // whenever both are null, even if no Facebook token was sent.
                            String type = "Facebook";
                            if (username != null) {
                                type = "e-mail";
                            } else if (stravaCode != null) {
                                type = "Strava";
                            }

                            Utils.logEvent(FirebaseConstants.EVENT_LOGIN_FUNCTION, type);
                            onLoginComplete();
                        },
                        (error, requestError) -> initialLoginListener.onLoginFailed(requestError));

        volleyHandler.getRequestQueue().add(request);
    }

    /**
     * Reads the field at completion time, not the listener given with the request.
     */
    private void onLoginComplete() {
        loginListener.onLoginComplete();
    }

    /**
     * Callers get either onLoginComplete with the session already stored, or onLoginFailed with
     * the RequestError, which may be null.
     */
    public interface InitialLoginListener {
        void onLoginComplete();

        void onLoginFailed(RequestError requestError);
    }
}
