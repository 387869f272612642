/*
 * Runs the main screen under Robolectric against a backend server started once for the class, and
 * checks that the map follows the position, that long presses and searches calculate and draw
 * routes, that navigation runs with a foreground notification, that failures show toasts, and that
 * the 3D and night styles switch. Each test registers a new user with a unique e-mail and
 * simulates a GPS fix. It then logs in through the welcome screen, builds the main activity from
 * the intent the welcome screen started, and waits until the map style has loaded. Asynchronous
 * results are polled with await, which idles the main looper between tries. The server field is
 * shared by the class rule and by the failure test, which stops and replaces it.
 */
package com.valberex.architecture.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.activity.welcome.WelcomeLoginTest;
import com.valberex.architecture.service.NavigationViewService_;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.AppTestRunner;
import standin.BackendServer;

/**
 * The map and navigation jobs of the main screen, from the app's start with a logged-in user; the
 * device stands at Rådhuspladsen in Copenhagen (the stand-in's places.json).
 */
@RunWith(AppTestRunner.class)
public class MapNavigationTest {
    /**
     * The fix simulated before login; the camera must settle within 1e-6 degrees of it.
     */
    private static final double LAT = 55.6759;
    private static final double LON = 12.5694;
    /**
     * Static so that the class rule and the tests reach the same instance; after() stops whichever
     * instance is current, including one a test has restarted.
     */
    private static BackendServer server;

