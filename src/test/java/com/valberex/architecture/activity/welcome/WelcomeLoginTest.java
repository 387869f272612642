/*
 * Tests logging in on the welcome screen against the BackendServer, started once for the class. It
 * covers e-mail and password, the Strava browser redirect, Facebook with a known and an unknown
 * token, wrong credentials and no network, password recovery, Back handling and app start-up. The
 * static helpers are also used by RegistrationTest. register creates accounts directly over HTTP,
 * openLoginForm brings up the login form once the API context is loaded, loginForm finds that
 * form's view, and logIn fills and submits it. Outcomes are read from the next started activity,
 * toasts, the shown fragment and enabled buttons.
 */
package com.valberex.architecture.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.valberex.architecture.AmplerApplication_;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.fragment.RegisteringFlowViewFragment_;
import com.valberex.architecture.component.settings.ValberexUserSettingsComponent_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.AppTestRunner;
import host.FacebookLoginService;
import com.valberex.architecture.stubs.TestHost;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
public class WelcomeLoginTest {

    @ClassRule
    public static final ExternalResource backend = BackendServer.running();

    /** Registers an account on the backend, as an earlier registration would have. */
    public static void register(String email, String password) throws Exception {
        // Builds {"email":...,"password":...}; tests that need a Strava code or Facebook token
        // pass their own JSON to the other overload.
        register("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
    }

    public static void register(String user) throws Exception {
        // Goes straight to the backend with no session header, independent of the app under test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/register").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(user.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request; any status but 201 fails the calling test.
        assertEquals(201, connection.getResponseCode());
    }

    /** Opens the welcome screen with location allowed and taps Log in. */
    public static WelcomeActivity_ openLoginForm() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        welcome.findViewById(R.id.bLogin).performClick();
        // Idling runs the tap's effects; the wait that follows holds until the API context is
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.await(UserApiContextModel_.getInstance_(welcome)::isDataAvailable);
        return welcome;
    }

