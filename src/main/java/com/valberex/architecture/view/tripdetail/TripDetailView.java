/*
 * Shows one trip's details. The presenter calls showTripDetails to fill two columns of metric
 * tiles, whose order comes from the config_trip_view_left and config_trip_view_right arrays. It
 * calls showTripGraphView, showTripRoute and highLightTripPoint to drive a graph and a Mapbox map.
 * The map arrives asynchronously through onSurfaceCreated, which pushes the MapView into the
 * mapView subject; route and callout work subscribes to that subject, so calls made before the map
 * exists run once it does. Button, menu and graph-point events go to the TripDetailViewListener,
 * and every subscription is collected in one CompositeDisposable that is disposed when the view is
 * detached.
 */
package com.valberex.architecture.view.tripdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.events.trip.fragment.TripDetailViewListener;
import com.valberex.architecture.component.events.trip.fragment.TripDetailViewPresenter;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.MapViewWidget;
import com.valberex.architecture.widget.TripGraphView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The constructor needs a listener, so the standard inflation constructors are absent; instances
 * come from TripDetailView_.build, which also inflates and binds the layout.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_trip_details)
public class TripDetailView extends BaseView implements TripDetailViewPresenter, Toolbar.OnMenuItemClickListener, MapViewWidget.SurfaceCreatedListener {
    /**
     * Taken from the constructor's context and used only by the favourite and unfavourite click
     * handlers to log like and unlike events.
     */
    private final FirebaseAnalytics firebase;

    /**
     * Metric keys. They are the keys of the map given to showTripDetails and the entries expected
     * in the config_trip_view arrays. Each one needs a case in getTripDetailParams, and any other
     * entry throws there.
     */
    public static final String DURATION = "DURATION";
    public static final String DISTANCE = "DISTANCE";
    public static final String AVG_SPEED = "AVG_SPEED";
    public static final String MAX_SPEED = "MAX_SPEED";
    public static final String TOT_ASCENT = "TOT_ASCENT";
    public static final String TOT_DESCENT = "TOT_DESCENT";
    public static final String MAX_ALTITUDE = "MAX_ALTITUDE";
    public static final String MIN_ALTITUDE = "MIN_ALTITUDE";
    public static final String CO2_SAVED = "CO2_SAVED";
    public static final String CAL_BURNED = "CAL_BURNED";
    public static final String BAT_CONSUMPTION = "BAT_CONSUMPTION";
    public static final String AVG_TORQUE = "AVG_TORQUE";
    public static final String AVG_CADENCE = "AVG_CADENCE";
    public static final String TRIP_ECONOMY = "TRIP_ECONOMY";


    /**
     * The same tag is passed to show and hide so that hideDeletingTrip closes exactly the dialog
     * that showDeletingTrip opened; the class-name prefix keeps it apart from other tags.
     */
    private static final String PROGRESS_DIALOG_TAG_DELETING_TRIP = TripDetailView.class.getName() + ".PROGRESS_DIALOG_TAG_DELETING_TRIP";
    /**
     * Disposed once, in onDetachedFromWindow. In RxJava a disposed CompositeDisposable disposes
     * anything added to it afterwards at once, so map work requested after detach never runs.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the latest MapView and replays it to new subscribers. Route and highlight requests
     * made before onSurfaceCreated wait for the map instead of being lost. Every subscription but
     * a highlight's stays open and runs again if another MapView is emitted.
     */
    BehaviorSubject<MapView> mapView = BehaviorSubject.create();

    @ViewById
    Toolbar toolbar;

    @ViewById
    LinearLayout llHolderLeft;

    @ViewById
    LinearLayout llHolderRight;

    @ViewById
    ViewFlipper vfContent;


    @ViewById
    TripGraphView tripGraphView;

    @ViewById
    MapViewWidget mapViewWidget;

    @ViewById
    View bFavorite, bUnfavorite;

    @ViewById
    View share_trip;

