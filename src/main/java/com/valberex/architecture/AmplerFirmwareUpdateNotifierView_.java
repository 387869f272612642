/*
 * Concrete view that fills the update model field and calls afterInject from its constructor, then
 * calls afterViews once, after the first onFinishInflate. init_ swaps in this view's own notifier
 * while injecting, so the registration made there goes to this instance. It then restores the
 * previous notifier.
 */
package com.valberex.architecture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AmplerFirmwareUpdateNotifierView_ extends AmplerFirmwareUpdateNotifierView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AmplerFirmwareUpdateNotifierView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init_();
    }

    /**
     * For creating the view in code: it calls onFinishInflate itself, which inflation would
     * otherwise do.
     */
    public static AmplerFirmwareUpdateNotifierView build(Context context, AttributeSet attrs) {
        AmplerFirmwareUpdateNotifierView_ instance = new AmplerFirmwareUpdateNotifierView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag lets the view-changed notice fire only on the first call, while the parent's
        // onFinishInflate runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        vehicleUpdateInfoModel = VehicleUpdateInfoModel_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }
}