    public static View loginForm(WelcomeActivity_ welcome) {
        // The form is the fragment in fragmentContainer; with no fragment there this throws a
        // NullPointerException.
        return welcome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    /**
     * Does not wait after the click; callers wait on isFinishing or a toast themselves.
     */
    public static void logIn(WelcomeActivity_ welcome, String email, String password) {
        View form = loginForm(welcome);
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etPassword)).setText(password);
        form.findViewById(R.id.bLogin).performClick();
    }

    @Test
    public void logInWithEmailOpensTheMainScreen() throws Exception {
        register("rider@example.com", "secret");
        WelcomeActivity_ welcome = openLoginForm();
        logIn(welcome, "rider@example.com", "secret");
        TestHost.await(welcome::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // From now on the launcher keeps the returning user on the main screen, once the user is loaded.
        TestHost.await(UserModel_.getInstance_(welcome)::isDataAvailable);
        // With a user loaded, a freshly built main screen neither finishes nor starts another
        // activity, unlike the no-user case in the last test.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertTrue(!main.isFinishing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void stravaLoginGoesThroughTheBrowsersRedirect() throws Exception {
        // The stored stravaCode "code-1" matches the code the redirect brings back below.
        register("{\"email\":\"strava@example.com\",\"stravaCode\":\"code-1\"}");
        WelcomeActivity_ welcome = openLoginForm();
        loginForm(welcome).findViewById(R.id.bStrava).performClick();
        // The Strava button opens the browser on the authorize URI, whose host is checked next.
        Uri authorize = shadowOf(welcome).getNextStartedActivity().getData();
        assertEquals("www.strava.com", authorize.getHost());

        // The browser sends the user back with a code and the state the app sent.
        Uri redirect = Uri.parse(authorize.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", "code-1").appendQueryParameter("state", authorize.getQueryParameter("state")).build();
        welcome.onNewIntent(new Intent(Intent.ACTION_VIEW, redirect));
        TestHost.await(welcome::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginWithAKnownTokenOpensTheMainScreenAndAnUnknownOneRegisters() throws Exception {
        register("{\"email\":\"fb@example.com\",\"facebookToken\":\"fb-token-1\"}");
        WelcomeActivity_ welcome = openLoginForm();
        loginForm(welcome).findViewById(R.id.bFacebook).performClick();
        // FacebookLoginService.signIn answers the Facebook sign-in that the button started, with
        // the given token.
        FacebookLoginService.signIn(welcome, "fb-token-1");
        TestHost.await(welcome::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // A token the backend doesn't know (400) leads into registration with that token.
        WelcomeActivity_ newcomer = openLoginForm();
        loginForm(newcomer).findViewById(R.id.bFacebook).performClick();
        FacebookLoginService.signIn(newcomer, "fb-token-new");
        // An unknown token puts RegisteringFlowViewFragment_ in the container, carrying the token
        // in its "token" argument.
        TestHost.await(() -> newcomer.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RegisteringFlowViewFragment_);
        assertEquals("fb-token-new", newcomer.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getArguments().getString("token"));
    }

    @Test
    public void backLeavesTheLoginFormAndBringsTheButtonsBack() throws Exception {
        WelcomeActivity_ welcome = openLoginForm();
        // While the login form is open the welcome screen's Register button is disabled.
        assertTrue(!welcome.findViewById(R.id.bRegister).isEnabled());
        welcome.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back removes the form fragment, leaving the container empty and Register enabled again.
        assertEquals(null, welcome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertTrue(welcome.findViewById(R.id.bRegister).isEnabled());
        // On the bare welcome screen, Back leaves the app.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loginProblemsAreShown() throws Exception {
        register("other@example.com", "secret");
        WelcomeActivity_ welcome = openLoginForm();
        logIn(welcome, "other@example.com", "wrong");
        // A wrong password ends in the "Wrong credentials" toast, and the Log in button is enabled
        // again for another try.
        TestHost.await(() -> "Wrong credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loginForm(welcome).findViewById(R.id.bLogin).isEnabled());

        // Offline, nothing is sent.
        shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network set, the connectivity broadcast makes the app see itself offline;
        // idling delivers it.
        welcome.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        logIn(welcome, "other@example.com", "secret");
        // The no-internet toast is there right after the tap, with no wait, and the screen stays
        // open.
        assertEquals(welcome.getString(R.string.text_no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(!welcome.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheRecoveryRequest() throws Exception {
        register("forgetful@example.com", "secret");
        WelcomeActivity_ welcome = openLoginForm();
        loginForm(welcome).findViewById(R.id.bForgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Searching from the root view reaches bSend and tvRecoveryState wherever they sit in the
        // window.
        View recovery = loginForm(welcome).findViewById(R.id.etRecoveryEmail).getRootView();
        ((EditText) recovery.findViewById(R.id.etRecoveryEmail)).setText("forgetful@example.com");
        recovery.findViewById(R.id.bSend).performClick();
        TextView state = recovery.findViewById(R.id.tvRecoveryState);
        // Waits for the state text to show the recovery-sent string once the backend has answered.
        TestHost.await(() -> welcome.getString(R.string.text_recovery_sent).contentEquals(state.getText()));

        // Back closes the recovery screen and leaves the login form.
        welcome.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back removes the recovery view while the login form stays in the container.
        assertEquals(null, loginForm(welcome).findViewById(R.id.etRecoveryEmail));
    }

    @Test
    public void theAppStartsThroughItsManifestAndLoadsTheApiContext() throws Exception {
        // The application instance is the generated class, with "en" as the default language.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AmplerApplication_);
        assertEquals("en", ValberexUserSettingsComponent_.getInstance_(RuntimeEnvironment.getApplication()).getDefaultLanguage());
        // The API context loads at start-up without any screen being opened.
        TestHost.await(UserApiContextModel_.getInstance_(RuntimeEnvironment.getApplication())::isDataAvailable);

        // Without a user, the launcher sends the user to the welcome screen.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity_.class.getName(), next.getComponent().getClassName());
        // With no user the main screen starts WelcomeActivity_ and finishes itself.
        assertTrue(main.isFinishing());
    }
}
