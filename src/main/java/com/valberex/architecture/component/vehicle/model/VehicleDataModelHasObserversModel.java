/*
 * Sums the listener counts of the vehicle data models the handler holds at setup, and exposes
 * whether that total is above zero as a singleton Boolean model starting at false.
 */
package com.valberex.architecture.component.vehicle.model;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * True while anything (a screen or a service) listens to vehicle data, which is what makes the app
 * keep its connection to the bike.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VehicleDataModelHasObserversModel extends Model<Boolean> {
    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;

    /**
     * Running total of listeners across the watched models; each count change adds its delta.
     */
    private int observers;

    /**
     * Only models returned by getAll() at this moment get a listener, and the handler must already
     * be injected.
     */
    @AfterInject
    void afterInject() {
        for (VehicleDataModel model : vehicleDataModelHandler.getAll().values()) {
            // Example: a model going from 0 to 2 listeners makes observers 2 and sets true; 2 to 1
            // keeps true with no call; 1 to 0 makes 0 and sets false.
            model.addListenerCountListener((previousListenerCount, newListenerCount) -> {
                observers += newListenerCount - previousListenerCount;
                if (getData() != (observers > 0)) {
                    setData(observers > 0);
                }
            });
        }
    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
