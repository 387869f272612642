/*
 * Turns a typed search text into a list of nearby addresses through the Mapbox geocoding API.
 * geocode wraps the query in a GeoCodeTask, whose Observable runs autocomplete: a request limited
 * to a box around the given position and biased toward it. The returned features are mapped to
 * MyAddress objects and sorted nearest first. Nothing is sent until the Observable is subscribed,
 * and disposing the subscription cancels the HTTP call.
 */
package com.valberex.architecture.component.navigation.geocoder;

import android.content.Context;
import android.util.Pair;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.shared.LatLng;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EBean
public class ComoGeocoder implements GeoCoder {
    /**
     * Half-width of the search box built by getBoundingBox, in kilometres.
     */
    private static final long SEARCH_RADIUS_IN_KM = 500L;
    private static final double EARTH_RADIUS_IN_KM = 6371;
    /**
     * The same radius in metres (500 000), so it can be compared with Utils.calculateDistance
     * results.
     */
    private static final double MAX_ADDRESS_SEARCH_DISTANCE_METERS = SEARCH_RADIUS_IN_KM * 1000;
    @RootContext
    Context context;

    @Override
    public Observable<List<MyAddress>> geocode(CharSequence constraint, LatLng position) {
        // The Observable is cold: no request leaves until a subscriber attaches, so each
        // subscription sends its own query.
        return new GeoCodeTask(constraint, position).doInBackground();
    }

    private Observable<List<MyAddress>> searchAddresses(String constraint, LatLng position) {
        // Asks for at most 10 features. Each is converted to a MyAddress, then the list is sorted
        // by distance from position.
        return autocomplete(constraint, position, 10)
                .map(carmenFeatures -> toMyAddressList(carmenFeatures))
                .map(myAddresses -> sortAddressesByDistance(myAddresses, position));
    }

    private List<MyAddress> toMyAddressList(List<CarmenFeature> results) {
        List<MyAddress> addresses = new ArrayList<>();

        // A null or empty feature list gives an empty address list rather than null, so the sort
        // step always gets a list.
        if (results == null || results.size() == 0) {
            return addresses;
        } else {
            for (CarmenFeature result : results) {
                // The feature's place name becomes the address text and its center point becomes
                // the position.
                addresses.add(new MyAddress(result.placeName(), new LatLng(result.center().latitude(),
                        result.center().longitude())));
            }
        }

        return addresses;
    }

    private List<MyAddress> sortAddressesByDistance(List<MyAddress> addresses, LatLng position) {
        // Sorts in place, nearest first, recomputing both distances on each comparison. For
        // example, addresses 2 km and 40 km from position come out in that order whatever order
        // the API returned them in.
        Collections.sort(addresses, (a1, a2) -> Double.compare(
                Utils.calculateDistance(a1.getPosition().latitude, a1.getPosition().longitude,
                        position.latitude, position.longitude),
                Utils.calculateDistance(a2.getPosition().latitude, a2.getPosition().longitude,
                        position.latitude, position.longitude)));

        return addresses;
    }

    private boolean addressIsCloserThanThreshold(LatLng position, double latitude, double longitude) {
        // A null position passes every address, so the distance limit applies only when a position
        // is known.
        return position == null || Utils.calculateDistance(position.latitude, position.longitude, latitude, longitude) < MAX_ADDRESS_SEARCH_DISTANCE_METERS;
    }

    private Observable<List<CarmenFeature>> autocomplete(final String constraint, final LatLng position, final int resultCount) {
        return Observable.create(new ObservableOnSubscribe<List<CarmenFeature>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<CarmenFeature>> emitter) throws Exception {
                // Box corners come from the search radius around position; proximity then ranks
                // hits near that same point higher.
                final Pair<Point, Point> extent = getBoundingBox(position);

                MapboxGeocoding request = MapboxGeocoding.builder()
                        .accessToken(context.getString(R.string.mapboxToken))
                        .baseUrl(context.getString(R.string.mapbox_api_url))
                        .bbox(extent.first, extent.second)
                        .proximity(toPoint(position))
                        .limit(resultCount)
                        .autocomplete(true)
                        .query(constraint)
                        .build();

                // enqueueCall is asynchronous; the emitter is completed or failed from the
                // callback, not from subscribe.
                request.enqueueCall(new Callback<GeocodingResponse>() {
                    @Override
                    public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                        List<CarmenFeature> results;

                        // A null body is treated as zero results and ends in the "No address
                        // found" error below.
                        if (response.body() == null) {
                            results = new ArrayList<>();
                        } else {
                            results = response.body().features();
                        }

                        // Subscribers get one non-empty list followed by completion. An empty
                        // answer arrives as an error rather than as an empty list.
                        if (results.size() > 0) {
                            emitter.onNext(results);
                            emitter.onComplete();
                        } else {
                            Utils.logd("onResponse: No result found");
                            // tryOnError delivers the error only if the subscriber is still there;
                            // it does not raise one after disposal.
                            emitter.tryOnError(new Throwable("No address found"));
                        }
                    }

                    @Override
                    public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
                        throwable.printStackTrace();
                        // Network or parsing failures go to the subscriber's error path unchanged.
                        emitter.tryOnError(throwable);
                    }
                });
                // A disposed subscriber cancels the request; its failure then goes nowhere.
                emitter.setCancellable(request::cancelCall);
            }
        });
    }

    private Point toPoint(LatLng position) {
        // Mapbox points take longitude first, the reverse of LatLng's field order.
        return Point.fromLngLat(position.longitude, position.latitude);
    }

    /**
     * Example: 500 / 6371 ≈ 0.0785 rad ≈ 4.50° of latitude each way. The longitude half-span is
     * divided by cos(latitude), so at 60° it becomes ≈ 9.0°. Near the poles the cosine approaches
     * zero and the longitude span grows without bound, so the corners are clamped to ±90° and
     * ±180°.
     */
    private Pair<Point, Point> getBoundingBox(LatLng position) {
        double distanceInRadians = SEARCH_RADIUS_IN_KM / EARTH_RADIUS_IN_KM;
        double minLat = Math.max(-90, position.latitude - Math.toDegrees(distanceInRadians));
        // Dividing by cos(latitude) widens the longitude span, because meridians converge toward
        // the poles.
        double minLon = Math.max(-180, position.longitude - Math.toDegrees(distanceInRadians / Math.cos(Math.toRadians(position.latitude))));
        double maxLat = Math.min(90, position.latitude + Math.toDegrees(distanceInRadians));
        double maxLon = Math.min(180, position.longitude + Math.toDegrees(distanceInRadians / Math.cos(Math.toRadians(position.latitude))));

        return new Pair<>(Point.fromLngLat(minLon, minLat), Point.fromLngLat(maxLon, maxLat));
    }

    private class GeoCodeTask {
        private final CharSequence constraint;
        private final LatLng latLng;

        GeoCodeTask(CharSequence constraint, LatLng latLng) {
            this.constraint = constraint;
            this.latLng = latLng;
        }

        protected Observable<List<MyAddress>> doInBackground() {
            // The CharSequence is turned into a String only here, when the search Observable is
            // built.
            return searchAddresses(constraint.toString(), latLng);
        }
    }
}
