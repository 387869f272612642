package com.valberex.architecture.component.navigation.routecalculator;

import java.util.List;

/**
 * Told how a route calculation ended.
 */
public interface RouteCalculatorListener {
    void onRouteCalculationComplete(List<RouteDetails> routes);

    void onRouteCalculationFailed();
}
