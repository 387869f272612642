/*
 * Holds the progress of a running navigation as one immutable Entity, or null while none runs, in
 * a single shared instance per process. Each clone builds a fresh Entity from the four primitive
 * fields, so a copy shares no object with the stored data.
 */
package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * Progress of the running navigation; no data while none runs.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NavigationInfoModel extends Model<NavigationInfoModel.Entity> {
    @Override
    protected Entity clone(Entity data) {
        return new Entity(data.percentageToNextAdvice, data.timeToDestination, data.distanceToDestination, data.distanceToNextAdvice);
    }

    /**
     * No navigation runs at start, so the initial data is null rather than an all-zero Entity.
     */
    @Override
    protected Entity getInitialData() {
        return null;
    }

    public static class Entity {
        private final float percentageToNextAdvice;
        /**
         * Milliseconds in an int reach at most 2,147,483,647, about 24.8 days of remaining travel.
         */
        private final int timeToDestination;
        private final int distanceToDestination;
        private final int distanceToNextAdvice;

        /**
         * @param percentageToNextAdvice % of the current step still ahead
         * @param timeToDestination      in milliseconds
         * @param distanceToDestination  in metres
         * @param distanceToNextAdvice   in metres
         */
        public Entity(float percentageToNextAdvice, int timeToDestination, int distanceToDestination, int distanceToNextAdvice) {
            this.percentageToNextAdvice = percentageToNextAdvice;
            this.timeToDestination = timeToDestination;
            this.distanceToDestination = distanceToDestination;
            this.distanceToNextAdvice = distanceToNextAdvice;
        }

        public float getPercentageToNextAdvice() {
            return percentageToNextAdvice;
        }

        /**
         * Widens the stored int to long; the value stays within int range.
         */
        public long getTimeToDestination() {
            return timeToDestination;
        }

        public int getDistanceToDestination() {
            return distanceToDestination;
        }

        public int getDistanceToNextAdvice() {
            return distanceToNextAdvice;
        }
    }
}
