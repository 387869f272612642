package com.valberex.architecture.component.bluetooth.data;

import com.valberex.architecture.component.shared.model.Model;

/**
 * The latest value of one metric of the vehicle.
 */
public class VehicleDataModel extends Model<Double> {
    @Override
    protected Double clone(Double data) {
        return data;
    }

    @Override
    protected Double getInitialData() {
        return null;
    }
}
