/*
 * Builds a TripDetailViewMetric in code. The constructor registers this view as a listener on its
 * own notifier, then build calls onFinishInflate. That call inflates the metric layout into the
 * view, binds ivIcon, tvTitle and tvValue by id and runs afterViews. Use build, because the
 * constructor alone leaves the views unbound until onFinishInflate runs.
 */
package com.valberex.architecture.view.tripdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_trip_detail_metric and binds the fields by id.
 */
@SuppressLint("ViewConstructor")
public final class TripDetailViewMetric_
        extends TripDetailViewMetric
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public TripDetailViewMetric_(Context context, int iconRes, int titleRes, String value) {
        super(context, iconRes, titleRes, value);
        init_();
    }

    public static TripDetailViewMetric build(Context context, int iconRes, int titleRes, String value) {
        TripDetailViewMetric_ instance = new TripDetailViewMetric_(context, iconRes, titleRes, value);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated_ makes inflation and binding happen once, even if onFinishInflate is
        // called a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_trip_detail_metric, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own during afterInject so the
        // registration lands here. The previous one is then restored for any other view being
        // built.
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
        ivIcon = (ImageView) hasViews.internalFindViewById(R.id.ivIcon);
        tvTitle = (TextView) hasViews.internalFindViewById(R.id.tvTitle);
        tvValue = (TextView) hasViews.internalFindViewById(R.id.tvValue);
        afterViews();
    }

}
