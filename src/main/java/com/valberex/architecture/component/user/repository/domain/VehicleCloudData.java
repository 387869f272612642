package com.valberex.architecture.component.user.repository.domain;

import java.io.Serializable;

/**
 * What the backend last heard from the vehicle.
 */
public class VehicleCloudData implements Serializable {

    private Measurement stateOfCharge;
    private Position position;

    public Measurement getStateOfCharge() {
        return stateOfCharge;
    }

    /**
     * Where the vehicle was when it last reported, or null.
     */
    public Position getPosition() {
        return position;
    }

    public static class Position implements Serializable {
        private double latitude;
        private double longitude;
        private long time;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /** When it was there, in milliseconds since 1970. */
        public long getTime() {
            return time;
        }
    }

    public static class Measurement implements Serializable {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
