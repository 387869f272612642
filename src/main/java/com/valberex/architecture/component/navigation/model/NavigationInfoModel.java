package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

/**
 * What is left of the running navigation; empty while none runs.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NavigationInfoModel extends Model<NavigationInfoModel.Entity> {

    public static class Entity {
        private final long timeToDestination;
        private final double distanceToDestination;

        public Entity(long timeToDestination, double distanceToDestination) {
            this.timeToDestination = timeToDestination;
            this.distanceToDestination = distanceToDestination;
        }

        /** Milliseconds to the destination. */
        public long getTimeToDestination() {
            return timeToDestination;
        }

        /** Metres to the destination. */
        public double getDistanceToDestination() {
            return distanceToDestination;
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
