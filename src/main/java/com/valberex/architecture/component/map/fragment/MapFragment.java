/*
 * Connects two data sources to the presenter. The location model pushes each new position to the
 * map. The vehicle cloud data and the user's vehicle together decide whether the vehicle marker
 * shows. Route highlights arrive through the ROUTE_HIGHLIGHTED topic, which is subscribed only
 * between onResume and onPause, and they use the route list the host last passed to setRoutes. Map
 * events come in through MapViewListener. The follow flag is written to FollowLocationModel and
 * mirrored to the presenter. The 3D flag lives only in this fragment.
 */
package com.valberex.architecture.component.map.fragment;

import androidx.appcompat.app.AppCompatDelegate;

import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.map.model.FollowLocationModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.domain.Link;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.shared.topic.TopicHandler;
import com.valberex.architecture.component.user.repository.domain.VehicleCloudData;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Drives the map: shows the device's position and follows it until the user moves the map, opens
 * the route panel on a long press, draws the offered routes with the highlighted one on top, and
 * switches 2D/3D and the day/night style. The vehicle's last known position shows as a callout.
 */
@EFragment
public class MapFragment extends BaseControllerFragment<MapFragmentListener, MapViewPresenter> implements MapViewListener {

    @Bean
    LocationModel locationModel;
    @Bean
    FollowLocationModel followLocationModel;
    @Bean
    NavigationStateModel navigationStateModel;
    @Bean
    VehicleCloudDataModel vehicleCloudDataModel;
    @Bean
    UserVehicleModel userVehicleModel;

    /**
     * Starts empty, so a highlight that arrives before setRoutes passes an empty list. setRoutes
     * stores the caller's list itself, without copying.
     */
    private List<RouteDetails> routes = new ArrayList<>();
    /**
     * False means 2D. It starts false and flips on every 3D click.
     */
    private boolean mapStyle3D;

    private final ObservableListener locationBinder = () -> {
        // Skips the call while the model has no data, for example before any fix, so the presenter
        // is never handed a missing location.
        if (locationModel.isDataAvailable()) {
            getPresenter().showUsersLocation(locationModel.getData());
        }
    };

    /**
     * The vehicle's last known position, from the backend's cloud data, with the vehicle's image.
     */
    private final ObservableListener vehicleLocationBinder = () -> {
        // The position is null when the cloud data is absent or carries no position. Either case,
        // or a missing vehicle, hides the marker.
        VehicleCloudData.Position position = vehicleCloudDataModel.isDataAvailable() ? vehicleCloudDataModel.getData().getPosition() : null;
        if (position == null || !userVehicleModel.isDataAvailable()) {
            getPresenter().hideVehicleLocation();
        } else {
            // The image is the vehicle's REL_IMAGE link, and the time is the position's own
            // timestamp, passed unchanged.
            getPresenter().showVehicleLocation(new LatLng(position.getLatitude(), position.getLongitude()),
                    userVehicleModel.getData().getLink(Link.REL_IMAGE), position.getTime());
        }
    };

    /**
     * The topic's payload is cast to Integer, so any other payload type throws ClassCastException.
     */
    private final TopicHandler.TopicListener routeHighlightedListener = (topic, routeId) -> getPresenter().highlightRoute((Integer) routeId, routes);

    @Override
    protected void bindModels() {
        bind(locationModel, locationBinder);
        // One binder listens to both models, so a change in either one redraws the marker from
        // both current values.
        bind(new Observable[]{vehicleCloudDataModel, userVehicleModel}, vehicleLocationBinder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription lasts only while the fragment is resumed. It is dropped again in
        // onPause.
        topicHandler.subscribe(Topic.ROUTE_HIGHLIGHTED, routeHighlightedListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        topicHandler.unsubscribe(Topic.ROUTE_HIGHLIGHTED, routeHighlightedListener);
    }

    public void setRoutes(List<RouteDetails> routes) {
        this.routes = routes;
    }

    @Override
    public void onMapReady() {
        // Each time the map becomes ready, the camera is set to follow, whatever
        // FollowLocationModel holds.
        getPresenter().setFollowLocation();
    }

    @Override
    public void onUserInteracted() {
        // Any touch on the map turns following off, first in the shared model and then in the
        // presenter.
        followLocationModel.setData(false);
        getPresenter().setDontFollowLocation();
    }

    /**
     * A long press names a destination, unless a navigation runs.
     */
    @Override
    public void onLocationSelected(LatLng latLng) {
        // The navigation flag is unboxed, so the model must hold a non-null value. While it is
        // true, the long press is ignored.
        if (!navigationStateModel.getData()) {
            getListener().showNavigationInfoFragment(latLng);
        }
    }

    public void onFollowLocationClicked() {
        // Reverses onUserInteracted: the model and then the presenter are set back to following.
        followLocationModel.setData(true);
        getPresenter().setFollowLocation();
    }

    public void onMapStyle3DClicked() {
        // Example: starting from false, the first click sets true and calls setMapStyle3D. The
        // second click sets false and calls setMapStyle2D.
        mapStyle3D = !mapStyle3D;
        if (mapStyle3D) {
            getPresenter().setMapStyle3D();
        } else {
            getPresenter().setMapStyle2D();
        }
    }

    public void onNightStyleClicked() {
        // Chooses by the app-wide default night mode, not by a flag of its own. When that mode is
        // MODE_NIGHT_YES the map goes back to the default style; otherwise it gets the night
        // style. The night mode itself is not changed here, so repeated clicks give the same style
        // until the mode changes elsewhere.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getPresenter().setMapDefaultStyle();
        } else {
            getPresenter().setMapNightStyle();
        }
    }

    public void onSearchClicked() {
        // Unlike a long press, this opens the panel even while a navigation runs.
        getListener().showNavigationInfoFragment(null);
    }
}
