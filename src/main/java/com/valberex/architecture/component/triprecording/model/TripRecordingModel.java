package com.valberex.architecture.component.triprecording.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * The trip being recorded; empty while none is.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TripRecordingModel extends Model<TripRecordingModel.Entity> {

    public static class Entity {
        private final double distanceInMeters;
        private final long durationInMillis;

        public Entity(double distanceInMeters, long durationInMillis) {
            this.distanceInMeters = distanceInMeters;
            this.durationInMillis = durationInMillis;
        }

        public double getDistanceInMeters() {
            return distanceInMeters;
        }

        public long getDurationInMillis() {
            return durationInMillis;
        }
    }

    @Override
    protected Entity clone(Entity data) {
        return data;
    }

    @Override
    protected Entity getInitialData() {
        return null;
    }
}
