/*
 * Draws up to three series of per-sample values against a shared x axis and lets a touch pick one
 * sample. setRouteData fills xs from either the sample times or the distances, keeps the series in
 * lines, clears the highlight and asks for a redraw. onDraw reads that state. onTouchEvent maps
 * the touch position onto the same x range, stores the nearest index in highlighted and reports it
 * to the listener. Nothing is drawn until there are at least two samples, and touches are consumed
 * only once xs is non-empty.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valberex.architecture.component.shared.LatLng;

import java.util.List;

/**
 * The graph of a trip: speed (blue), height (green) and cadence (orange) over the distance (or
 * over the time), each scaled to the view's height. Touching it highlights the nearest sample and
 * tells the listener its index.
 */
public class TripGraphView extends View {
    /**
     * One paint is reused for every series and for the highlight line; only its colour changes
     * between them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double[] xs = new double[0];
    /**
     * Each series is indexed like xs; a null entry leaves a gap in that line.
     */
    private Number[][] lines = new Number[0][];
    /**
     * Colours are matched to lines by position, so the order of the series set in setRouteData
     * decides their colours.
     */
    private final int[] colors = {Color.BLUE, Color.rgb(46, 125, 50), Color.rgb(239, 108, 0)};
    /**
     * Sample index of the marker line, or -1 for none.
     */
    private int highlighted = -1;
    private OnPointHighlightedListener listener;

    public TripGraphView(Context context) {
        super(context);
    }

    public TripGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteData(int[] sampleTimeSecs, Double[] distances, Integer[] cadenceInRPMS, Double[] speeds,
                             Double[] heights, List<LatLng> epoints, String distanceUnit, boolean overTime) {
        // The sample count comes from distances, even when plotting over time.
        xs = new double[distances.length];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = overTime ? sampleTimeSecs[i] : distances[i];
        }
        lines = new Number[][]{speeds, heights, cadenceInRPMS};
        // A kept index could point past the end of the new data.
        highlighted = -1;
        invalidate();
    }

    public void setListener(OnPointHighlightedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move events pick a sample. For the other actions of a gesture the method
        // still returns true when there is data, so the view keeps receiving that gesture.
        if (xs.length == 0 || (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)) {
            return xs.length > 0;
        }
        // The touch's fraction of the width is clamped to 0..1 and mapped onto the x range. With
        // xs from 0 to 1000 and a width of 500, a touch at x 125 gives 250. The max(1, ...) avoids
        // dividing by a zero width before layout.
        double touched = xs[0] + (xs[xs.length - 1] - xs[0]) * Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
        int nearest = 0;
        for (int i = 1; i < xs.length; i++) {
            // The strict comparison keeps the earlier sample when two are equally near.
            if (Math.abs(xs[i] - touched) < Math.abs(xs[nearest] - touched)) {
                nearest = i;
            }
        }
        highlighted = nearest;
        invalidate();
        if (listener != null) {
            listener.onPointHighlighted(nearest);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xs.length < 2) return;
        paint.setStrokeWidth(3);
        for (int line = 0; line < lines.length; line++) {
            paint.setColor(colors[line]);
            // Each series is scaled on its own; the reversed starting bounds let the first
            // non-null value set both min and max.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (Number value : lines[line]) {
                if (value != null) {
                    min = Math.min(min, value.doubleValue());
                    max = Math.max(max, value.doubleValue());
                }
            }
            for (int i = 1; i < xs.length; i++) {
                Number from = lines[line][i - 1], to = lines[line][i];
                if (from != null && to != null) {
                    canvas.drawLine(x(i - 1), y(from, min, max), x(i), y(to, min, max), paint);
                }
            }
        }
        // The marker is drawn last so it lies over the series, and it uses the same stroke width.
        if (highlighted >= 0) {
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(x(highlighted), 0, x(highlighted), getHeight(), paint);
        }
    }

    private float x(int index) {
        double span = xs[xs.length - 1] - xs[0];
        // Maps x linearly to pixels: with xs from 0 to 1000 on a width of 500, a value of 400
        // lands at 200. A zero span puts every sample at the left edge.
        return (float) (span <= 0 ? 0 : (xs[index] - xs[0]) / span * getWidth());
    }

    private float y(Number value, double min, double max) {
        // Canvas y grows downward, so min lands at the bottom and max at the top. With height 200,
        // min 0 and max 40, a value of 10 gives 150. A flat series sits at half height.
        return (float) (getHeight() - (max > min ? (value.doubleValue() - min) / (max - min) : 0.5) * getHeight());
    }

    public interface OnPointHighlightedListener {
        void onPointHighlighted(int sampleIndex);
    }
}
