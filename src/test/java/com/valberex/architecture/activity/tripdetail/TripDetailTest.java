/*
 * Tests the trip detail screen against the backend. savedTrip posts, for a new rider, a trip with
 * three fixed samples and an encoded polyline, and returns the trip's self link. openDetail builds
 * the main screen with that link as messageDetailUrl and builds the detail screen from the intent
 * the main screen started. loaded waits until the left metrics column has four children. texts
 * collects every TextView's text under a view, depth first, for assertions.
 */
package com.valberex.architecture.activity.tripdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.stubs.TestHost;
import com.valberex.architecture.view.tripdetail.TripDetailView;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppTestRunner;
import io.reactivex.plugins.RxJavaPlugins;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
public class TripDetailTest {

    @ClassRule
    public static final ExternalResource backend = BackendServer.running();

    /**
     * Three samples 60 s apart along one meridian: 890 m over 120 s gives 26.7 km/h, the speeds
     * reach 30.5, charge falls from 80 to 75, and the mean cadence of 0, 70 and 80 is 50, matching
     * figures that the metrics test looks for.
     */
    private static final String SAMPLES = "[{time:0,latitude:55.676,longitude:12.568,distance:0,height:10,speed:0,cadence:0,torque:0,soc:80},"
            + "{time:60,latitude:55.68,longitude:12.568,distance:445,height:25,speed:24,cadence:70,torque:20,soc:78},"
            + "{time:120,latitude:55.684,longitude:12.568,distance:890,height:15,speed:30.5,cadence:80,torque:25,soc:75}]";

    /** A rider with one saved trip, logged in; returns the trip's link. */
    private static String savedTrip(Trips rider) throws Exception {
        // Backslashes are doubled because the encoded polyline is embedded in a JSON string
        // literal.
        String polyline = PolyUtil.encode(Arrays.asList(new LatLng(55.676, 12.568), new LatLng(55.68, 12.568), new LatLng(55.684, 12.568)));
        return Trips.link(rider.request("POST", rider.tripsLink, "{distanceInMeters:890,durationInMillis:120000,polyline:\""
                + polyline.replace("\\", "\\\\") + "\",samples:" + SAMPLES + "}"), "self");
    }

    private static Trips rider(String email) throws Exception {
        return new Trips(email, "{\"email\":\"" + email + "\",\"password\":\"secret\"}");
    }

