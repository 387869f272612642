package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Where the route being calculated or followed ends; null while no destination is chosen.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RouteCalculationDestinationModel extends Model<LatLng> {
    @Override
    protected LatLng clone(LatLng data) {
        return data;
    }

    @Override
    protected LatLng getInitialData() {
        return null;
    }
}
