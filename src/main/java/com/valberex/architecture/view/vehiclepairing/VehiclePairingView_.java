/*
 * Builds a VehiclePairingView in code. The listener is handed to the superclass constructor and
 * the view is registered on its own notifier. build then calls onFinishInflate to inflate the
 * pairing layout, bind the two flippers, the vehicle image and the three text fields by id, wire
 * the confirmation holder's click and run afterViews. The constructor alone leaves all fields
 * unbound until onFinishInflate runs.
 */
package com.valberex.architecture.view.vehiclepairing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.view_vehicle_pairing, binds the fields by id and wires
 * the click handlers.
 */
@SuppressLint("ViewConstructor")
public final class VehiclePairingView_
        extends VehiclePairingView
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public VehiclePairingView_(Context context, VehiclePairingViewListener listener) {
        super(context, listener);
        init_();
    }

    public static VehiclePairingView build(Context context, VehiclePairingViewListener listener) {
        VehiclePairingView_ instance = new VehiclePairingView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Keeps the layout from being inflated and bound twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_vehicle_pairing, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap around afterInject routes registrations made during setup to this view's
        // notifier and then restores the one in effect before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets callers assign the result to any View subtype; a wrong type
        // fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewFlipper = (ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipper);
        progressViewFlipper = (ViewFlipper) hasViews.internalFindViewById(R.id.progressViewFlipper);
        ivVehicle = (ImageView) hasViews.internalFindViewById(R.id.ivVehicle);
        tvProgress = (TextView) hasViews.internalFindViewById(R.id.tvProgress);
        tvBluetoothName = (TextView) hasViews.internalFindViewById(R.id.tvBluetoothName);
        tvChipId = (TextView) hasViews.internalFindViewById(R.id.tvChipId);
        // The confirmation holder is looked up only to attach its click handler; if the id is
        // absent, the click is simply not wired.
        View view_rlPairedConfirmationHolder = hasViews.internalFindViewById(R.id.rlPairedConfirmationHolder);
        if (view_rlPairedConfirmationHolder != null) {
            view_rlPairedConfirmationHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    VehiclePairingView_.this.rlPairedConfirmationHolderClicked();
                }
            });
        }
        // Runs last so afterViews sees every field bound and the click wired.
        afterViews();
    }
}
