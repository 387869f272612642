/*
 * Controller for one trip: it fetches the trip from tripDetailUrl, keeps it in the trip field, and
 * pushes metrics, per-sample graph series, the route and button states to the presenter. The
 * presenter reports user actions back through TripDetailViewListener. Favouriting, sharing and
 * deleting all work from the loaded trip's links, so each needs the trip to have arrived first.
 * Network callbacks may come after the view is gone, so most of them check that a presenter is
 * still present before using it.
 */
package com.valberex.architecture.component.events.trip.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valberex.architecture.R;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.DeleteRequest;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.domain.Link;
import com.valberex.architecture.component.shared.unitprinter.Unit;
import com.valberex.architecture.component.triprecording.domain.Trip;
import com.valberex.architecture.view.tripdetail.TripDetailView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Controller of the trip detail screen: loads the trip from tripDetailUrl and shows its metrics,
 * graph and route; favourites, shares and deletes it through the trip's links.
 */
@EFragment
public class TripDetailFragment extends BaseControllerFragment<Object, TripDetailViewPresenter> implements TripDetailViewListener {

    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    @FragmentArg
    String tripDetailUrl;

    /**
     * Null until the GET answers; replaced by the server's answer after a favourite change.
     */
    private Trip trip;

    /**
     * No models are bound; all shown data comes from the network request.
     */
    @Override
    protected void bindModels() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getPresenter().showLoading();
        // Success goes to showTrip; on failure the presenter, if still there, is told with a fixed
        // not-loaded message.
        volleyHandler.getRequestQueue().add(new GetRequest<>(tripDetailUrl, Trip.class, headerHelper.getHeaders(),
                this::showTrip,
                (error, requestError) -> {
                    if (getPresenter() != null) getPresenter().notifyRequestFailed(requestError, getString(R.string.text_trip_not_loaded));
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's onResume and onPause follow the fragment's own lifecycle.
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    private void showTrip(Trip loaded) {
        // Stored before the presenter check, so a late answer still leaves the trip available to
        // later actions.
        trip = loaded;
        TripDetailViewPresenter presenter = getPresenter();
        if (presenter == null) return;
        presenter.showTripDetails(metrics(trip));
        List<Trip.Sample> samples = trip.getSamples();
        int count = samples.size();
        // Parallel arrays with one slot per sample in list order, so an index the graph reports
        // maps straight back to trip.getSamples().
        int[] times = new int[count];
        Double[] distances = new Double[count];
        Integer[] cadences = new Integer[count];
        Double[] speeds = new Double[count];
        Double[] heights = new Double[count];
        List<LatLng> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Trip.Sample sample = samples.get(i);
            times[i] = sample.time;
            // The sample distance is divided by 1000 to give kilometres, then localized to the
            // user's long distance unit.
            distances[i] = unitPrinter.localize(sample.distance / 1000, Unit.kilometer);
            cadences[i] = sample.cadence;
            // A missing speed stays null in the array instead of becoming 0; the cadences array
            // can hold nulls the same way.
            speeds[i] = sample.speed == null ? null : unitPrinter.localize(sample.speed, Unit.km_per_hour);
            heights[i] = unitPrinter.localize(sample.height, Unit.meter);
            points.add(new LatLng(sample.latitude, sample.longitude));
        }
        // A graph and a route need at least two samples; with zero or one sample both are hidden.
        if (count > 1) {
            presenter.showTripGraphView(times, unitPrinter.printLongDistanceUnit(), distances, cadences, speeds, heights, points);
            presenter.showTripRoute(trip.getPolyline());
        } else {
            presenter.hideTripGraphView();
            presenter.hideTripRoute();
        }
        showFavourite();
        // The delete button appears only when the trip's delete link allows the DELETE method.
        if (trip.linkHasMethod("delete", Link.DELETE)) {
            presenter.showDeleteButton();
        } else {
            presenter.hideDeleteButton();
        }
    }

    private void showFavourite() {
        if (trip.isFavourite()) {
            getPresenter().showUnfavouriteButton();
        } else {
            getPresenter().showFavouriteButton();
        }
    }

    /**
     * The totals of the trip, printed in the user's units, under the keys of TripDetailView.
     */
    private HashMap<String, String> metrics(Trip trip) {
        HashMap<String, String> metrics = new HashMap<>();
        // Duration in hours for the average speed; for example, 5400000 ms gives 1.5 h.
        double hours = trip.getDurationInMillis() / 3600000.0;
        double maxSpeed = 0, ascent = 0, descent = 0, cadenceSum = 0;
        int cadenceCount = 0;
        Integer firstSoc = null, lastSoc = null;
        Trip.Sample previous = null;
        for (Trip.Sample sample : trip.getSamples()) {
            // Max speed starts at 0, so a trip without speed readings reports 0.
            if (sample.speed != null) maxSpeed = Math.max(maxSpeed, sample.speed);
            if (sample.cadence != null) {
                cadenceSum += sample.cadence;
                cadenceCount++;
            }
            if (sample.soc != null) {
                // Keeps the first and last non-null state of charge; lastSoc is set whenever
                // firstSoc is, so the difference below never meets a null.
                if (firstSoc == null) firstSoc = sample.soc;
                lastSoc = sample.soc;
            }
            // Ascent and descent sum the rises and falls between neighbouring samples: heights
            // 100, 110 and 105 give an ascent of 10 and a descent of 5.
            if (previous != null) {
                ascent += Math.max(0, sample.height - previous.height);
                descent += Math.max(0, previous.height - sample.height);
            }
            previous = sample;
        }
        metrics.put(TripDetailView.DURATION, unitPrinter.printDuration(trip.getDurationInMillis()));
        metrics.put(TripDetailView.DISTANCE, unitPrinter.printLongDistance(trip.getDistanceInMeters()) + " " + unitPrinter.printLongDistanceUnit());
        // A zero duration gives an average of 0 instead of dividing by zero; 30000 m over 1.5 h
        // gives 20 km/h before printing in the user's unit.
        metrics.put(TripDetailView.AVG_SPEED, unitPrinter.printSpeed(hours > 0 ? trip.getDistanceInMeters() / 1000 / hours : 0) + " " + unitPrinter.printSpeedUnit());
        metrics.put(TripDetailView.MAX_SPEED, unitPrinter.printSpeed(maxSpeed) + " " + unitPrinter.printSpeedUnit());
        metrics.put(TripDetailView.TOT_ASCENT, unitPrinter.printShortDistance(ascent) + " " + unitPrinter.printShortDistanceUnit());
        metrics.put(TripDetailView.TOT_DESCENT, unitPrinter.printShortDistance(descent) + " " + unitPrinter.printShortDistanceUnit());
        // Averages only samples that have a cadence: 80, missing and 90 give 85, and no readings
        // give 0.
        metrics.put(TripDetailView.AVG_CADENCE, unitPrinter.printInteger(cadenceCount > 0 ? cadenceSum / cadenceCount : 0) + " " + unitPrinter.printCadenceUnit());
        // Consumption is the first charge minus the last; for example, 90 then 72 gives 18, and no
        // readings give 0.
        metrics.put(TripDetailView.BAT_CONSUMPTION, unitPrinter.printPercentage(firstSoc == null ? 0 : firstSoc - lastSoc) + " " + unitPrinter.printPercentageUnit());
        return metrics;
    }

    @Override
    public void onTripPointHighlighted(int sampleIndex) {
        // sampleIndex indexes the same list the graph arrays were built from, so the trip must
        // already be loaded.
        Trip.Sample sample = trip.getSamples().get(sampleIndex);
        // Sample time is in seconds and is multiplied by 1000L, so the milliseconds are computed
        // as a long and cannot overflow an int. A missing speed, torque or cadence is passed as
        // null while its unit is still given.
        getPresenter().highLightTripPoint(new LatLng(sample.latitude, sample.longitude),
                sample.soc, " " + unitPrinter.printPercentageUnit(), unitPrinter.printDuration(sample.time * 1000L),
                sample.speed == null ? null : unitPrinter.printSpeed(sample.speed), " " + unitPrinter.printSpeedUnit(),
                sample.torque == null ? null : unitPrinter.printTorque(sample.torque), " " + unitPrinter.printTorqueUnit(),
                sample.cadence == null ? null : unitPrinter.printInteger(sample.cadence), " " + unitPrinter.printCadenceUnit(),
                unitPrinter.printShortDistance(sample.height), " " + unitPrinter.printShortDistanceUnit());
    }

    @Override
    public void onMapReady() {
    }

    @Override
    public void onFavouriteClicked() {
        setFavourite(true);
    }

    @Override
    public void onUnfavouriteClicked() {
        setFavourite(false);
    }

    /**
     * PUT on the trip's favourite link marks it, DELETE unmarks it; the backend answers with the
     * changed trip.
     */
    private void setFavourite(boolean favourite) {
        // Does nothing until the trip is loaded, or when the trip has no favourite link.
        String link = trip == null ? null : trip.getLink("favourite");
        if (link == null) return;
        // The server's trip replaces the local one, and the button is redrawn only if the
        // presenter is still attached.
        Response.Listener<Trip> done = changed -> {
            trip = changed;
            if (getPresenter() != null) showFavourite();
        };
        if (favourite) {
            // The PUT is sent with no body.
            volleyHandler.getRequestQueue().add(new PutRequest<>(link, null, Trip.class, headerHelper.getHeaders(), done, this::onRequestFailed));
        } else {
            volleyHandler.getRequestQueue().add(new DeleteRequest<>(link, Trip.class, headerHelper.getHeaders(), done, this::onRequestFailed));
        }
    }

    @Override
    public void onShareClicked() {
        // Sharing needs a loaded trip; the text combines the distance with its unit, the duration
        // and the trip's self link.
        if (trip == null) return;
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_trip,
                        unitPrinter.printLongDistance(trip.getDistanceInMeters()) + " " + unitPrinter.printLongDistanceUnit(),
                        unitPrinter.printDuration(trip.getDurationInMillis()), trip.getLink(Link.REL_SELF)));
        startActivity(Intent.createChooser(share, getString(R.string.btn_share_trip)));
    }

    /**
     * Asks first; once confirmed, the trip is deleted through its delete link and the screen
     * closes.
     */
    @Override
    public void onDeleteTripClicked() {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.text_delete_trip_question)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_delete, (dialog, which) -> {
                    // The deleting state is shown before the request and hidden on both outcomes.
                    getPresenter().showDeletingTrip();
                    volleyHandler.getRequestQueue().add(new DeleteRequest<>(trip.getLink("delete"), null, headerHelper.getHeaders(),
                            response -> {
                                if (getPresenter() != null) getPresenter().hideDeletingTrip();
                                // On success the whole activity closes, since the trip no longer
                                // exists.
                                if (getActivity() != null) getActivity().finish();
                            },
                            (error, requestError) -> {
                                if (getPresenter() != null) getPresenter().hideDeletingTrip();
                                onRequestFailed(error, requestError);
                            }));
                })
                .show();
    }

    private void onRequestFailed(VolleyError error, RequestError requestError) {
        // The message shown comes from requestError itself.
        if (getPresenter() != null) getPresenter().notifyRequestFailed(requestError, requestError.getMessage());
    }
}