    /**
     * One server serves every test in the class: before() runs ahead of the first test and after()
     * runs once the last has finished.
     */
    @ClassRule
    public static final ExternalResource backend = new ExternalResource() {
        @Override
        protected void before() throws Throwable {
            server = new BackendServer(BackendServer.PORT, BackendServer.VEHICLES);
            server.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    };

    /**
     * Checks up to 500 times, sleeping 10 ms and idling the main looper between checks, so it
     * waits about five seconds plus the queued work; a final check fails with "timed out". A
     * condition that is already true returns without sleeping.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Delivers the fix through the shadow LocationManager, stamped with the current wall-clock
     * time, then idles the main looper so that listeners posted there have run before the method
     * returns.
     */
    private static void moveTo(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers and logs in through the welcome screen, then opens the main screen it starts. */
    private static MainActivity_ openMainScreen() throws Exception {
        return openMainScreen("");
    }

    /**
     * The more text is pasted raw into the registration JSON after the password, so it must begin
     * with a comma, e.g. ",\"vehicle\":{...}"; the empty string registers only e-mail and
     * password. The nanoTime suffix keeps repeated registrations on the shared server from reusing
     * an address.
     */
    private static MainActivity_ openMainScreen(String more) throws Exception {
        String email = "rider" + System.nanoTime() + "@example.com";
        WelcomeLoginTest.register("{\"email\":\"" + email + "\",\"password\":\"secret\"" + more + "}");
        // The fix is in place before login, so the main screen already has a position when it
        // starts.
        moveTo(LAT, LON);
        WelcomeActivity_ welcome = WelcomeLoginTest.openLoginForm();
        WelcomeLoginTest.logIn(welcome, email, "secret");
        // Only after the welcome screen finishes is its started intent read; the main activity is
        // built from it and so receives the same extras.
        await(welcome::isFinishing);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        // Returns only once a style has loaded, so callers can read the camera and the layers at
        // once.
        await(() -> map(activity).getStyle() != null);
        return activity;
    }

    /**
     * Yields whatever the callback stored before getMapAsync returned, or null if the callback has
     * not run by then.
     */
    private static MapboxMap map(MainActivity_ activity) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapViewHolder)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Touches the map view's vertical centre, dx pixels right of its horizontal centre: a view
     * 1000 px wide with dx 120 gives x = 620. The looper clock advances by the long-press timeout
     * plus 100 ms between DOWN and UP, so the long press fires before the finger lifts.
     */
    private static void longPress(MainActivity_ activity, float dx) {
        View mapView = activity.findViewById(R.id.mapViewHolder);
        float x = mapView.getWidth() / 2f + dx;
        float y = mapView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the search and idles first so that the address field exists; only the text is set,
     * with no key or submit event.
     */
    private static void type(MainActivity_ activity, String text) {
        activity.findViewById(R.id.bSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etAddressSearch)).setText(text);
    }

    private static LinearLayout suggestions(MainActivity_ activity) {
        return activity.findViewById(R.id.llSuggestions);
    }

    private static String suggestion(MainActivity_ activity, int index) {
        return ((TextView) suggestions(activity).getChildAt(index)).getText().toString();
    }

    private static LinearLayout routes(MainActivity_ activity) {
        return activity.findViewById(R.id.llRoutes);
    }

    /**
     * Reads the private lineManager field by reflection from the view two levels above
     * mapViewWidget. Reflection errors become an AssertionError so that the test fails, and a
     * field not yet set returns null, which callers check for.
     */
    private static LineManager lines(MainActivity_ activity) {
        try {
            Object view = activity.findViewById(R.id.mapViewWidget).getParent().getParent();
            Field field = com.valberex.architecture.view.map.MapView.class.getDeclaredField("lineManager");
            field.setAccessible(true);
            return (LineManager) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * False when no toast has been shown, since equals(null) is false.
     */
    private static boolean toastIs(MainActivity_ activity, int text) {
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVehiclesLastKnownPositionShowsAsACallout() throws Exception {
        // The extra JSON gives the new user a vehicle with this chip id.
        MainActivity_ activity = openMainScreen(",\"vehicle\":{\"chipId\":\"0a1b2c3d4e5f\"}");
        await(() -> activity.findViewById(R.id.view_root) != null);
        // The callout is the parent of the view carrying view_root, not that view itself.
        View callout = (View) activity.findViewById(R.id.view_root).getParent();
        assertTrue(callout instanceof com.valberex.architecture.view.map.CalloutVehicleLocationView);
    }

    @Test
    public void theMapShowsAndFollowsThePosition() throws Exception {
        MainActivity_ activity = openMainScreen();
        await(() -> Math.abs(map(activity).getCameraPosition().target.getLatitude() - LAT) < 1e-6);

        // A second fix; the camera longitude must follow it, and the location component must end
        // up enabled.
        moveTo(55.6798, 12.5907);
        await(() -> Math.abs(map(activity).getCameraPosition().target.getLongitude() - 12.5907) < 1e-6);
        await(() -> map(activity).getLocationComponent().isLocationComponentEnabled());
    }

    @Test
    public void aLongPressCalculatesTheRoutesThereAndDrawsThem() throws Exception {
        MainActivity_ activity = openMainScreen();
        longPress(activity, 120);
        // The routes list may not exist yet, hence the null check before counting its children.
        await(() -> routes(activity) != null && routes(activity).getChildCount() == 2);

        // Named by the reverse geocoder; the direct route and its alternative, with heights.
        assertEquals("Rådhuspladsen, København", ((TextView) activity.findViewById(R.id.tvDestinationAddress)).getText().toString());
        String route = ((TextView) routes(activity).getChildAt(0)).getText().toString();
        // Expects an up arrow followed by a digit, then "highest" and "lowest" each followed by a
        // number.
        assertTrue(route, route.matches(".*↑ \\d.*highest \\d+.*lowest \\d+.*"));
        assertTrue(routes(activity).getChildAt(0).isSelected());
        // Polled because the lines are drawn after the route list appears.
        await(() -> lines(activity) != null && lines(activity).getAnnotations().size() == 4);

        // Another route highlighted: drawn last, in the selected colour.
        routes(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LineManager lines = lines(activity);
        assertEquals(4, lines.getAnnotations().size());
        // Converted to the RGBA string form that the line manager stores, so that the two compare
        // as strings.
        String selected = com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(activity.getColor(R.color.map_route_selected));
        assertEquals(selected, lines.getAnnotations().valueAt(3).getLineColor());
        assertTrue(routes(activity).getChildAt(1).isSelected());
    }

    @Test
    public void typingListsTheHistoryThenTheGeocodersPlaces() throws Exception {
        MainActivity_ activity = openMainScreen();
        type(activity, "nyhavn");
        // Exactly one suggestion is expected for "nyhavn" before anything has been chosen.
        await(() -> suggestions(activity).getChildCount() == 1);
        assertEquals("Nyhavn, København", suggestion(activity, 0));
        suggestions(activity).getChildAt(0).performClick();
        await(() -> routes(activity).getChildCount() == 2);

        // The chosen place comes first from the history, then the geocoder fills up to five.
        activity.hideNavigationInfoFragment();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, "k");
        await(() -> suggestions(activity).getChildCount() == 5);
        assertEquals("Nyhavn, København", suggestion(activity, 0));
        // The second entry is the geocoder's first match for "k", after the history entry.
        assertEquals("Rådhuspladsen, København", suggestion(activity, 1));
    }

    @Test
    public void startNavigatesWithANotificationUntilArrival() throws Exception {
        MainActivity_ activity = openMainScreen();
        type(activity, "nyhavn");
        await(() -> suggestions(activity).getChildCount() == 1);
        suggestions(activity).getChildAt(0).performClick();
        await(() -> routes(activity).getChildCount() == 2);

        activity.findViewById(R.id.bStart).performClick();
        // Robolectric only records the start request, so the test builds and creates the service
        // itself from the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NavigationViewService_.class.getName(), started.getComponent().getClassName());
        ServiceController<NavigationViewService_> service = Robolectric.buildService(NavigationViewService_.class, started).create();
        // Waits until the service has posted its foreground notification.
        await(() -> shadowOf(service.get()).getLastForegroundNotification() != null);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Nyhavn, København", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(activity.findViewById(R.id.navigationHolder).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.tvNextStreet)).getText().length() > 0);
        // About 1.6 km at 4.5 m/s: arrival in some 6 minutes, not now.
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        java.util.regex.Matcher eta = java.util.regex.Pattern.compile("Arrival (\\d\\d):(\\d\\d)").matcher(text);
        assertTrue(text, eta.find());
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Minutes from now until the ETA, wrapped past midnight: an ETA of 00:03 read at 23:58
        // gives (3 - 1438 + 1440) % 1440 = 5.
        int minutes = (Integer.parseInt(eta.group(1)) * 60 + Integer.parseInt(eta.group(2)) - now.get(java.util.Calendar.HOUR_OF_DAY) * 60 - now.get(java.util.Calendar.MINUTE) + 1440) % 1440;
        assertTrue(text, minutes >= 4 && minutes <= 9);

        // Back asks whether to stop; arriving ends the navigation.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof androidx.appcompat.app.AlertDialog && exit.isShowing());
        exit.dismiss();
        // The fix used as the arrival point; the activity must ask for the service to stop, and
        // the test then destroys the service itself.
        moveTo(55.6798, 12.5907);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NavigationViewService_.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After arrival the navigation layout has been removed from the screen.
        assertEquals(null, activity.findViewById(R.id.navigationHolder));
    }

    @Test
    public void tooFarNoRoutesAndFailedCalculationsAreNoticed() throws Exception {
        MainActivity_ activity = openMainScreen();
        type(activity, "berlin");
        await(() -> suggestions(activity).getChildCount() == 1);
        suggestions(activity).getChildAt(0).performClick();
        // Checked without waiting, so the too-far toast must appear synchronously on the click.
        assertTrue(toastIs(activity, R.string.text_destination_too_far));

        type(activity, "ven");
        await(() -> suggestions(activity).getChildCount() == 1);
        suggestions(activity).getChildAt(0).performClick();
        await(() -> toastIs(activity, R.string.text_no_routes_found));

        // With the server down, the route request of the long press fails; finally starts a new
        // server on the same port so that later tests and after() still find one.
        server.stop();
        try {
            longPress(activity, 120);
            await(() -> toastIs(activity, R.string.text_route_calculation_failed));
        } finally {
            server = new BackendServer(BackendServer.PORT, BackendServer.VEHICLES);
            server.start();
        }
    }

    @Test
    public void theMapSwitches3DAndNightStyle() throws Exception {
        MainActivity_ activity = openMainScreen();
        activity.findViewById(R.id.bMapStyle3D).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CameraPosition camera = map(activity).getCameraPosition();
        // The 3D button sets a tilt of 60 and a zoom of 19; a second press returns the tilt to 0.
        assertEquals(60, camera.tilt, 0);
        assertEquals(19, camera.zoom, 0);
        activity.findViewById(R.id.bMapStyle3D).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map(activity).getCameraPosition().tilt, 0);

        activity.findViewById(R.id.bNightStyle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default night mode is static process state, so it stays in force for the activity
        // built next.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A new activity from the same intent is needed to load the style chosen for night mode.
        MainActivity_ night = Robolectric.buildActivity(MainActivity_.class, activity.getIntent()).setup().get();
        await(() -> map(night).getStyle() != null);
        assertEquals("mapbox://styles/mapbox/dark-v10", map(night).getStyle().getUri());
    }
}