    /** The main screen opened for a trip's link opens that trip's detail. */
    private static TripDetailActivity_ openDetail(String tripLink) {
        // The link reaches the main screen as the messageDetailUrl extra, and the main screen is
        // expected to start the detail screen from it.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).messageDetailUrl(tripLink).get()).setup().get();
        return Robolectric.buildActivity(TripDetailActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Adds a view's own text first, then recurses into the children of a ViewGroup in order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static TripDetailActivity_ loaded(String tripLink) throws Exception {
        TripDetailActivity_ screen = openDetail(tripLink);
        // Four children in the left column mark the metrics as loaded.
        TestHost.await(() -> ((ViewGroup) screen.findViewById(R.id.llHolderLeft)).getChildCount() == 4);
        return screen;
    }

    @Test
    public void theDetailShowsTheMetricsGraphAndRoute() throws Exception {
        TripDetailActivity_ screen = loaded(savedTrip(rider("metrics@example.com")));
        List<String> texts = texts(screen.findViewById(R.id.vfContent));
        // "0:02:00" is the 120000 ms duration and "0.9 km" the 890 m distance.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("0:02:00", "0.9 km", "26.7 km/h", "30.5 km/h", "15 m", "10 m", "5 %", "50 rpm")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tripGraphView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_trip).getVisibility());

        MapView map = screen.findViewById(R.id.mapViewHolder);
        TestHost.await(() -> map.getChildCount() == 1);
        // The route is expected in the layer named "route-layer-id".
        map.getMapAsync(mapboxMap -> assertNotNull(mapboxMap.getStyle().getLayer("route-layer-id")));
    }

    @Test
    public void aRecreatedDetailHoldsOneTripDetail() throws Exception {
        TripDetailActivity_ first = loaded(savedTrip(rider("recreate@example.com")));
        ActivityController<TripDetailActivity_> screen = Robolectric.buildActivity(TripDetailActivity_.class, first.getIntent()).setup();
        // After recreation the screen must hold a single fragment, not one added by each creation.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aTripWithoutPositionsShowsItsMetricsWithoutAPin() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Collects the errors that RxJava routes to its global handler; the test requires that
        // there be none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        Trips rider = rider("nofix@example.com");
        // An empty polyline gives the trip no positions.
        TripDetailActivity_ screen = loaded(Trips.link(rider.request("POST", rider.tripsLink,
                "{distanceInMeters:890,durationInMillis:120000,polyline:\"\",samples:" + SAMPLES + "}"), "self"));
        MapView map = screen.findViewById(R.id.mapViewHolder);
        // Each poll asks the map again, because the style and its layer may appear only later.
        TestHost.await(() -> {
            Object[] layer = new Object[1];
            map.getMapAsync(mapboxMap -> layer[0] = mapboxMap.getStyle() == null ? null : mapboxMap.getStyle().getLayer("route-layer-id"));
            return layer[0] != null;
        });
        assertTrue(texts(screen.findViewById(R.id.vfContent)).contains("0.9 km"));
        // The route layer still exists, but no pin view is added to the map.
        assertEquals(0, map.getChildCount());
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void touchingTheGraphHighlightsThePointWithItsCallout() throws Exception {
        TripDetailActivity_ screen = loaded(savedTrip(rider("graph@example.com")));
        View graph = screen.findViewById(R.id.tripGraphView);
        long now = SystemClock.uptimeMillis();
        // Touching the horizontal middle of the graph maps to the middle sample, at 60 s, whose
        // values the callout must show.
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, graph.getWidth() / 2f, 10, 0));
        MapView map = screen.findViewById(R.id.mapViewHolder);
        TestHost.await(() -> texts(map).contains("Battery: 78 %"));
        assertTrue(texts(map).containsAll(Arrays.asList("Speed: 24.0 km/h", "Cadence: 70 rpm", "Height: 25 m")));
    }

    @Test
    public void favouriteAndUnfavouriteChangeTheTripOnTheBackend() throws Exception {
        Trips rider = rider("favourite@example.com");
        String trip = savedTrip(rider);
        TripDetailActivity_ screen = loaded(trip);
        screen.findViewById(R.id.bFavorite).performClick();
        TestHost.await(() -> screen.findViewById(R.id.bUnfavorite).getVisibility() == View.VISIBLE);
        // The backend must record the favourite, checked with a fresh GET.
        assertTrue(rider.request("GET", trip, null).get("favourite").getAsBoolean());

        screen.findViewById(R.id.bUnfavorite).performClick();
        TestHost.await(() -> screen.findViewById(R.id.bFavorite).getVisibility() == View.VISIBLE);
        assertFalse(rider.request("GET", trip, null).get("favourite").getAsBoolean());
    }

    @Test
    public void shareOffersTheTrip() throws Exception {
        String trip = savedTrip(rider("share@example.com"));
        TripDetailActivity_ screen = loaded(trip);
        screen.findViewById(R.id.share_trip).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent, and its text must end with the trip's link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(trip));
    }

    @Test
    public void deleteAsksRemovesTheTripAndClosesTheScreen() throws Exception {
        Trips rider = rider("delete@example.com");
        String trip = savedTrip(rider);
        TripDetailActivity_ screen = loaded(trip);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        TripDetailView view = (TripDetailView) toolbar.getParent().getParent();
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
        // The menu item's click is invoked directly on the TripDetailView, the toolbar's
        // grandparent.
        view.onMenuItemClick(toolbar.getMenu().getItem(0));

        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.text_delete_trip_question), ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(screen::isFinishing);
        // Once deleted, the trip's GET returns null.
        assertNull(rider.request("GET", trip, null));
    }

    @Test
    public void aTripThatFailsToLoadShowsTheRequestError() throws Exception {
        Trips rider = rider("missing@example.com");
        // The new rider has no trip 7; the backend's error message is expected as a toast.
        openDetail(rider.tripsLink + "/7");
        TestHost.await(() -> "No such trip".equals(ShadowToast.getTextOfLatestToast()));
    }
}
