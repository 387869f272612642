/*
 * A labelled SeekBar that converts between a percentage from 0 to 100 and a value between minValue
 * and maxValue, and shows that value with its unit. The bar moves in coarser steps when the range
 * is larger, so the bar's raw position is converted to and from a percentage. A disabled changer
 * shows "--" and locks the bar.
 */
package com.valberex.architecture.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.view.BaseView;

import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_percentage_changer)
@SuppressLint("ViewConstructor")
public class PercentageChanger extends BaseView {
    private final long minValue;
    private final long maxValue;
    private final int span;
    private int step = 1;
    private final int maxProgress;
    private final int currentProgress;
    private final String unit;
    private final boolean enabled;
    public String name;
    @ViewById
    public TextView tvName;
    @ViewById
    TextView tvValue;
    @ViewById
    SeekBar seekBar;

    public PercentageChanger(Context context, String name, long minValue, long maxValue, int currentProgress,
                             String unit, boolean enabled){
        super(context);
        this.name = name;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentProgress = currentProgress;
        this.unit = unit;
        this.enabled = enabled;
        // The step is 1 for spans up to 50, 5 above 50 and 10 above 200. For example, 0 to 300
        // gives step 10 and maxProgress 30, and 0 to 100 gives step 5 and maxProgress 20.
        span = (int) (maxValue - minValue);
        if (span > 50) {
            step = 5;
        }
        if (span > 200) {
            step = 10;
        }
        // Integer division truncates, so a span of 123 with step 5 gives 24.
        maxProgress = span / step;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        tvName.setText(name);
        seekBar.setMax(maxProgress);
        if (enabled) {
            // currentProgress is a percentage: 50% of a span of 300 is 150, and 150 / 10 puts the
            // bar at position 15.
            seekBar.setProgress((int) (((double) currentProgress * span) / 100 / step));
            setCurrentValueText(getCurrentProgress());
        } else {
            // The bar is locked at its default position, and no value is shown.
            tvValue.setText("--");
            seekBar.setEnabled(false);
        }
    }

    @SeekBarProgressChange
    void seekBar() {
        setCurrentValueText(getCurrentProgress());
    }

    private void setCurrentValueText(int currentProgress) {
        // Maps the percentage onto the full range without the step: min 0, max 300 and 50% give
        // 150.
        long value = minValue + Math.round((maxValue - minValue) / 100d * currentProgress);
        Log.d("KLTest", " setCurrentValueText: " + value);
        tvValue.setText(String.format(Locale.getDefault(), "%d %s", value, unit));
    }

    public int getCurrentProgress() {
        // Position 15 of 30 gives 50. When min equals max, maxProgress is 0, so 0 / 0.0 is NaN and
        // casts to 0.
        return (int)((seekBar.getProgress() / (double) maxProgress) * 100);
    }
}