    @ViewById
    SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * Created in setupMenuItems during afterViews, so hideDeleteButton and showDeleteButton may
     * only be called after the views are bound.
     */
    private MenuItem deleteMenuItem;
    private final TripDetailViewListener listener;
    /**
     * The route layer reads from the source with this id, so initSource must add the source before
     * initLayers adds the layer.
     */
    private static final String ROUTE_SOURCE_ID = "route-source-id";
    private static final String ROUTE_LAYER_ID = "route-layer-id";
    /**
     * Name under which initLayers registers the pin bitmap; the symbol layer's iconImage refers to
     * the bitmap by this name.
     */
    private static final String RED_PIN_ICON_ID = "red-pin-icon-id";
    private static final String ICON_SOURCE_ID = "icon-source-id";
    private static final String ICON_LAYER_ID = "icon-layer-id";
    /**
     * Created on the first callout and reused afterwards. markerView holds the one callout
     * currently on the map, and it is removed before the next one is added.
     */
    private MarkerViewManager markerViewManager;
    private MarkerView markerView;
    /**
     * Callout size in pixels, read while the fields are initialised. addAnnotation uses it to move
     * the callout so that its bottom centre sits on the highlighted point.
     */
    int calloutWidth =
            this.getContext().getResources().getDimensionPixelSize(R.dimen.trip_detail_callout_width);
    int calloutHeight =
            this.getContext().getResources().getDimensionPixelSize(R.dimen.trip_detail_callout_height);

