/*
 * Commands a controller gives the route panel's view across three stages. The first is searching a
 * destination (suggestions, keyboard). The second is calculating routes (progress, results,
 * failures, too-far or no-location notices). The third is guiding a running navigation (next
 * street, turn angle, progress to the next advice).
 */
package com.valberex.architecture.component.navigation.info.fragment;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;

import java.util.List;

/**
 * The route panel: destination search, route choice and the running navigation's next turn.
 */
public interface NavigationInfoViewPresenter {
    void showAddressSearch();

    void openKeyboard();

    void notifyLocationNotAvailable();

    /**
     * Expects the share of the current step still ahead, the value NavigationInfoModel.Entity
     * carries as percentageToNextAdvice.
     */
    void setPercentageToNextAdvice(float percentage);

    void displayAddressSuggestions(List<MyAddress> addresses);

    void notifyDestinationTooFar();

    void showCalculatingRouteProgress();

    void hideCalculatingRouteProgress();

    void hideRouteDetails();

    void showExitNavigationConfirmationDialog();

    void notifyNoRoutesFound();

    void showRouteDetails(List<RouteDetails> routes);

    void notifyRouteCalculationFailed();

    void showDestinationAddress(String address);

    void setRouteAngle(double angle, String type, String modifier, double roundaboutDegrees, String drivingSide);

    void setNextStreetName(String streetName);

    void showNavigationInfo();

    void showRouteCalculationInfo();
}
