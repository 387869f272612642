/*
 * Keeps the user's server session in step with model changes and with HTTP 401 answers. When the
 * API context model changes while both it and user data are available, a login is posted with the
 * Facebook token, the stored credentials and the notification key, and the returned Session is
 * stored. A request interceptor meets each 401, when an API context is present, by stopping the
 * main queue, logging in again on a separate queue, updating session headers on queued requests,
 * re-adding the failed request and restarting the queue. A 400 or 404 from either login goes to
 * the optional failure handler. When user data goes away, the vehicle model is cleared and
 * Facebook is logged out.
 */
package com.valberex.architecture.component.user;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.BaseRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.net.HttpURLConnection;

@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserComponent extends BaseComponent {

  @Bean
  UserApiContextModel userApiContextModel;
  @Bean
  UserModel userModel;
  @Bean
  UserVehicleModel userVehicleModel;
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
   * May be null, in which case a 400 or 404 on login is dropped without further action.
   */
  private ReauthenticationFailedHandler reauthenticationFailedHandler;

  /**
   * Bound to userModel, so it runs on each user data change and only acts when data is gone but a
   * Facebook token is still current.
   */
  private final ObservableListener facebookLogoutBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      if (!userModel.isDataAvailable() && AccessToken.getCurrentAccessToken() != null) {
        LoginManager.getInstance().logOut();
      }
    }
  };

  /**
   * Bound only to userApiContextModel, so it runs on API context changes; the user data check
   * makes it send nothing until both are present, and each qualifying change sends a new login.
   */
  private final ObservableListener initialAuthenticationBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      if (userApiContextModel.isDataAvailable() && userModel.isDataAvailable()) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("facebookToken", getFacebookToken());
        // getOr(null) turns a missing stored value into null, which Gson's addProperty writes as
        // JSON null.
        credentials.addProperty("username", persistentStorage.username().getOr(null));
        credentials.addProperty("password", persistentStorage.password().getOr(null));
        credentials.addProperty("stravaCode", persistentStorage.stravaCode().getOr(null));
        credentials.addProperty("notificationKey", notificationKeyModel.getData());

        // The login URL is the context's "login" link, and on success the returned Session
        // replaces the session model's data.
        PostRequest<Session> request = new PostRequest<>(
                userApiContextModel.getData().getLink("login"),
                credentials,
                Session.class,
                headerHelper.getHeaders(),
                response -> sessionModel.setData(response),
                (error, requestError) -> {
                  // networkResponse is null for timeouts and connection errors, and the error itself
                  // is null after a failed re-login, so those never reach the failure handler.
                  if (error != null && error.networkResponse != null &&
                          (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST || error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND)) {
                    handleReAuthenticationFailed();
                  }
                }
        );
        volleyHandler.getRequestQueue().add(request);
      }
    }
  };

  /**
   * Clearing here stops a vehicle from staying in its model after its user's data is gone.
   */
  private final ObservableListener userVehicleBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      if (!userModel.isDataAvailable()) {
        userVehicleModel.clear();
      }
    }
  };

  /**
   * Registers the 401 interceptor once this singleton is injected; the interceptor returns true
   * only for a 401 while the API context is available and false for any other error.
   */
  @Override
  protected void afterInject() {
    super.afterInject();
    VolleyLog.DEBUG = false; // Switch off Volley's logging

    BaseRequest.addInterceptor((error, request, errorListener) -> {
      // Without an API context there is no login link to call, so such a 401 is not taken over and
      // returns false.
      if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && userApiContextModel.isDataAvailable()) {
        // Stop request queue processing
        volleyHandler.getRequestQueue().stop();
        JsonObject credentials = new JsonObject();
        credentials.addProperty("facebookToken", getFacebookToken());
        credentials.addProperty("stravaCode", persistentStorage.stravaCode().getOr(null));
        credentials.addProperty("username", persistentStorage.username().getOr(null));
        credentials.addProperty("password", persistentStorage.password().getOr(null));
        credentials.addProperty("notificationKey", notificationKeyModel.getData());

        // The main queue was just stopped, so the login is sent on a new queue that starts at
        // once; adding it to the stopped queue would leave it waiting until start(). A new queue
        // is made for each 401 and stopped once the login has answered.
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        requestQueue.add(new PostRequest<>(
                userApiContextModel.getData().getLink("login"),
                credentials,
                Session.class,
                headerHelper.getHeaders(),
                session -> {
                  requestQueue.stop();
                  // On successful re-login store the session and re-queue the original request
                  sessionModel.setData(session);

                  // Catching the exception lets the header update and the queue restart below run
                  // even if re-adding the failed request throws.
                  try {
                    volleyHandler.getRequestQueue().add(request);
                  } catch (IllegalStateException e) {
                    Utils.loge("ValberexUserComponent volleyHandler.getRequestQueue().add()" + request + "," + e);
                    e.printStackTrace();
                  }

                  // Update the session headers of queued requests; nothing is cancelled.
                  volleyHandler.getRequestQueue().cancelAll(r -> {
                    try {
                      // Both header names get the same new session id; if getHeaders throws, the
                      // error is printed and that request keeps its old headers.
                      r.getHeaders().put("X-Session-Id", sessionModel.getData().getSessionId());
                      r.getHeaders().put("X-CM-Session-Id", sessionModel.getData().getSessionId());
                    } catch (AuthFailureError authFailureError) {
                      authFailureError.printStackTrace();
                    }
                    return false;
                  });

                  // The restart comes after the re-add and the header update, so the waiting
                  // requests go out with the new session id.
                  volleyHandler.getRequestQueue().start();
                },
                (err, requestError) -> {
                  requestQueue.stop();
                  // The failed request's own error listener is told with a null error and null
                  // request error, the case the initial login's handler already guards against.
                  errorListener.onErrorResponse(null, null);
                  // Every request still waiting in the stopped queue is cancelled before the
                  // restart, so none runs under the rejected session.
                  volleyHandler.getRequestQueue().cancelAll(r -> true);
                  volleyHandler.getRequestQueue().start();
                  // err is null-checked here, as in the initial login.
                  if (err != null && err.networkResponse != null &&
                          (err.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST || err.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND)) {
                    handleReAuthenticationFailed();
                  }
                }));
        return true;
      }

      return false;
    });
  }

  /**
   * Forwards to the registered handler, doing nothing when none is set.
   */
  final void handleReAuthenticationFailed() {
    if (reauthenticationFailedHandler != null) {
      reauthenticationFailedHandler.handleReAuthenticationFailed();
    }
  }

  /**
   * User data changes drive the vehicle and Facebook binders; API context changes drive the
   * initial login.
   */
  @Override
  protected void bindModels() {
    bind(userModel, userVehicleBinder, facebookLogoutBinder);
    bind(userApiContextModel, initialAuthenticationBinder);
  }

  /**
   * Returns the current Facebook access token string, or null when there is none, which then goes
   * into the login JSON as null.
   */
  final String getFacebookToken() {
    AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();
    if (facebookAccessToken != null) {
      return facebookAccessToken.getToken();
    }
    return null;
  }

  /**
   * Requires user data to be present, since getData's result is used directly. Sets the new
   * vehicle on that user, sends the whole user with PUT to its self URL and stores the server's
   * reply as user data. Errors reach an empty listener and are ignored.
   */
  public void doPairVehicleRequest(String newVehicleId) {
    User user = userModel.getData();
    user.setVehicle(new UserVehicle(newVehicleId));

    PutRequest<User> request = new PutRequest<>(
            userModel.getSelfUrl(),
            user,
            User.class,
            headerHelper.getHeaders(),
            response -> userModel.setData(response),
            (error, requestError) -> { });
    volleyHandler.getRequestQueue().add(request);
  }

  public void setReauthenticationFailedHandler(ReauthenticationFailedHandler reauthenticationFailedHandler) {
    this.reauthenticationFailedHandler = reauthenticationFailedHandler;
  }
}
