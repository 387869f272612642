/*
 * Builds a PercentageChanger in code from a name, value range, starting progress, unit and enabled
 * flag, all passed to the superclass. build calls onFinishInflate, which inflates the widget
 * layout, binds tvName, tvValue and seekBar, attaches a seek bar listener and runs afterViews.
 * Each progress change of the bar then calls seekBar() on the superclass.
 */
package com.valberex.architecture.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.widget_percentage_changer, binds the fields by id and wires
 * the handlers.
 */
@SuppressLint("ViewConstructor")
public final class PercentageChanger_
        extends PercentageChanger
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public PercentageChanger_(Context context, String name, long minValue, long maxValue, int currentProgress, String unit, boolean enabled) {
        super(context, name, minValue, maxValue, currentProgress, unit, enabled);
        init_();
    }

    public static PercentageChanger build(Context context, String name, long minValue, long maxValue, int currentProgress, String unit, boolean enabled) {
        PercentageChanger_ instance = new PercentageChanger_(context, name, minValue, maxValue, currentProgress, unit, enabled);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding run once; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_percentage_changer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier stands in for the static one during afterInject; the previous one
        // is then restored so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvName = (TextView) hasViews.internalFindViewById(R.id.tvName);
        tvValue = (TextView) hasViews.internalFindViewById(R.id.tvValue);
        seekBar = (SeekBar) hasViews.internalFindViewById(R.id.seekBar);
        // The listener is attached only when the layout holds a seek bar.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Called for every progress change, whether set by the user or in code, since
                    // fromUser and progress are not passed on.
                    PercentageChanger_.this.seekBar();
                }

                // Touch start and stop do nothing; only progress changes matter.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Runs after the listener is attached, so a progress change made in afterViews also
        // reaches seekBar().
        afterViews();
    }
}