    /**
     * All user actions are forwarded to this listener, which decides what changes and calls back
     * into the presenter methods of this view.
     */
    public TripDetailView(Context context, TripDetailViewListener listener) {
        super(context);
        this.listener = listener;
        firebase = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Runs from TripDetailView_.onViewChanged after every view field is bound, which is why the
     * toolbar, menu and map widget can be used here. Registering as the surface listener is what
     * later delivers the MapView to onSurfaceCreated.
     */
    @Override
    protected void afterViews() {
        super.afterViews();
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);
        setupMenuItems();
        mapViewWidget.setSurfaceCreatedListener(this);

        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only a change to EXPANDED is logged; collapsing or dragging the summary panel
                // logs nothing.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Utils.logEventOnce(FirebaseConstants.EVENT_SUMMARY_OPEN, null);
                }
            }
        });


    }


    /**
     * Forward lifecycle to the map widget so the map pauses and resumes with the screen.
     */
    @Override
    public void onPause() {
        mapViewWidget.onPause();
    }

    @Override
    public void onResume() {
        mapViewWidget.onResume();
    }


    @Override
    public void notifyRequestFailed(RequestError requestError, String message) {
        showRequestErrorToast(requestError, message);
    }


    /**
     * The favourite and unfavourite buttons act as one toggle, and exactly one is visible after
     * either call. INVISIBLE rather than GONE keeps the hidden button's space, so the layout does
     * not shift when the state flips.
     */
    @Override
    public void showFavouriteButton() {
        bUnfavorite.setVisibility(INVISIBLE);
        bFavorite.setVisibility(VISIBLE);
    }

    @Override
    public void showUnfavouriteButton() {
        bUnfavorite.setVisibility(VISIBLE);
        bFavorite.setVisibility(INVISIBLE);
    }

    @Override
    public void hideDeleteButton() {
        deleteMenuItem.setVisible(false);
    }

    @Override
    public void showDeleteButton() {
        deleteMenuItem.setVisible(true);
    }


    /**
     * Child 1 of the flipper is the loading state; showTripDetails switches back to child 0 once
     * the metrics are drawn.
     */
    @Override
    public void showLoading() {
        vfContent.setDisplayedChild(1);
    }


    /**
     * Rebuilds both columns from scratch; clearing them first keeps a second call from stacking
     * duplicate tiles. For example, a left array of DURATION and DISTANCE gives a left column with
     * those two tiles in that order. A key absent from tripMetrics still gets a tile, with a null
     * value.
     */
    @Override
    public void showTripDetails(HashMap<String, String> tripMetrics) {
        llHolderLeft.removeAllViews();
        llHolderRight.removeAllViews();
        String[] tripMetricsLeft = getActivity().getResources().getStringArray(R.array.config_trip_view_left);
        String[] tripMetricsRight = getActivity().getResources().getStringArray(R.array.config_trip_view_right);
        for (String metric : tripMetricsLeft) {
            addDetail(llHolderLeft, metric, tripMetrics);
        }
        for (String metric : tripMetricsRight) {
            addDetail(llHolderRight, metric, tripMetrics);
        }
        vfContent.setDisplayedChild(0);

    }


    /**
     * Turns one metric key into a tile built by TripDetailViewMetric_.build and appends it to the
     * column.
     */
    private void addDetail(LinearLayout viewGroup, String metricName, HashMap<String, String> tripMetrics) {
        TripDetailParams params = getTripDetailParams(metricName, tripMetrics);
        viewGroup.addView(TripDetailViewMetric_.build(getContext(), params.rIcon, params.rText, params.value));
    }


    /**
     * Maps a key to its icon and label resources. The value is looked up first and is null when
     * the map lacks the key.
     */
    private TripDetailParams getTripDetailParams(String metricName, HashMap<String, String> tripMetrics) {
        String metricValue = tripMetrics.get(metricName);
        switch (metricName) {

            case DURATION:
                return new TripDetailParams(R.drawable.ic_time, R.string.text_duration, metricValue);
            case DISTANCE:
                return new TripDetailParams(R.drawable.ic_distance, R.string.text_distance, metricValue);

            case AVG_SPEED:
                return new TripDetailParams(R.drawable.ic_avg_speed, R.string.text_avg_speed, metricValue);
            case MAX_SPEED:
                return new TripDetailParams(R.drawable.ic_max_speed, R.string.text_max_speed, metricValue);
            case TOT_ASCENT:
                return new TripDetailParams(R.drawable.ic_ascent, R.string.text_total_ascent, metricValue);
            case TOT_DESCENT:
                return new TripDetailParams(R.drawable.ic_descent, R.string.text_total_descent, metricValue);
            case MAX_ALTITUDE:
                return new TripDetailParams(R.drawable.ic_max_altitude, R.string.text_max_altitude, metricValue);
            case MIN_ALTITUDE:
                return new TripDetailParams(R.drawable.ic_min_altitude, R.string.text_min_altitude, metricValue);
            case AVG_TORQUE:
                return new TripDetailParams(R.drawable.ic_icons_torque_avg, R.string.avg_torque, metricValue);
            case BAT_CONSUMPTION:
                return new TripDetailParams(R.drawable.ic_icons_batt_conspm, R.string.bat_consumption, metricValue);
            case CAL_BURNED:
                return new TripDetailParams(R.drawable.ic_icons_calories_burnt, R.string.cal_burned, metricValue);
            case AVG_CADENCE:
                return new TripDetailParams(R.drawable.ic_icons_cadence_avg, R.string.avg_cadence, metricValue);
            case TRIP_ECONOMY:
                return new TripDetailParams(R.drawable.ic_icons_trip_economy, R.string.trip_economy, metricValue);
            case CO2_SAVED:
                return new TripDetailParams(R.drawable.ic_icons_co2_saved, R.string.co2_saved, metricValue);

            default:
                // A config array naming an unknown metric makes showTripDetails throw, so new
                // array entries need a matching case above.
                throw new RuntimeException("Trip detail not recognised : " + metricName);
        }
    }

    @Override
    public void showDeletingTrip() {
        showProgressDialog(R.string.text_deleting_trip, PROGRESS_DIALOG_TAG_DELETING_TRIP);
    }

    @Override
    public void hideDeletingTrip() {
        hideProgressDialog(PROGRESS_DIALOG_TAG_DELETING_TRIP);
    }


    /**
     * The share button is shown and hidden together with the graph. The listener method reference
     * reports the point chosen on the graph back to the presenter.
     */
    @Override
    public void showTripGraphView(int[] sampleTimeSecs,
                                  String distanceUnit,
                                  Double[] distances,
                                  Integer[] cadenceInRPMS,
                                  Double[] speeds,
                                  Double[] heights,
                                  List<LatLng> epoints) {
        tripGraphView.setVisibility(View.VISIBLE);
        tripGraphView.setRouteData(sampleTimeSecs, distances, cadenceInRPMS, speeds, heights, epoints, distanceUnit, false);
        tripGraphView.setListener(listener::onTripPointHighlighted);
        share_trip.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTripGraphView() {
        tripGraphView.setVisibility(View.GONE);
        share_trip.setVisibility(View.GONE);
    }

    /**
     * Every MapView the subject emits, including one replayed to this new subscriber, reloads the
     * streets style and redraws. Source, layers, route and zoom are added only inside the
     * style-loaded callback, because a style takes sources and layers only once it has loaded.
     * observeOn moves the work to the main thread before the MapView is touched.
     */
    @MainThread
    @Override
    public void showTripRoute(String polyLine) {
        disposables.add(
                mapView.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mapView -> {
                            mapView.getMapAsync(mapBoxMap -> {
                                mapBoxMap.setStyle("mapbox://styles/mapbox/streets-v11", style -> {
                                    initSource(style);
                                    initLayers(style);
                                    showRoute(mapBoxMap, style, polyLine);
                                    mapViewWidget.zoomToPolyline(polyLine);
                                });

                            });

                        }));


    }

    /**
     * take(1) uses the map current at the time of the call and then ends, so a highlight is not
     * repeated if a later MapView is emitted. getStyle waits until a style is loaded before the
     * callout is placed.
     */
    @Override
    public void highLightTripPoint(LatLng latLng, Integer soc, String socUnit, String label,
                                   String speed, String speedUnit,
                                   String torque, String torqueUnit,
                                   String cadence, String cadenceUnit,
                                   String height, String heightUnit) {
        disposables.add(
                mapView.take(1).subscribe(mapView -> {
                    mapView.getMapAsync(mapBoxMap -> {
                        mapBoxMap.getStyle(style -> {
                            addAnnotation(mapBoxMap, latLng, soc, socUnit, speed, speedUnit,
                                    torque, torqueUnit, cadence, cadenceUnit, height, heightUnit);
                        });
                    });
                }));
    }

    @Override
    public void hideTripRoute() {

    }

    /**
     * Only the delete item is handled and reported as consumed; returning false for any other item
     * lets the toolbar process it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item == deleteMenuItem) {
            listener.onDeleteTripClicked();
            return true;
        }

        return false;
    }


    /**
     * Disposing here ends every map subscription, including those nested inside showRoute and
     * addAnnotation, so none of them outlives the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.dispose();
    }


    /**
     * The MapView is pushed into the subject first, so pending and new subscribers get it.
     * Rotation is then disabled on that map. The listener is told last, so any route or highlight
     * it requests in response finds the map already in the subject.
     */
    @Override
    public void onSurfaceCreated(MapView v) {
        mapView.onNext(v);
        mapView.getValue().getMapAsync(mapBoxMap -> {
            mapBoxMap.getUiSettings().setRotateGesturesEnabled(false);
        });
        TypedValue mapStyle = new TypedValue();
        this.getContext().getTheme().resolveAttribute(R.attr.mapStyle, mapStyle, true);
        listener.onMapReady();
    }


    /**
     * The click methods are wired to their buttons in TripDetailView_.onViewChanged. Each informs
     * the listener first and then logs its analytics event.
     */
    @Click
    void bFavoriteClicked() {
        listener.onFavouriteClicked();
        firebase.logEvent(FirebaseConstants.EVENT_LIKE_TRIP, null);
    }

    @Click
    void bUnfavoriteClicked() {
        listener.onUnfavouriteClicked();
        firebase.logEvent(FirebaseConstants.EVENT_UNLIKE_TRIP, null);
    }

    @Click
    void share_tripClicked() {
        Utils.logd("Share trip clicked");
        listener.onShareClicked();
    }


    /**
     * Starts the route source with an empty FeatureCollection, so the line layer has a valid
     * source to read from.
     */
    private void initSource(@NonNull Style loadedMapStyle) {
        loadedMapStyle.addSource(new GeoJsonSource(ROUTE_SOURCE_ID, FeatureCollection.fromFeatures(new Feature[]{})));
    }


    /**
     * Draws the route layer as a rounded 5-pixel teal line. The pin bitmap is registered under
     * RED_PIN_ICON_ID before the symbol layer names it, and the icon offset of -9 shifts the icon
     * upward.
     */
    private void initLayers(@NonNull Style loadedMapStyle) {
        LineLayer routeLayer = new LineLayer(ROUTE_LAYER_ID, ROUTE_SOURCE_ID);

        // Add the LineLayer to the map. This layer will display the directions route.
        routeLayer.setProperties(
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineColor(Color.parseColor("#009688"))
        );
        loadedMapStyle.addLayer(routeLayer);


        loadedMapStyle.addImage(RED_PIN_ICON_ID, BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_vehicle_id)));
        loadedMapStyle.addLayer(new SymbolLayer(ICON_LAYER_ID, ICON_SOURCE_ID).withProperties(
                PropertyFactory.iconImage(RED_PIN_ICON_ID),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconOffset(new Float[]{0f, -9f})));
    }


    /**
     * Draws the decoded polyline and pins its last point. A polyline that decodes to no points
     * gets no pin.
     */
    private void showRoute(MapboxMap mapboxMap, Style style, String polyLine) {
        // The inner subscription to mapView gets the current MapView at once because the subject
        // replays it. mapboxMap and style come from the caller's loaded style. For example, a
        // polyline that decodes to three points draws a two-segment blue line and pins
        // epoints.get(2).
        disposables.add(
                mapView.subscribe(mapView -> {
                    LineManager lineManager = new LineManager(mapView, mapboxMap, style);
                    List<LatLng> epoints = PolyUtil.decode(polyLine);
                    lineManager.create(new LineOptions()
                            .withLatLngs(Utils.convertToMapBox(epoints))
                            .withLineColor(ColorUtils.colorToRgbaString(Color.BLUE))
                            .withLineWidth(5f));
                    if (!epoints.isEmpty()) {
                        mapViewWidget.showDestinationPin(epoints.get(epoints.size() - 1));
                    }
                }));


    }


    /**
     * Keeps at most one callout on the map: the old marker is removed before the new one is added.
     * The position listener shifts the view left by half its width and up by its full height. For
     * example, with a 200x120 px callout and a projected point of (500, 400), the callout's
     * top-left lands at (400, 280), so its bottom centre touches the point.
     */
    private synchronized void addAnnotation(MapboxMap map, LatLng point, Integer soc, String socUnit,
                                            String speed, String speedUnit,
                                            String torque, String torqueUnit,
                                            String cadence, String cadenceUnit,
                                            String height, String heightUnit) {


        disposables.add(
                mapView.subscribe(mapView -> {
                    if (markerViewManager == null) {
                        markerViewManager = new MarkerViewManager(mapView, map);
                    }

                    if (markerView != null) {
                        markerViewManager.removeMarker(markerView);
                    }

                    // Rows follow the order of R.array.callout_metrics; an entry outside SOC,
                    // SPEED, TORQUE, CADENCE and HEIGHT makes getMetricView throw.
                    String[] callOutMetrics = getContext().getResources().getStringArray(R.array.callout_metrics);


                    View customView = getCalloutView(callOutMetrics,
                            torque, torqueUnit,
                            cadence, cadenceUnit,
                            soc, socUnit,
                            speed, speedUnit,
                            height, heightUnit
                    );
                    markerView =
                            new MarkerView(Utils.convertToMapBox(point), customView);


                    markerView.setOnPositionUpdateListener(previous -> {
                        PointF newPoint = new PointF();
                        newPoint.x = previous.x - (calloutWidth / 2.0f);
                        newPoint.y = previous.y - calloutHeight;
                        return newPoint;
                    });

                    markerViewManager.addMarker(markerView);
                }));


    }

    /**
     * One row per entry of R.array.callout_metrics, in that order. A null soc prints as "null",
     * like the other values.
     */
    private View getCalloutView(String[] metrics,
                                String torque, String torqueUnit,
                                String cadence, String cadenceUnit,
                                Integer soc, String socUnit,
                                String speed, String speedUnit,
                                String height, String heightUnit) {
        // Inflated without a parent because the MarkerView created in addAnnotation takes this
        // view and places it on the map.
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_map_detail_callout, null);
        LinearLayout ll = view.findViewById(R.id.callout_data_list);

        for (String metric : metrics) {
            ll.addView(getMetricView(metric, torque, torqueUnit, cadence, cadenceUnit, String.valueOf(soc), socUnit, speed, speedUnit, height, heightUnit));
        }

        return view;
    }

    /**
     * Builds one row as a TextView in the bold face of the configured font, loaded from assets at
     * fonts/<font_family>-Bold.ttf on every call. Title, value and unit are joined with no
     * separator, so a title "Speed: ", value "23" and unit "km/h" read "Speed: 23km/h".
     */
    private View getMetricView(String metricName,
                               String torque, String torqueUnit,
                               String cadence, String cadenceUnit,
                               String soc, String socUnit,
                               String speed, String speedUnit,
                               String height, String heightUnit) {

        String fontFamily = getContext().getString(R.string.font_family);
        String fontBoldPath = String.format("fonts/%s-Bold.ttf", fontFamily);

        Typeface face = Typeface.createFromAsset(getContext().getAssets(),
                fontBoldPath);

        TextView tv = new TextView(getContext());

        int title;
        String value;
        String unit;

        switch (metricName) {
            case "SOC":
                title = R.string.soc_callout;
                value = soc;
                unit = socUnit;
                break;
            case "SPEED":
                title = R.string.speed_callout;
                value = speed;
                unit = speedUnit;
                break;
            case "TORQUE":
                title = R.string.torque_callout;
                value = torque;
                unit = torqueUnit;
                break;
            case "CADENCE":
                title = R.string.cadence_callout;
                value = cadence;
                unit = cadenceUnit;
                break;
            case "HEIGHT":
                title = R.string.height_callout;
                value = height;
                unit = heightUnit;
                break;
            default:
                // Reached for any name without a case, which ends the callout build for the whole
                // highlight.
                throw new RuntimeException("Callout Metric not Supported");
        }

        tv.setTypeface(face);
        tv.setText(String.format(Locale.getDefault(), "%s%s%s", getContext().getResources().getString(title), value, unit));

        return tv;
    }


    /**
     * The delete item gets Menu.NONE ids, so onMenuItemClick recognises it by reference. The
     * delete item and both favourite buttons start hidden until the presenter calls the matching
     * show methods.
     */
    private void setupMenuItems() {
        deleteMenuItem = toolbar.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.btn_delete);
        deleteMenuItem.setVisible(false);
        bFavorite.setVisibility(INVISIBLE);
        bUnfavorite.setVisibility(INVISIBLE);
        toolbar.setOnMenuItemClickListener(this);
    }


    private View disable(TripDetailViewMetric metric, boolean ifEnabled) {
        if (!ifEnabled) {
            metric.ivIcon.setAlpha(0.5f);
            metric.tvTitle.setTextColor(Color.GRAY);
            metric.tvValue.setTextColor(Color.GRAY);
        }
        return metric;
    }


}
