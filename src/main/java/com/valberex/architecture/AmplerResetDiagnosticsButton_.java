/*
 * Builds the injected form of the button. The constructor fetches both beans and runs afterInject,
 * and onFinishInflate notifies view-change listeners at most once before the normal inflate
 * callback.
 */
package com.valberex.architecture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AmplerResetDiagnosticsButton_ extends AmplerResetDiagnosticsButton
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AmplerResetDiagnosticsButton_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The framework does not inflate buttons created in code, so build calls onFinishInflate
     * itself and the one-time notification still happens.
     */
    public static AmplerResetDiagnosticsButton build(final Context context, final AttributeSet attrs) {
        final AmplerResetDiagnosticsButton_ instance = new AmplerResetDiagnosticsButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the notification to a single run even if onFinishInflate is reached more
        // than once, for example through build and then again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // During injection the static current notifier is swapped for this view's own notifier and
        // restored afterwards. Registrations made while the beans are obtained therefore go to
        // this view, and the caller's notifier comes back unchanged.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(getContext());
        vehicleConfigModel = VehicleConfigModel_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(final int theId) {
        return findViewById(theId);
    }

}
