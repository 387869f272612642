/*
 * Holds the destination's address text, null until one is set; clone returns the same reference,
 * which is enough for an immutable String.
 */
package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The label of the route's destination (an address).
 */
@EBean(scope = EBean.Scope.Singleton)
public class RouteCalculationAddressModel extends Model<String> {
    @Override
    protected String clone(String data) {
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}
