/*
 * Draws a three-step horizontal progress indicator: a line through three evenly placed dots, with
 * a ring around the current step. setProgressIndex stores the step and forces a redraw, and onDraw
 * reads it to choose where the ring goes.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.widget.BaseCustomWidget;

public class FlowIndicator extends BaseCustomWidget {
    private final Paint paint;
    private final Paint backgroundPaint;
    private int progressIndex = 0;

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.secondary_theme_color));
        // The stroke width is scaled by density, so the line keeps about the same physical
        // thickness on every screen.
        paint.setStrokeWidth(density * 0.8f);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This paint uses the window background colour, so the disks it draws cut gaps in the line
        // around each dot.
        backgroundPaint.setColor(Utils.getWindowBackgroundColor(context));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // For width 200, padding is 30, so the dots sit at x = 30, 100 and 170.
        float padding = width * 0.15f;
        float x0 = padding;
        float x1 = width / 2f;
        float x2 = width - padding;
        // The division is integer, so height 25 gives y = 12.
        float y = height / 2;

        canvas.drawLine(x0 + 0f, y, x2, y, paint);
        canvas.drawCircle(x0, y, height / 2f, backgroundPaint);
        canvas.drawCircle(x1, y, height / 2f, backgroundPaint);
        canvas.drawCircle(x2, y, height / 2f, backgroundPaint);

        // One paint is used for both fills and strokes, so its style has to be set before each
        // group of draws.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x0, y, height / 15f, paint);
        canvas.drawCircle(x1, y, height / 15f, paint);
        canvas.drawCircle(x2, y, height / 15f, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Any index other than 0, 1 or 2 draws no ring.
        switch (progressIndex) {
            case 0:
                canvas.drawCircle(x0, y, height / 3f, paint);
                break;
            case 1:
                canvas.drawCircle(x1, y, height / 3f, paint);
                break;
            case 2:
                canvas.drawCircle(x2, y, height / 3f, paint);
                break;
        }
    }

    public void setProgressIndex(int index) {
        progressIndex = index;
        invalidate();
    }
}
