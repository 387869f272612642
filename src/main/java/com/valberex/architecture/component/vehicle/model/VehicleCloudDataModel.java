/*
 * Keeps the vehicle's cloud data as a singleton SmartModel that starts null and copies values
 * through a Gson round trip.
 */
package com.valberex.architecture.component.vehicle.model;

import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.user.repository.domain.VehicleCloudData;
import com.google.gson.Gson;

import org.androidannotations.annotations.EBean;

/**
 * The user vehicle's cloud data, shown while the vehicle is not connected over Bluetooth.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VehicleCloudDataModel extends SmartModel<VehicleCloudData> {
    private static final Gson GSON = new Gson();

    @Override
    protected VehicleCloudData clone(VehicleCloudData data) {
        return GSON.fromJson(GSON.toJson(data), VehicleCloudData.class);
    }

    @Override
    protected VehicleCloudData getInitialData() {
        return null;
    }

    /**
     * With an empty onDataChanged and createBindings it derives nothing from other models; its
     * value is whatever is set on it.
     */
    @Override
    public void onDataChanged() {

    }

    @Override
    protected void createBindings() {

    }
}
