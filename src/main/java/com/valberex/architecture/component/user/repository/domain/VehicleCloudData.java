package com.valberex.architecture.component.user.repository.domain;

import java.io.Serializable;

/**
 * What the backend last heard from the vehicle.
 */
public class VehicleCloudData implements Serializable {

    private Measurement stateOfCharge;

    public Measurement getStateOfCharge() {
        return stateOfCharge;
    }

    public static class Measurement implements Serializable {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
