/*
 * Computes routes between two points with Mapbox directions and adds sampled elevations to each
 * route before handing them to the base RouteCalculator. startRouteCalculation requests the route
 * plus alternatives and arms a 20-second timeout on the handler, which either callback cancels. A
 * successful response is split per route. getHeightsAndPoints samples up to 100 positions along
 * the geometry and fetches their heights with a Volley GET, and createPoints pairs positions with
 * heights. The resulting RouteDetails are collected into one list on the main thread. Failures at
 * each stage end in notifyCalculationFailed.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.google.gson.reflect.TypeToken;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EBean
public class MapboxRouteCalculator extends RouteCalculator {

    /**
     * Covers only the directions request; the response callbacks cancel it before the elevations
     * are fetched.
     */
    private static final long CALCULATION_TIMEOUT = TimeUnit.SECONDS.toMillis(20);

    /**
     * A float, so the division in getSamplePositionsForElevationsCalc keeps its fraction: 250
     * points give a step of 2.5, not 2.
     */
    private static final float MAX_LAT_LONG_SAMPLES = 100;

    /**
     * Created in afterInject, so startRouteCalculation relies on injection having run. Handler()
     * attaches to the looper of the thread that calls afterInject.
     */
    private Handler handler;

    @Bean
    ApiKeyModel apiKeyModel;

    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    /**
     * Posted once the request is sent; if neither callback fires within CALCULATION_TIMEOUT, the
     * calculation is reported as failed.
     */
    private final Runnable timeoutCalculationRunnable = () -> {
        Utils.loge("onFailure getting route timeout");
        this.notifyCalculationFailed();
    };
    /**
     * Subscription to the elevation pipeline started in onRouteCalculationCompleted; each new
     * response replaces it.
     */
    private Disposable disposiable;

    @AfterInject
    void afterInject() {
        handler = new Handler();
    }

    @Override
    public void startRouteCalculation(Context context, final LatLng start, LatLng end, String routingMode) {
        super.startRouteCalculation(context, start, end, routingMode);
        // alternatives(true) can return several routes, and each one gets its elevations
        // separately in onRouteCalculationCompleted.
        NavigationRoute.builder(context)
                .accessToken(Mapbox.getAccessToken())
                .baseUrl(context.getString(R.string.mapbox_api_url))
                .profile(getProfile(context))
                .exclude(getExclusions(context))
                .origin(latLngToPoint(start))
                .destination(latLngToPoint(end))
                .alternatives(true)
                .build()
                .getRoute(new Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        Utils.logd(" routeCalc Complete" + response.body());
                        // A response without a body is reported as failed inside
                        // onRouteCalculationCompleted.
                        onRouteCalculationCompleted(response, start);

                        // Cancels the pending timeout; passing null clears every callback and
                        // message on this handler.
                        handler.removeCallbacksAndMessages(null);
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
                        Utils.logd(" routeCalc Failure");
                        MapboxRouteCalculator.this.notifyCalculationFailed();
                        handler.removeCallbacksAndMessages(null);
                    }
                });

        handler.postDelayed(timeoutCalculationRunnable, CALCULATION_TIMEOUT);
    }

    @Nullable
    private String getExclusions(Context context) {
        String exclude = context.getResources().getString(R.string.config_route_exclude);
        // An empty resource value becomes null rather than an empty string.
        return exclude.isEmpty() ? null : exclude;
    }

    private String getProfile(Context context) {
        return context.getResources().getString(R.string.config_route_profile);
    }

    private Point latLngToPoint(LatLng latLng) {
        // GeoJSON puts longitude first: LatLng(52.5, 13.4) becomes Point(13.4, 52.5).
        return Point.fromLngLat(latLng.longitude, latLng.latitude);
    }

    private void onRouteCalculationCompleted(Response<DirectionsResponse> response, LatLng positionForCalculation) {
        if (response.body() != null) {
            List<DirectionsRoute> list = response.body().routes();

            // Pipeline: the route list, then one item per route, then an elevation fetch per
            // route, then one RouteDetails per result, then a single list delivered on the main
            // thread.
            disposiable = Observable.fromArray(list)
                    .doOnNext(i -> Utils.logd("KLTest 1001"))
                    .flatMapIterable(directionsRoutes -> directionsRoutes)
                    .doOnNext(i -> Utils.logd("KLTest 1002"))
                    .flatMap(new Function<DirectionsRoute, ObservableSource<RouteDetailsResponse>>() {
                        @Override
                        public ObservableSource<RouteDetailsResponse> apply(DirectionsRoute route) throws Exception {
                            return getHeightsAndPoints(route);
                        }
                    })
                    .timeout(15, TimeUnit.SECONDS)
                    .doOnNext(i -> Utils.logd("KLTest 1003"))
                    .map(detailsResponse -> new RouteDetails(
                            positionForCalculation,
                            detailsResponse.route.hashCode(),
                            detailsResponse.route,
                            createPoints(detailsResponse.points, detailsResponse.heights),
                            distanceOrZero(detailsResponse.route.distance())
                    ))
                    .doOnNext(i -> Utils.logd("KLTest 1004"))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(routeDetails -> {
                        Utils.logd("route composition completed");
                        // Routes are added before completion is announced, so anything reacting to
                        // completion already sees them.
                        this.addRoutes(routeDetails);
                        this.notifyCalculationComplete();
                    }, error -> {
                        Utils.loge("route composition error " + error);
                        error.printStackTrace();
                        this.notifyCalculationFailed();
                    });

        } else {
            this.notifyCalculationFailed();
        }
    }


    public Observable<RouteDetailsResponse> getHeightsAndPoints(final DirectionsRoute route) {
        return Observable.create(new ObservableOnSubscribe<RouteDetailsResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<RouteDetailsResponse> emitter) throws Exception {
                Utils.logd("KLTest 2001");
                // Completing without onNext leaves this route out of the final list. If every
                // route is already known, the list is empty but still reported as complete.
                if (isRouteWithIdAdded(route.hashCode())) {
                    // Complete immediately, data for this route already exists.
                    emitter.onComplete();
                    return;
                }
                Utils.logd("KLTest 2002");
                // Sampling caps the polyline sent to the elevation service at 100 points.
                final List<LatLng> points = getSamplePositionsForElevationsCalc(Utils.geoToPoly(route.geometry()));
                final String polyline = PolyUtil.encode(points);

                Utils.logd("KLTest 2003");
                // The URL carries the URI-escaped encoded polyline and the API key, and the body
                // is parsed as a list of heights.
                volleyHandler.getRequestQueue().add(
                        new GetRequest<ArrayList<Double>>(
                                context.getString(R.string.elevation_url)
                                        + "?polyline=" + android.net.Uri.encode(polyline)
                                        + "&apiKey=" + apiKeyModel.getData(),
                                new TypeToken<ArrayList<Double>>() {
                                },
                                headerHelper.getHeaders(),
                                response -> {
                                    Utils.logd("KLTest 2004");
                                    // The sampled points travel with the heights so createPoints
                                    // can pair them by index.
                                    emitter.onNext(new RouteDetailsResponse(route, points, response));
                                    Utils.logd("KLTest 2005");
                                    emitter.onComplete();
                                    Utils.logd("KLTest 2006");
                                },
                                (volleyError, requestError) -> {
                                    Utils.logd("KLTest 2010");
                                    // The error is passed on only while the subscriber is still
                                    // attached; after disposal, for example after the timeout, it
                                    // is skipped.
                                    if (!emitter.isDisposed()) {
                                        Utils.logd("KLTest 2011");
                                        emitter.onError(volleyError);
                                        Utils.logd("KLTest 2011");
                                    }
                                    Utils.logd("KLTest 2012");
                                }));
            }
        });
    }

    private List<RouteDetails.RouteDetailPoint> createPoints(List<LatLng> positions, ArrayList<Double> heights) {
        // Pairs positions and heights by index and stops at the shorter list: 100 points with 98
        // heights give 98 entries. Heights are rounded, so 12.5 becomes 13.
        int size = Math.min(positions.size(), heights.size());
        List<RouteDetails.RouteDetailPoint> points = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            points.add(new RouteDetails.RouteDetailPoint(positions.get(i), (int) Math.round(heights.get(i))));
        }
        return points;
    }

    final List<LatLng> getSamplePositionsForElevationsCalc(String geometry) {
        List<LatLng> routePoints = PolyUtil.decode(geometry);
        List<LatLng> sampledPoints = new ArrayList<>();

        // An empty polyline gives an empty sample list.
        if (routePoints.size() < 1) {
            return sampledPoints;
        }

        float sampleEveryN = 1;
        if (routePoints.size() < MAX_LAT_LONG_SAMPLES) {
            sampleEveryN = 1;
        } else {
            // The step grows with route length so samples spread over the whole route. For
            // example, 250 points give 2.5, taking indices 0, 2, 5, 7, 10 and so on, 100 samples
            // in all.
            sampleEveryN = routePoints.size() / MAX_LAT_LONG_SAMPLES;
        }

        // Reached only with more than 10,000 points; the step is then capped at 100.
        if (sampleEveryN > MAX_LAT_LONG_SAMPLES) {
            Utils.loge("Error, sampleEveryN too large");
            sampleEveryN = MAX_LAT_LONG_SAMPLES;
        }

        float index = 0;
        // Stops at the end of the route or at 100 samples, whichever comes first. The float index
        // is truncated when used.
        while (index < routePoints.size() && sampledPoints.size() < MAX_LAT_LONG_SAMPLES) {
            sampledPoints.add(routePoints.get((int) index));
            index += sampleEveryN;
        }

        return sampledPoints;
    }

    /**
     * Carries a route through the pipeline together with its sampled positions and the heights
     * returned for them, in matching order.
     */
    private class RouteDetailsResponse {

        final DirectionsRoute route;
        final List<LatLng> points;
        final ArrayList<Double> heights;

        public RouteDetailsResponse(DirectionsRoute route, List<LatLng> points, ArrayList<Double> heights) {
            this.route = route;
            this.points = points;
            this.heights = heights;
        }
    }
}
