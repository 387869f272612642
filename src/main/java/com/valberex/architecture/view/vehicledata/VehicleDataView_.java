/*
 * Binds VehicleDataView to child views it does not inflate itself, since it is built from a layout
 * with attributes. Once the framework calls onFinishInflate after adding the children, the
 * notifier calls onViewChanged. That method finds each field by id, attaches click listeners to
 * the six buttons and finally runs afterViews. The constructor registers this view with its own
 * notifier around afterInject, and the alreadyInflated_ flag keeps binding to a single pass.
 */
package com.valberex.architecture.view.vehicledata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDataView_
    extends VehicleDataView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against binding twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public VehicleDataView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view created in code gets no framework inflation
     * callback. No layout is inflated here, so fields are found only among children already
     * present.
     */
    public static VehicleDataView build(Context context, AttributeSet attrs) {
        VehicleDataView_ instance = new VehicleDataView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // There is no inflate call here: the children come from the layout this view was
            // declared in.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is saved and restored so registrations made while this view
        // is set up go to its own notifier and not to an enclosing view's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Relies on the generic findViewById, so the result is cast to whatever type the caller
        // assigns it to.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvConnectionState = ((TextView) hasViews.internalFindViewById(R.id.tvConnectionState));
        bEnableBluetooth = ((Button) hasViews.internalFindViewById(R.id.bEnableBluetooth));
        bRetryConnection = ((Button) hasViews.internalFindViewById(R.id.bRetryConnection));
        bPairVehicle = ((Button) hasViews.internalFindViewById(R.id.bPairVehicle));
        pbStateOfCharge = ((ProgressBar) hasViews.internalFindViewById(R.id.pbStateOfCharge));
        tvCloudSoc = ((TextView) hasViews.internalFindViewById(R.id.tvCloudSoc));
        metricsHolder = ((LinearLayout) hasViews.internalFindViewById(R.id.metricsHolder));
        bAssistLevel = ((Button) hasViews.internalFindViewById(R.id.bAssistLevel));
        bLights = ((Button) hasViews.internalFindViewById(R.id.bLights));
        bLock = ((Button) hasViews.internalFindViewById(R.id.bLock));
        tvTripDistance = ((TextView) hasViews.internalFindViewById(R.id.tvTripDistance));
        tvTripDuration = ((TextView) hasViews.internalFindViewById(R.id.tvTripDuration));
        tvNavigationEta = ((TextView) hasViews.internalFindViewById(R.id.tvNavigationEta));
        tvNavigationDistance = ((TextView) hasViews.internalFindViewById(R.id.tvNavigationDistance));
        tvClock = ((TextView) hasViews.internalFindViewById(R.id.tvClock));
        // Each listener is attached only if the id was found; a missing button is left unwired
        // instead of throwing.
        if (bLights != null) {
            bLights.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Forwards to the handler in VehicleDataView, which calls the listener.
                    VehicleDataView_.this.bLightsClicked();
                }
            });
        }
        if (bAssistLevel != null) {
            bAssistLevel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bAssistLevelClicked();
                }
            });
        }
        if (bLock != null) {
            bLock.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bLockClicked();
                }
            });
        }
        if (bPairVehicle != null) {
            bPairVehicle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bPairVehicleClicked();
                }
            });
        }
        if (bEnableBluetooth != null) {
            bEnableBluetooth.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bEnableBluetoothClicked();
                }
            });
        }
        if (bRetryConnection != null) {
            bRetryConnection.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDataView_.this.bRetryConnectionClicked();
                }
            });
        }
        // Runs last so afterViews sees every field bound and every click handler wired.
        afterViews();
    }
}
