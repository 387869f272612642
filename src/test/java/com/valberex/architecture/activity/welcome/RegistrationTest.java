/*
 * Tests registration on the welcome screen against the BackendServer, which is started once for
 * the class. pairTheBike is the shared first half: it starts the phone clock, puts a bike in
 * range, taps Register, picks the listed bike and waits until the paired view shows the chip id
 * and the form appears. Each test then ends the flow its own way (plain form submission, activity
 * recreation, the Strava browser redirect, or the minor and taken-e-mail dialogs) and checks where
 * the app lands. fillForm submits through the form's own Register button, reached via the birthday
 * field's parent.
 */
package com.valberex.architecture.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.TestHost;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppTestRunner;
import io.reactivex.schedulers.TestScheduler;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
public class RegistrationTest {

    /**
     * As a class rule the server starts before the first test of the class and stops after the
     * last.
     */
    @ClassRule
    public static final ExternalResource backend = BackendServer.running();

    /**
     * Runs main-looper tasks posted within that much simulated time; idleFor(3000) runs anything
     * delayed by up to three seconds.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Register: the nearby bike is listed, picked and paired; the form comes next. */
    private static ActivityController<WelcomeActivity_> pairTheBike() throws Exception {
        // Rx work runs on this TestScheduler and only moves when letTimePass advances it.
        TestScheduler rxTime = TestHost.phoneOn();
        // The third argument is the chip id that tvChipId must later show as lowercase hex,
        // checked in the wait below.
        new BikeStandIn("AA:BB:CC:DD:EE:01", "Ampler Curt", new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}, new byte[20]).putInRange();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WelcomeActivity_> screen = Robolectric.buildActivity(WelcomeActivity_.class).setup();
        WelcomeActivity_ welcome = screen.get();
        // Register is tapped only once the API context has loaded.
        TestHost.await(UserApiContextModel_.getInstance_(welcome)::isDataAvailable);
        welcome.findViewById(R.id.bRegister).performClick();
        // The 500 ms of looper time runs the tap's main-thread work; the single Rx step that
        // follows lets the scan result reach the list.
        idleFor(500);
        BikeStandIn.letTimePass(rxTime, 1);

        View bike = welcome.findViewById(R.id.llDevices);
        // The first child of llDevices is the found bike, labelled with its advertised name.
        assertEquals("Ampler Curt", ((TextView) ((android.view.ViewGroup) bike).getChildAt(0)).getText().toString());
        ((android.view.ViewGroup) bike).getChildAt(0).performClick();
        // The config and image come from the backend; the paired view follows, then the form.
        TestHost.await(() -> welcome.findViewById(R.id.tvChipId) != null
                && "0a1b2c3d4e5f".contentEquals(((TextView) welcome.findViewById(R.id.tvChipId)).getText()));
        // Three seconds of looper time let the paired view give way to the form, which etBirthday
        // then proves.
        idleFor(3000);
        assertNotNull(welcome.findViewById(R.id.etBirthday));
        // Returns the controller, not the activity, so a test can recreate the screen.
        return screen;
    }

    /**
     * Sets all four fields and submits; the password is always "secret", which the taken-e-mail
     * test checks in the prefilled login form.
     */
    private static void fillForm(WelcomeActivity_ welcome, String email, String birthday) {
        ((EditText) welcome.findViewById(R.id.etName)).setText("Rider");
        ((EditText) welcome.findViewById(R.id.etEmail)).setText(email);
        ((EditText) welcome.findViewById(R.id.etPassword)).setText("secret");
        ((EditText) welcome.findViewById(R.id.etBirthday)).setText(birthday);
        // The welcome screen has a Register button too; this is the form's.
        ((View) welcome.findViewById(R.id.etBirthday).getParent()).findViewById(R.id.bRegister).performClick();
    }

    @Test
    public void registeringPairsTheBikeRegistersAndLogsIn() throws Exception {
        WelcomeActivity_ welcome = pairTheBike().get();
        fillForm(welcome, "new@example.com", "1980-05-01");
        TestHost.await(welcome::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedRegistrationKeepsTheFormWithoutTheBikeList() throws Exception {
        ActivityController<WelcomeActivity_> screen = pairTheBike();
        // recreate tears the activity down and builds a new one as on a configuration change; the
        // new instance must restore the form without building the bike list again.
        screen.recreate();
        idleFor(1000);
        assertNotNull(screen.get().findViewById(R.id.etBirthday));
        assertNull(screen.get().findViewById(R.id.llDevices));
    }

    @Test
    public void registeringWithStravaGoesThroughTheBrowsersRedirect() throws Exception {
        WelcomeActivity_ welcome = pairTheBike().get();
        ((View) welcome.findViewById(R.id.etBirthday).getParent()).findViewById(R.id.bStrava).performClick();
        // The Strava button starts an activity whose data is the authorize URI; its redirect_uri
        // and state are reused below so the app accepts the return.
        Uri authorize = shadowOf(welcome).getNextStartedActivity().getData();
        // Delivers the redirect the way the browser would, with code "code-9" and the state the
        // app sent.
        welcome.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", "code-9").appendQueryParameter("state", authorize.getQueryParameter("state")).build()));
        TestHost.await(welcome::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // getOr(null) yields null when nothing is stored, so this fails unless the code from the
        // redirect was persisted.
        assertEquals("code-9", new UserPersistentStorage_(welcome).stravaCode().getOr(null));
    }

    @Test
    public void minorsConfirmAndTakenEmailsGoToLogin() throws Exception {
        // The account exists beforehand, so the registration below meets a taken e-mail.
        WelcomeLoginTest.register("taken@example.com", "secret");
        WelcomeActivity_ welcome = pairTheBike().get();
        // A 2015 birthday makes the rider a minor, which brings up the minor-registration dialog
        // checked next.
        fillForm(welcome, "taken@example.com", "2015-01-01");
        AlertDialog minor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.text_minor_registration), ((TextView) minor.findViewById(android.R.id.message)).getText().toString());
        // Confirming as a minor lets the registration go on to the backend, where the e-mail is
        // taken.
        minor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The e-mail is taken: the dialog offers the login form with the same credentials.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != minor);
        // The dialog for the taken e-mail; its positive button switches to the login form.
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = WelcomeLoginTest.loginForm(welcome);
        // The login form is prefilled from the registration form, e-mail and password alike.
        assertEquals("taken@example.com", ((EditText) login.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
    }
}
