package com.valberex.architecture.component.triprecording.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded trip as the backend keeps it: its totals, its route as an encoded polyline, and one
 * sample per recorded position with the vehicle's data at that moment.
 */
public class Trip extends BaseDomain {
    protected long startTime;
    protected double distanceInMeters;
    protected long durationInMillis;
    protected boolean favourite;
    protected String polyline;
    protected List<Sample> samples = new ArrayList<>();

    public long getStartTime() {
        return startTime;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public List<Sample> getSamples() {
        return samples;
    }

    /**
     * One recorded position: seconds since the start, the distance ridden so far in meters, the
     * height in meters, and the vehicle's speed (km/h), cadence (rpm), torque (Nm) and state of
     * charge (%), each null when the vehicle did not report it.
     */
    public static class Sample {
        public int time;
        public double latitude;
        public double longitude;
        public double distance;
        public double height;
        public Double speed;
        public Integer cadence;
        public Double torque;
        public Integer soc;
    }
}
