/*
 * Drives one navigation session from choosing a destination, through route calculation, to active
 * navigation. On start it takes the current location as the route start. Then it either shows the
 * address search or routes straight to a destination passed in as an argument. Search suggestions
 * combine stored history matches with geocoder results. A chosen address is recorded in history
 * and goes through onDestinationSet, which checks the distance and starts the route calculator.
 * The calculator's callbacks show routes or errors, and the bound models keep the presenter's
 * turn, address, state and arrival views current.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity;
import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.navigation.ValberexNavigationComponent;
import com.valberex.architecture.component.navigation.NavigationPersistentStorage_;
import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.domain.SearchMyAddress;
import com.valberex.architecture.component.navigation.geocoder.ComoGeocoder;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel;
import com.valberex.architecture.component.navigation.reversegeocoder.GoogleReverseGeocoder;
import com.valberex.architecture.component.navigation.routecalculator.MapboxRouteCalculator;
import com.valberex.architecture.component.navigation.routecalculator.RouteCalculatorListener;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class NavigationInfoFragment extends BaseControllerFragment<NavigationInfoFragmentListener, NavigationInfoViewPresenter> implements NavigationInfoViewListener, RouteCalculatorListener {
    /**
     * Destinations farther than 300 km from the start point are refused before any route is
     * requested.
     */
    private static final int MAX_DISTANCE_FOR_ROUTE_CALCULATION = 300 * 1000; // meters

    // Model bindings
    @Bean
    RouteCalculationAddressModel routeCalculationAddressModel;
    @Bean
    RouteCalculationDestinationModel routeCalculationDestinationModel;
    @Bean
    RouteCalculationStartModel routeCalculationStartModel;
    @Bean
    ArriveModel arriveModel;
    @Bean
    NavigationStateModel navigationStateModel;
    @Bean
    LocationModel locationModel;
    @Bean
    NavigationInfoModel navigationInfoModel;
    @Bean
    NextTurnInfoModel nextTurnInfoModel;
    // End Model bindings

    @Pref
    NavigationPersistentStorage_ persistentStorage;
    @FragmentArg
    LatLng destinationLatLng;
    @Bean
    GoogleReverseGeocoder reverseGeocoder;
    @Bean
    MapboxRouteCalculator routeCalculator;
    @Bean
    ValberexNavigationComponent valberexNavigationComponent;
    @Bean
    ComoGeocoder geocoder;
    /**
     * The geocoder search in flight, if any. It is disposed when a newer query starts and on
     * detach.
     */
    private Disposable sub;
    /**
     * Updates the progress toward the next advice whenever navigation info carries data.
     */
    private final ObservableListener nextTurnDistanceBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (navigationInfoModel.isDataAvailable()) {
                getPresenter().setPercentageToNextAdvice(navigationInfoModel.getData().getPercentageToNextAdvice());
            }
        }
    };
    /**
     * Set by the first completion callback. Nothing here resets it, so each fragment instance
     * handles only one successful calculation.
     */
    private boolean routeCalculationComplete;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears state left over from a previous session before a new start point is set, so stale
        // destinations and info are not shown.
        navigationInfoModel.clear();
        routeCalculationStartModel.clear();
        routeCalculationDestinationModel.clear();

        // The listener is registered before onDestinationSet can start a calculation, so no
        // callback is lost.
        routeCalculator.setListener(this);

        // A start point is needed for both search centring and routing. Without one, the fragment
        // closes and reports that location is unavailable.
        if (locationModel.isDataAvailable()) {
            routeCalculationStartModel.setData(new LatLng(locationModel.getData().getLatitude(), locationModel.getData().getLongitude()));

            if (destinationLatLng == null) {
                getPresenter().showAddressSearch();
                getPresenter().openKeyboard();
            } else {
                onDestinationSet(destinationLatLng);
                // The destination's name is filled in asynchronously. When it arrives,
                // destinationAddressBinder shows it because the destination was already set.
                reverseGeocoder.requestAddress(destinationLatLng, (myAddress, myLatLng) -> routeCalculationAddressModel.setData(myAddress));
            }
        } else {
            getListener().hideNavigationInfoFragment();
            getPresenter().notifyLocationNotAvailable();
        }
    }

    @Override
    protected void bindModels() {
        bind(nextTurnInfoModel, nextTurnInfoBinder);
        // One binder listens to both models, so a change to either the destination or its name
        // refreshes the header.
        bind(new Observable[]{routeCalculationDestinationModel, routeCalculationAddressModel}, destinationAddressBinder);
        bind(navigationStateModel, navigationStateBinder);
        bind(navigationInfoModel, nextTurnDistanceBinder);
        bind(arriveModel, arriveBinder);
    }

    @Override
    public void onCancelSearchClicked() {
        getListener().hideNavigationInfoFragment();
    }

    @Override
    public void onRouteHighlighted(RouteDetails route) {
        topicHandler.publish(Topic.ROUTE_HIGHLIGHTED, route.getId());
    }

    @Override
    public void onCancelRouteCalculationClicked() {
        getListener().hideNavigationInfoFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The next session starts without a destination, and a pending search answers no more.
        routeCalculationDestinationModel.clear();
        if (sub != null) sub.dispose();
    }

    @Override
    public void onAddressSearchTextChanged(String queryString) {
        // Collects up to three history matches first and then fills with geocoder results up to
        // five. For example, with four history hits and ten geocoder hits, the list shows three
        // history entries followed by the first two geocoder ones.
        final List<MyAddress> results = new ArrayList<>();

        for (final MyAddress result : getAddressSearchHistory()) {
            // Case-insensitive substring match. History comes sorted by search count, so the
            // most-searched addresses win the three slots.
            if (result.getAddress().toLowerCase().contains(queryString.toLowerCase())) {
                results.add(result);
            }

            if (results.size() == 3) {
                break;
            }
        }

        if (5 - results.size() == 0) {
            getPresenter().displayAddressSuggestions(results);
            return;
        }

        // The route start point serves as the search centre and proximity bias. The previous query's
        // search is disposed, so its answer can't replace this one's.
        if (sub != null) sub.dispose();
        sub = geocoder.geocode(queryString, routeCalculationStartModel.getData())
                .subscribe(addresses -> {
                    for (final MyAddress result : addresses) {
                        results.add(result);

                        if (results.size() == 5) {
                            break;
                        }
                    }

                    getPresenter().displayAddressSuggestions(results);
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Utils.loge(throwable.getMessage());
                        throwable.fillInStackTrace();
                        getPresenter().displayAddressSuggestions(results);
                    }
                });
    }

    @Override
    public void onAddressSelectedBySearch(MyAddress address) {
        // The address name is set before the destination, so when the destination model fires, the
        // binder already finds the chosen name.
        addAddressToSearchHistory(address);
        routeCalculationAddressModel.setData(address.getAddress());
        onDestinationSet(address.getPosition());
    }

    /**
     * We have named the LatLng destination, we can start calculating the route.
     * Can be from any source (reverse geocoding, user selects from previous search or new search)
     */
    private void onDestinationSet(final LatLng destination) {
        // The distance between destination and start is compared with the metre limit. For
        // example, 350 km gives 350 000, which is over 300 000, so the fragment closes and reports
        // that the destination is too far.
        if (routeCalculationStartModel.isDataAvailable()) {
            double distanceToDestination = Utils.calculateDistance(destination.latitude, destination.longitude, routeCalculationStartModel.getData().latitude, routeCalculationStartModel.getData().longitude);
            if (distanceToDestination > MAX_DISTANCE_FOR_ROUTE_CALCULATION) {
                getListener().hideNavigationInfoFragment();
                getPresenter().notifyDestinationTooFar();
                return;
            }
        } else {
            getListener().hideNavigationInfoFragment();
            getPresenter().notifyLocationNotAvailable();
            return;
        }

        // Storing the destination switches the header to the address view, and the calculation
        // then starts from the stored start point.
        routeCalculationDestinationModel.setData(destination);
        routeCalculator.startRouteCalculation(getContext(), routeCalculationStartModel.getData(), destination, valberexNavigationComponent.getRoutingMode());
        getPresenter().showCalculatingRouteProgress();
    }

    @Override
    public void onStartClicked() {
        getPresenter().hideRouteDetails();
        Utils.logd("startNavigation");
        getListener().onNavigationStarted();
    }

    @Override
    public void onExitNavigationClicked() {
        getPresenter().showExitNavigationConfirmationDialog();
    }

    @Override
    public boolean onBackPressed() {
        // During active navigation, Back is consumed to ask for exit confirmation. Otherwise false
        // lets the default Back handling run.
        if (navigationStateModel.getData()) {
            onExitNavigationClicked();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onExitNavigationConfirmed() {
        Utils.logd("stopNavigation");
        getListener().onStopNavigationRequested();
    }

    private void addAddressToSearchHistory(MyAddress address) {
        // History is stored as a JSON list of SearchMyAddress in preferences. A null result means
        // nothing was stored yet.
        List<SearchMyAddress> addresses = new Gson().fromJson(persistentStorage.addressSearchHistory().get(), new TypeToken<List<SearchMyAddress>>() {
        }.getType());

        if (addresses == null) {
            addresses = new ArrayList<>();
            addresses.add(new SearchMyAddress(address));
            persistentStorage.edit().addressSearchHistory().put(new Gson().toJson(addresses)).apply();
            return;
        }

        // Entries count as duplicates by address text alone, compared null-safely. A repeat raises
        // the stored count instead of adding a second entry.
        for (SearchMyAddress myAddress : addresses) {
            if (TextUtils.equals(myAddress.getAddress(), address.getAddress())) {
                myAddress.setSearchCount(myAddress.getSearchCount() + 1);
                persistentStorage.edit().addressSearchHistory().put(new Gson().toJson(addresses)).apply();
                return;
            }
        }

        addresses.add(new SearchMyAddress(address));
        persistentStorage.edit().addressSearchHistory().put(new Gson().toJson(addresses)).apply();
    }

    private List<SearchMyAddress> getAddressSearchHistory() {
        List<SearchMyAddress> addresses = new Gson().fromJson(persistentStorage.addressSearchHistory().get(), new TypeToken<List<SearchMyAddress>>() {
        }.getType());

        if (addresses == null) {
            return new ArrayList<>();
        }

        // Sorted by search count, highest first. Collections.sort is stable, so entries with equal
        // counts keep their stored order.
        Collections.sort(addresses, (a1, a2) -> Integer.compare(a2.getSearchCount(), a1.getSearchCount()));

        return addresses;
    }

    @Override
    public void onRouteCalculationComplete(List<RouteDetails> routes) {
        if (routeCalculationComplete) {
            // Ignore repeated completion callbacks
            return;
        }

        // The flag is set before the empty-routes branch, so even a "no routes" result blocks
        // later completions.
        getPresenter().hideCalculatingRouteProgress();
        routeCalculationComplete = true;

        // No routes: the user is told and the fragment closes, without announcing completion.
        if (routes.size() == 0) {
            getPresenter().notifyNoRoutesFound();
            getListener().hideNavigationInfoFragment();
            return;
        }

        topicHandler.publish(Topic.ROUTE_CALCULATION_COMPLETE);

        if (getListener() != null) {
            getListener().onRouteCalculationComplete();
        }

        if (getPresenter() != null) {
            getPresenter().hideCalculatingRouteProgress();

            // Display strings are filled in before the routes reach the activity and the
            // presenter, which read them.
            for (RouteDetails routeDetails : routes) {
                populateRouteDetailStrings(routeDetails);
            }

            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.setRoutes(routes);
                getPresenter().showRouteDetails(routes);
            }
        }
    }

    private void populateRouteDetailStrings(RouteDetails routeDetailsItem) {
        // Each string is "value unit". Total distance uses the long-distance unit, and ascent,
        // descent and elevation extremes use the short one.
        routeDetailsItem.setDistanceString(String.format("%s %s", unitPrinter.printLongDistance(routeDetailsItem.getDistanceInMeters()), unitPrinter.printLongDistanceUnit()));
        routeDetailsItem.setTotalAscentString(String.format("%s %s", unitPrinter.printShortDistance(routeDetailsItem.getTotalAscentInMeters()), unitPrinter.printShortDistanceUnit()));
        routeDetailsItem.setTotalDescentString(String.format("%s %s", unitPrinter.printShortDistance(routeDetailsItem.getTotalDescentInMeters()), unitPrinter.printShortDistanceUnit()));
        routeDetailsItem.setHighestPointString(String.format("%s %s", unitPrinter.printShortDistance(routeDetailsItem.getHighestPointInMeters()), unitPrinter.printShortDistanceUnit()));
        routeDetailsItem.setLowestPointString(String.format("%s %s", unitPrinter.printShortDistance(routeDetailsItem.getLowestPointInMeters()), unitPrinter.printShortDistanceUnit()));
    }

    @Override
    public void onRouteCalculationFailed() {
        getPresenter().hideCalculatingRouteProgress();
        getPresenter().notifyRouteCalculationFailed();
        // Setting the destination to null lets destinationAddressBinder fall back to the search
        // view if the model then reports no data.
        routeCalculationDestinationModel.setData(null);

        if (getListener() != null) {
            getListener().onRouteCalculationComplete();
        }
    }

    private final ObservableListener destinationAddressBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The address name is shown only once a destination exists. A name on its own still
            // leaves the search visible.
            if (routeCalculationDestinationModel.isDataAvailable()) {
                getPresenter().showDestinationAddress(routeCalculationAddressModel.getData());
            } else {
                getPresenter().showAddressSearch();
            }
        }
    };

    private final ObservableListener nextTurnInfoBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!nextTurnInfoModel.isDataAvailable()) {
                return;
            }

            // Show the next turn direction or roundabout exit
            getPresenter().setRouteAngle(
                    nextTurnInfoModel.getData().roundaboutAngle,
                    nextTurnInfoModel.getData().maneuverViewType,
                    nextTurnInfoModel.getData().maneuverViewModifier,
                    nextTurnInfoModel.getData().roundaboutAngle,
                    nextTurnInfoModel.getData().drivingSide);

            // Show the next street name
            getPresenter().setNextStreetName(nextTurnInfoModel.getData().getNextStreetName());
        }
    };

    /**
     * The last arrival value seen, so repeated notifications with the same value act only once. A
     * change to true stops navigation without the confirmation dialog.
     */
    Boolean lastArriveValue = false;
    private final ObservableListener arriveBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (lastArriveValue != arriveModel.getData()) {
                lastArriveValue = arriveModel.getData();

                if (arriveModel.getData()) {
                    onExitNavigationConfirmed();
                }
            }
        }
    };

    private final ObservableListener navigationStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // True means navigation is running and the live navigation panel is shown; false shows
            // the route calculation panel.
            if (navigationStateModel.getData()) {
                getPresenter().showNavigationInfo();
            } else {
                getPresenter().showRouteCalculationInfo();
            }
        }
    };
}
