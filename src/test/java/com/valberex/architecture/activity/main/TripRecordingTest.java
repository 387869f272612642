/*
 * Checks trip recording started from the main screen. startTrip switches on the phone's test host,
 * which provides an Rx TestScheduler, puts a paired bike in range and sets up a rider with that
 * vehicle. It then builds the main screen, presses the trip button, and creates and starts the
 * recording service from the intent that the press started. ride feeds two GPS fixes 0.001 degrees
 * of latitude apart and advances the scheduler between them. The tests read the recording model,
 * or stop the trip and read what the backend saved.
 */
package com.valberex.architecture.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.tripdetail.Trips;
import com.valberex.architecture.component.triprecording.domain.Trip;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.service.TripRecordingViewService_;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;
import com.valberex.architecture.stubs.TestHost;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import host.AppTestRunner;
import io.reactivex.schedulers.TestScheduler;
import standin.BackendServer;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowServiceBindingContext.class)
public class TripRecordingTest {

    @ClassRule
    public static final ExternalResource backend = BackendServer.running();

    /**
     * Set by startTrip and used by ride and the tests, so startTrip must run first in each test.
     */
    private TestScheduler rxTime;
    private MainActivity_ main;
    /**
     * The rider's backend client; the saving test reads the stored trip through it.
     */
    private Trips rider;

    /** The rider of a paired bike in range starts a trip on the main screen; the phone runs the recording service. */
    private ServiceController<TripRecordingViewService_> startTrip(String email) throws Exception {
        rxTime = TestHost.phoneOn();
        new BikeStandIn("AA:BB:CC:DD:EE:09", "Ampler Curt", new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}, new byte[20]).putInRange();
        rider = new Trips(email, "{\"email\":\"" + email + "\",\"password\":\"secret\",\"vehicle\":{\"chipId\":\"0a1b2c3d4e5f\"}}");
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.bTripRecording).performClick();
        // After the press the button must offer to stop, which shows that recording has begun.
        assertEquals(main.getString(R.string.btn_stop_trip), ((android.widget.TextView) main.findViewById(R.id.bTripRecording)).getText().toString());
        // startCommand(0, 1) delivers the start with no flags and start id 1, as the platform
        // would.
        return Robolectric.buildService(TripRecordingViewService_.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The phone's GPS reports a position. */
    private static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(12);
        location.setTime(System.currentTimeMillis());
        // Stamps the fix with the current elapsed-realtime clock as well as wall time.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * 0.001 degrees of latitude is about 111.2 m, the distance both tests expect; the scheduler
     * advances 14 and then 1 between the fixes.
     */
    private void ride() {
        moveTo(55.676, 12.568);
        BikeStandIn.letTimePass(rxTime, 14);
        moveTo(55.677, 12.568);
        BikeStandIn.letTimePass(rxTime, 1);
    }

    @Test
    public void recordingGrowsTheDistanceAndDurationWithTheBikesData() throws Exception {
        startTrip("recording@example.com");
        ride();
        TripRecordingModel.Entity trip = TripRecordingModel_.getInstance_(main).getData();
        // Allows a tolerance of 0.5 m around the 111.2 m between the two fixes.
        assertEquals(111.2, trip.getDistanceInMeters(), 0.5);
        assertTrue(String.valueOf(trip.getDurationInMillis()), trip.getDurationInMillis() >= 14000);
        Trip.Sample last = trip.getSamples().get(trip.getSamples().size() - 1);
        // The state of charge of the last sample must come from the bike's data, and its speed
        // must be positive.
        assertEquals(Integer.valueOf(80), last.soc);
        assertTrue(last.speed > 0);

        // The dashboard shows the recording's distance and duration.
        TestHost.await(() -> "0.1 km".contentEquals(((android.widget.TextView) main.findViewById(R.id.tvTripDistance)).getText()));

        long before = trip.getDurationInMillis();
        BikeStandIn.letTimePass(rxTime, 2);
        // Advancing the scheduler by 2 more must raise the duration by at least a second while
        // recording runs.
        assertTrue(TripRecordingModel_.getInstance_(main).getData().getDurationInMillis() >= before + 1000);
    }

    @Test
    public void stoppingSavesTheTripOnTheBackend() throws Exception {
        ServiceController<TripRecordingViewService_> service = startTrip("saving@example.com");
        ride();
        // A second press stops the trip and asks for the service to stop; the test destroys it
        // itself.
        main.findViewById(R.id.bTripRecording).performClick();
        assertEquals(TripRecordingViewService_.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        JsonObject[] saved = new JsonObject[1];
        // Polls the rider's first trip at id 1 until the backend returns it; exceptions are
        // wrapped because a BooleanSupplier cannot throw checked ones.
        TestHost.await(() -> {
            try {
                saved[0] = rider.request("GET", rider.tripsLink + "/1", null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return saved[0] != null;
        });
        assertEquals(111.2, saved[0].get("distanceInMeters").getAsDouble(), 0.5);
        // At least the two fixes of the ride, and a non-empty encoded route, must have been
        // stored.
        assertTrue(saved[0].getAsJsonArray("samples").size() >= 2);
        assertTrue(saved[0].get("polyline").getAsString().length() > 0);
    }
}
