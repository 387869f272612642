/*
 * Callbacks the route panel's view makes on its controller as the user searches for a destination,
 * picks among routes, starts navigation or leaves it. Leaving arrives as a click and, separately,
 * as a confirmation.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;

/**
 * What the user does on the route panel.
 */
public interface NavigationInfoViewListener {
    void onCancelSearchClicked();

    void onRouteHighlighted(RouteDetails route);

    void onCancelRouteCalculationClicked();

    void onAddressSearchTextChanged(String queryString);

    void onAddressSelectedBySearch(MyAddress address);

    void onStartClicked();

    void onExitNavigationClicked();

    void onExitNavigationConfirmed();
}
