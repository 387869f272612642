/*
 * Singleton model holding the upcoming maneuver for the current route: turn angle, roundabout exit
 * number, next street name and the values used to draw the maneuver. It starts with no data, and
 * clone builds a new Entity from the current value.
 */
package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NextTurnInfoModel extends Model<NextTurnInfoModel.Entity> {

    @Override
    protected Entity clone(Entity currentValue) {
        // A new Entity is built because several fields are public and mutable, so the copy is
        // unaffected by later changes to the held value. Strings are immutable, so sharing them is
        // enough.
        return new Entity(
                currentValue.turnDegrees,
                currentValue.getRoundaboutNumber(),
                currentValue.getNextStreetName(),
                currentValue.maneuverViewType,
                currentValue.maneuverViewModifier,
                currentValue.roundaboutAngle,
                currentValue.drivingSide);
    }

    @Override
    protected Entity getInitialData() {
        // Null means no turn is known until data is set.
        return null;
    }

    public static class Entity {
        public final int turnDegrees;
        private final String nextStreetName;
        /**
         * The 0 default is overwritten by the only constructor.
         */
        private int roundaboutNumber = 0;

        public String maneuverViewType;
        public String maneuverViewModifier;
        public double roundaboutAngle;
        public String drivingSide;

        public Entity(int turnDegrees, int roundaboutNumber, String nextStreetName, String maneuverViewType, String maneuverViewModifier, double roundaboutAngle, String drivingSide) {
            this.turnDegrees = turnDegrees;
            this.nextStreetName = nextStreetName;
            this.maneuverViewType = maneuverViewType;
            this.maneuverViewModifier = maneuverViewModifier;
            this.roundaboutAngle = roundaboutAngle;
            this.drivingSide = drivingSide;
            this.roundaboutNumber = roundaboutNumber;
        }

        public String getNextStreetName() {
            return nextStreetName;
        }

        public int getRoundaboutNumber() {
            return roundaboutNumber;
        }
    }
}
