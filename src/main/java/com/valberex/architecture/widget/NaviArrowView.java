/*
 * Hosts a single Mapbox ManeuverView that fills the flipper and draws the next turn arrow. The
 * arrow's colours are chosen once, in the constructor, from day or night resources based on the
 * current UI mode. setAngle passes the maneuver type, modifier, roundabout angle and driving side
 * to the view and redraws it.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valberex.architecture.R;
import com.mapbox.services.android.navigation.ui.v5.instruction.maneuver.ManeuverView;

public class NaviArrowView extends ViewFlipper {

    /**
     * Built in the constructor and added as the flipper's only child.
     */
    private final ManeuverView upcomingManeuverView;

    public NaviArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        upcomingManeuverView = createManeuverView(context);
        // The colours are read only here, so a later day or night switch shows up only after the
        // view is recreated.
        upcomingManeuverView.setPrimaryColor(getPrimaryColor());
        upcomingManeuverView.setSecondaryColor(getSecondaryColor());
        setInAnimation(context, R.anim.slide_in_right);
        setOutAnimation(context, R.anim.slide_out_left);

        addView(upcomingManeuverView);
    }

    private int getPrimaryColor() {
        if (getNightMode())
            return getColor(R.color.nav_arrow_primary_night);
        else
            return getColor(R.color.nav_arrow_primary_day);
    }

    private int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    private boolean getNightMode() {
        // Masks uiMode down to its night bits before comparing.
        switch (getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d("KLTest2", "Night mode");
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d("KLTest2", "Day mode mode");
                return false;
            // An undefined mode counts as day, and so does any other value that falls through to
            // the final return.
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                Log.d("KLTest2", "Undefined");
                return false;
        }
        return false;
    }

    private int getSecondaryColor() {
        if (getNightMode())
            return getColor(R.color.nav_arrow_secondary_night);
        else
            return getColor(R.color.nav_arrow_secondary_day);
    }

    public void setAngle(int angle, String maneuverType, String maneuverModifier,
                         @Nullable Double roundaboutDegrees, String drivingSide) {
        upcomingManeuverView.setManeuverTypeAndModifier(maneuverType, maneuverModifier);
        // When roundaboutDegrees is null the view keeps whatever angle it already had.
        if (roundaboutDegrees != null) {
            upcomingManeuverView.setRoundaboutAngle(roundaboutDegrees.floatValue());
        }
        upcomingManeuverView.setDrivingSide(drivingSide);
        // Forces a redraw with the new maneuver data.
        upcomingManeuverView.invalidate();
    }

    private ManeuverView createManeuverView(Context context) {
        ManeuverView maneuverView = new ManeuverView(context);
        // MATCH_PARENT in both directions makes the arrow fill the flipper.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        maneuverView.setLayoutParams(params);
        return maneuverView;
    }
}
