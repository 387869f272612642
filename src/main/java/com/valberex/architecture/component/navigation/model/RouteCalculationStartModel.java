package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Where the route being calculated starts (the device's position when the route panel opened).
 */
@EBean(scope = EBean.Scope.Singleton)
public class RouteCalculationStartModel extends Model<LatLng> {
    @Override
    protected LatLng clone(LatLng data) {
        return data;
    }

    @Override
    protected LatLng getInitialData() {
        return null;
    }
}
