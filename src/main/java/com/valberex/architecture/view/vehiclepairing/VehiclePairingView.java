/*
 * Shows the vehicle pairing flow and implements the presenter interface, so a presenter drives the
 * screen and this view only renders. The outer viewFlipper slides from the pairing page to the
 * paired page, and progressViewFlipper separately swaps the progress area to its completed state.
 * A failure logs an analytics event and shows a toast. A tap on the confirmation holder is passed
 * back to the listener.
 */
package com.valberex.architecture.view.vehiclepairing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingViewListener;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingViewPresenter;
import com.valberex.architecture.view.BaseView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_vehicle_pairing)
@SuppressLint("ViewConstructor")
public class VehiclePairingView extends BaseView implements VehiclePairingViewPresenter {
    private final VehiclePairingViewListener listener;
    @ViewById
    ViewFlipper viewFlipper;
    @ViewById
    ViewFlipper progressViewFlipper;
    @ViewById
    ImageView ivVehicle;
    @ViewById
    TextView tvProgress;
    @ViewById
    TextView tvBluetoothName;
    @ViewById
    TextView tvChipId;
    private final FirebaseAnalytics firebase;

    public VehiclePairingView(Context context, VehiclePairingViewListener listener) {
        super(context);
        this.listener = listener;
        // Analytics is taken from the context once and reused for every failure event.
        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The animations are set before any page change, so that showPairedVehicleView slides
        // instead of jumping.
        viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
        viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
    }

    @Override
    public void notifyPairingFailed(RequestError requestError, String message) {
        // The event is logged with no parameters; details of the error go only to the toast.
        firebase.logEvent(FirebaseConstants.EVENT_VEHICLE_PAIRING_FAILED, null);
        showRequestErrorToast(requestError, message);
    }

    @Override
    public void showPairingComplete(String chipid, String vehicleName, Bitmap vehiclePhoto) {
        tvBluetoothName.setText(vehicleName);
        tvChipId.setText(chipid);
        ivVehicle.setImageBitmap(vehiclePhoto);
        tvProgress.setText(R.string.text_paired);
        // Child index 1 is the second child of the progress flipper in the layout, and it holds
        // the completed state.
        progressViewFlipper.setDisplayedChild(1);
    }

    @Override
    public void showPairedVehicleView() {
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * AndroidAnnotations binds this to the view whose id is the method name without the "Clicked"
     * suffix.
     */
    @Click
    void rlPairedConfirmationHolderClicked() {
        listener.onPairCompleteSeen();
    }
}
