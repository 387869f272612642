/*
 * Supplies what SimpleViewFragment needs for the nearby-bike list: the view, built around the
 * inherited fragment field, a new BluetoothDeviceListFragment child, and that child's tag.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragment;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragment_;
import com.valberex.architecture.view.devicelist.BluetoothDeviceListView_;

import org.androidannotations.annotations.EFragment;

/**
 * The nearby-bike list of the registering flow, with BluetoothDeviceListFragment as its main
 * child.
 */
@EFragment
public class BluetoothDeviceListViewFragment extends SimpleViewFragment<BluetoothDeviceListFragment> {

    /**
     * A fixed, class-qualified string returned by getMainFragmentTag, so the same tag is given
     * every time it is asked for.
     */
    private static final String DEVICE_LIST_FRAGMENT_TAG = "com.valberex.architecture.fragment.BluetoothDeviceListViewFragment.DEVICE_LIST_FRAGMENT_TAG";

    @Override
    protected View createView(Context context) {
        return BluetoothDeviceListView_.build(getContext(), fragment);
    }

    @Override
    protected BluetoothDeviceListFragment createMainFragment() {
        // A new child comes from the builder on each call, with no arguments added.
        return BluetoothDeviceListFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return DEVICE_LIST_FRAGMENT_TAG;
    }
}
