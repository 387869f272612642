// Stand-in for the Mapbox Navigation SDK's ManeuverView (the SDK is not served): keeps the maneuver
// it is given and draws it plainly, as an arrow bent towards the turn in the primary colour (a ring
// in the secondary colour under a roundabout exit, a dot on arrival).
package com.mapbox.services.android.navigation.ui.v5.instruction.maneuver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ManeuverView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int primaryColor = Color.WHITE;
    private int secondaryColor = Color.GRAY;
    private String maneuverType;
    private String maneuverModifier;
    private float roundaboutAngle;
    private String drivingSide;

    public ManeuverView(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setManeuverTypeAndModifier(String maneuverType, String maneuverModifier) {
        this.maneuverType = maneuverType;
        this.maneuverModifier = maneuverModifier;
    }

    /** The degrees driven round the roundabout to the exit. */
    public void setRoundaboutAngle(float roundaboutAngle) {
        this.roundaboutAngle = roundaboutAngle;
    }

    /** "left" or "right", the side of the road traffic keeps to. */
    public void setDrivingSide(String drivingSide) {
        this.drivingSide = drivingSide;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        paint.setStrokeWidth(radius / 4);
        paint.setStyle(Paint.Style.STROKE);
        if ("arrive".equals(maneuverType)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(primaryColor);
            canvas.drawCircle(cx, cy, radius / 2, paint);
            return;
        }
        float turn;
        if (maneuverType != null && (maneuverType.contains("roundabout") || maneuverType.contains("rotary"))) {
            // Right-hand traffic goes round anticlockwise, so a 90 degree exit is a right turn.
            turn = "left".equals(drivingSide) ? roundaboutAngle - 180 : 180 - roundaboutAngle;
            paint.setColor(secondaryColor);
            canvas.drawCircle(cx, cy, radius / 2, paint);
        } else {
            turn = turnOf(maneuverModifier);
        }
        paint.setColor(primaryColor);
        canvas.drawLine(cx, cy + radius, cx, cy, paint);
        canvas.rotate(turn, cx, cy);
        canvas.drawLine(cx, cy, cx, cy - radius, paint);
        canvas.drawLine(cx, cy - radius, cx - radius / 3, cy - radius * 2 / 3, paint);
        canvas.drawLine(cx, cy - radius, cx + radius / 3, cy - radius * 2 / 3, paint);
    }

    /** Degrees clockwise from straight on. */
    private static float turnOf(String modifier) {
        if (modifier == null) {
            return 0;
        }
        switch (modifier) {
            case "uturn":
                return -180;
            case "sharp left":
                return -135;
            case "left":
                return -90;
            case "slight left":
                return -45;
            case "slight right":
                return 45;
            case "right":
                return 90;
            case "sharp right":
                return 135;
            default:
                return 0;
        }
    }
}
