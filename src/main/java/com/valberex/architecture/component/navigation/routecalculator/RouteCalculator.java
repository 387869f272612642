package com.valberex.architecture.component.navigation.routecalculator;

import android.content.Context;

import com.valberex.architecture.component.shared.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates the routes from a start to a destination and tells its listener of them. Each
 * calculation starts with no routes.
 */
public abstract class RouteCalculator {
    private final List<RouteDetails> routes = new ArrayList<>();
    private RouteCalculatorListener listener;
    /**
     * The context of the running calculation.
     */
    protected Context context;

    public void setListener(RouteCalculatorListener listener) {
        this.listener = listener;
    }

    public void startRouteCalculation(Context context, LatLng start, LatLng end, String routingMode) {
        this.context = context;
        routes.clear();
    }

    protected void addRoutes(List<RouteDetails> newRoutes) {
        routes.addAll(newRoutes);
    }

    protected boolean isRouteWithIdAdded(int id) {
        for (RouteDetails route : routes) {
            if (route.getId() == id) {
                return true;
            }
        }
        return false;
    }

    protected void notifyCalculationComplete() {
        if (listener != null) {
            listener.onRouteCalculationComplete(new ArrayList<>(routes));
        }
    }

    protected void notifyCalculationFailed() {
        if (listener != null) {
            listener.onRouteCalculationFailed();
        }
    }

    /**
     * The route's length in metres (none counts as 0).
     */
    protected double distanceOrZero(Double distance) {
        return distance == null ? 0 : distance;
    }
}
