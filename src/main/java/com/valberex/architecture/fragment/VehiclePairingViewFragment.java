/*
 * Bike pairing screen that passes its chipId, bluetoothName and address arguments into a new
 * VehiclePairingFragment controller and builds a VehiclePairingView around that controller. The
 * three values are used only when the controller is first created; a controller found again by its
 * tag keeps the values it was built with.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragment_;
import com.valberex.architecture.view.vehiclepairing.VehiclePairingView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Pairing of the bike picked from the list, with VehiclePairingFragment as its main child.
 */
@EFragment
public class VehiclePairingViewFragment extends SimpleViewFragment<VehiclePairingFragment> {

    /**
     * Fully qualified tag that is unique to this screen, so the child lookup in onCreate finds
     * this controller and no other.
     */
    private static final String VEHICLE_PAIRING_FRAGMENT_TAG = "com.valberex.architecture.fragment.VehiclePairingViewFragment.VEHICLE_PAIRING_FRAGMENT_TAG";

    /**
     * Set from the arguments by the generated subclass before super.onCreate runs; it is null when
     * not supplied.
     */
    @FragmentArg
    String chipId;

    @FragmentArg
    String bluetoothName;

    @FragmentArg
    String address;

    @Override
    protected View createView(Context context) {
        return VehiclePairingView_.build(getContext(), fragment);
    }

    @Override
    protected VehiclePairingFragment createMainFragment() {
        // Called only when no child exists under the tag. Each value is passed to its own builder
        // setter, so the order of the calls does not matter.
        return VehiclePairingFragment_.builder().chipId(chipId).address(address).bluetoothName(bluetoothName).build();
    }

    @Override
    protected String getMainFragmentTag() {
        return VEHICLE_PAIRING_FRAGMENT_TAG;
    }
}
