/*
 * Singleton that creates one VehicleDataModel per Metric constant up front, so get returns a model
 * for every metric.
 */
package com.valberex.architecture.component.bluetooth.data;

import com.valberex.architecture.component.shared.Metric;

import java.util.EnumMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Holds one VehicleDataModel for every metric.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VehicleDataModelHandler {
    /**
     * EnumMap keeps entries in Metric declaration order.
     */
    private final Map<Metric, VehicleDataModel> models = new EnumMap<>(Metric.class);

    public VehicleDataModelHandler() {
        for (Metric metric : Metric.values()) {
            models.put(metric, new VehicleDataModel());
        }
    }

    public VehicleDataModel get(Metric metric) {
        return models.get(metric);
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<Metric, VehicleDataModel> getAll() {
        return models;
    }
}
