/*
 * Covers the main screen's menu: settings for units, language and display, profile linking with
 * Strava and Facebook, logout, and the support contact. loggedIn registers a named user, logs in
 * through the welcome screen, then builds a new main activity without the welcome screen's intent
 * and waits for the user data. Every click goes through click, which idles the main looper so that
 * fragment changes have finished before the next assertion.
 */
package com.valberex.architecture.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.activity.welcome.WelcomeLoginTest;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.stubs.TestHost;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import host.AppTestRunner;
import host.FacebookLoginService;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
public class MenuSettingsTest {

    /**
     * A single backend server for the whole class, from the shared rule.
     */
    @ClassRule
    public static final ExternalResource backend = BackendServer.running();

    /** Logs in through the welcome screen and opens the main screen the app starts then. */
    static MainActivity_ loggedIn(String email) throws Exception {
        WelcomeLoginTest.register("{\"email\":\"" + email + "\",\"password\":\"secret\",\"name\":\"Rider\"}");
        WelcomeActivity_ welcome = WelcomeLoginTest.openLoginForm();
        WelcomeLoginTest.logIn(welcome, email, "secret");
        TestHost.await(welcome::isFinishing);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Waits until the user data and its links have loaded, so that the screens opened
        // afterwards show a complete user.
        TestHost.await(() -> main.userModel.isDataAvailable() && main.userModel.getData().getLinks() != null);
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Performs the click, then runs the main looper's pending work.
     */
    private static void click(MainActivity_ main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void settingsChangeUnitsNightModeAndScreenTimeout() throws Exception {
        MainActivity_ main = loggedIn("settings@example.com");
        click(main, R.id.bSettings);
        Button speed = main.findViewById(R.id.bSpeedUnit);
        assertEquals("Speed and distance: km/h, km", speed.getText().toString());
        // Asserted without idling, so the label must change synchronously on the click.
        speed.performClick();
        assertEquals("Speed and distance: mph, miles", speed.getText().toString());
        click(main, R.id.bLanguage);
        // The chosen language applies at once: the setting shows in German.
        assertEquals("Sprache: Deutsch", ((Button) main.findViewById(R.id.bLanguage)).getText().toString());

        click(main, R.id.bDisplaySettings);
        click(main, R.id.swNightMode);
        // Reads the night state held in the model's instance for this context.
        assertTrue(NightStateModel_.getInstance_(main).getData());
        click(main, R.id.rbScreenAlways);
        // Checks the keep-screen-on bit of the window flags.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Back closes the display settings, then the settings.
        main.onBackPressed();
        idle();
        // The first Back removes the display settings, so the night switch is gone; the second
        // then removes the settings.
        assertEquals(null, main.findViewById(R.id.swNightMode));
        main.onBackPressed();
        idle();
        assertEquals(null, main.findViewById(R.id.bSpeedUnit));
    }

    @Test
    public void theProfileLinksStravaAndFacebookAndLogsOut() throws Exception {
        MainActivity_ main = loggedIn("profile@example.com");
        click(main, R.id.bSettings);
        click(main, R.id.bUserProfile);
        assertEquals("profile@example.com", ((TextView) main.findViewById(R.id.tvProfileEmail)).getText().toString());
        Button strava = main.findViewById(R.id.bStrava);
        assertEquals(main.getString(R.string.btn_strava_link), strava.getText().toString());

        // The browser sends the user back with a code, and the backend links it.
        strava.performClick();
        // The test plays the browser: it reuses the redirect_uri and state of the authorize
        // request, so the callback matches that request, and adds a code.
        Uri authorize = shadowOf(main).getNextStartedActivity().getData();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", "code-2").appendQueryParameter("state", authorize.getQueryParameter("state")).build()));
        TestHost.await(() -> main.getString(R.string.btn_strava_unlink).contentEquals(strava.getText()));
        // Pressing again while linked unlinks, and the label returns to "link".
        strava.performClick();
        TestHost.await(() -> main.getString(R.string.btn_strava_link).contentEquals(strava.getText()));

        // Facebook connect puts the token on the user: it logs in with Facebook from now on.
        click(main, R.id.bFacebookConnect);
        // Completes the Facebook sign-in that the connect button started, with the given token.
        FacebookLoginService.signIn(main, "fb-profile");
        TestHost.await(() -> main.getString(R.string.text_facebook_connected).contentEquals(((TextView) main.findViewById(R.id.tvFacebookState)).getText()));

        click(main, R.id.bLogout);
        // Logout finishes the main screen, starts the welcome screen and removes the stored
        // password.
        assertTrue(main.isFinishing());
        assertEquals(WelcomeActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, new UserPersistentStorage_(main).password().getOr(null));
    }

    @Test
    public void theMenuOffersSupportWithDetailsAndItsLinks() throws Exception {
        MainActivity_ main = loggedIn("support@example.com");
        click(main, R.id.bContactSupport);
        // The support dialog is polled because it may appear asynchronously.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String details = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains("support@example.com"));
        // The positive button starts a mailto intent whose body is the dialog's details text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:" + main.getString(R.string.contact_support_email), mail.getDataString());
        assertEquals(details, mail.getStringExtra(Intent.EXTRA_TEXT));

        // The Instagram button opens a view intent with the URL from the resources.
        click(main, R.id.bInstagramLink);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.instagram_url), link.getDataString());
        assertNotEquals(null, link);
    }
}
