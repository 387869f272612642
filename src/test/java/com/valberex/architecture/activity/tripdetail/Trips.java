/*
 * Builds a logged-in rider for trip-detail tests, backed by the BackendServer. The constructor
 * registers the account over HTTP and drives the app's own login form under Robolectric until the
 * user model is loaded. It then logs in a second time over HTTP to get its own session id and
 * follows the user resource's "trips" link. Later calls go through the public request overload,
 * which sends that session, and link reads a named href out of a resource's "links" object. The
 * constructor's steps depend on their order, since the form is only filled once the API context
 * has loaded.
 */
package com.valberex.architecture.activity.tripdetail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.stubs.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BackendServer;

/** A rider's account on the backend stand-in, reached over HTTP as a second device would. */
public class Trips {
    public static final String ROOT = "http://127.0.0.1:" + BackendServer.PORT + "/";
    private final String session;
    public final String tripsLink;

    /** Registers the rider (the JSON of the user), logs the app in through the login form and a second session over HTTP. */
    public Trips(String email, String user) throws Exception {
        // The reply is not checked: an error status only yields a null that is dropped here.
        request("POST", ROOT + "register", null, user);
        // The permission is granted before the welcome screen is built, so the activity starts
        // with it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        welcome.findViewById(R.id.bLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the API context; the login form is filled only after it has loaded.
        TestHost.await(UserApiContextModel_.getInstance_(welcome)::isDataAvailable);
        View form = welcome.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret");
        form.findViewById(R.id.bLogin).performClick();
        // isFinishing turns true once the login went through and the welcome screen closed itself.
        TestHost.await(welcome::isFinishing);
        // The main screen that the login opened is not the one under test; the user's data comes next.
        shadowOf(welcome).getNextStartedActivity();
        TestHost.await(UserModel_.getInstance_(welcome)::isDataAvailable);
        // Same e-mail and password as the form, so this session belongs to the same user as the
        // app's.
        JsonObject login = request("POST", ROOT + "login", null, "{\"username\":\"" + email + "\",\"password\":\"secret\"}");
        session = login.get("sessionId").getAsString();
        // Two hops: the login reply's "user" href is fetched with the new session, and the "trips"
        // href in that reply becomes tripsLink; a null reply on either hop makes link throw.
        tripsLink = link(request("GET", link(login, "user"), session, null), "trips");
    }

    /**
     * Like the private overload but always sends this rider's session; still returns null on an
     * error status.
     */
    public JsonObject request(String method, String url, String body) throws Exception {
        return request(method, url, session, body);
    }

    /** The JSON reply, or null when the backend answers with an error status. */
    private static JsonObject request(String method, String url, String session, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Register and login pass a null session, so they go without the X-Session-Id header.
        if (session != null) connection.setRequestProperty("X-Session-Id", session);
        // Only calls with a body switch on output; GET calls pass null and send nothing.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request; any status of 300 or above returns null without
        // reading the body, so callers must expect null.
        if (connection.getResponseCode() >= 300) return null;
        // The body must be a JSON object; an array or plain value makes getAsJsonObject throw.
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static String link(JsonObject resource, String rel) {
        // A missing rel fails the test with an AssertionError; a resource with no "links" object
        // at all throws a NullPointerException instead.
        assertTrue(resource.getAsJsonObject("links").has(rel));
        // Expects the shape {"links":{"<rel>":{"href":"..."}}} and returns the href string.
        return resource.getAsJsonObject("links").getAsJsonObject(rel).get("href").getAsString();
    }
}
