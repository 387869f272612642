/*
 * Shows the devices a scan found, one button each, and reflects the scan, Bluetooth and location
 * state in a status text and two buttons. Every tap goes to the listener given at construction: a
 * device button sends its own device, and the two fixed buttons ask for a new scan or for
 * Bluetooth to be enabled. The layout fields are filled only after inflation, so the presenter
 * methods must not be called before that.
 */
package com.valberex.architecture.view.devicelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListViewListener;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListViewPresenter;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * The nearby bikes, one button each, with the scan state and the ways to scan again or switch
 * Bluetooth on.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_bluetooth_device_list)
public class BluetoothDeviceListView extends BaseView implements BluetoothDeviceListViewPresenter {

    private final BluetoothDeviceListViewListener listener;

    @ViewById
    LinearLayout llDevices;

    @ViewById
    TextView tvScanState;

    @ViewById
    Button bScanAgain;

    @ViewById
    Button bEnableBluetooth;

    public BluetoothDeviceListView(Context context, BluetoothDeviceListViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void showDevices(List<ValberexBluetoothDevice> devices) {
        // Old rows are removed first, so each call replaces the list; null leaves the list empty
        // rather than unchanged.
        llDevices.removeAllViews();
        if (devices == null) {
            return;
        }
        for (ValberexBluetoothDevice device : devices) {
            Button row = new Button(getContext());
            row.setText(device.getBluetoothDevice().getName());
            // The lambda captures this iteration's device, so each button reports its own device.
            row.setOnClickListener(v -> listener.onDeviceClicked(device));
            llDevices.addView(row);
        }
    }

    @Override
    public void showScanState(boolean scanning, boolean bluetoothOn, boolean locationOn) {
        // The checks run in priority order: Bluetooth off wins over location off, which wins over
        // the scanning text. For example, bluetoothOn true, locationOn false and scanning true
        // show text_location_off.
        if (!bluetoothOn) {
            tvScanState.setText(R.string.text_bluetooth_off);
        } else if (!locationOn) {
            tvScanState.setText(R.string.text_location_off);
        } else {
            tvScanState.setText(scanning ? R.string.text_searching_bikes : R.string.text_pick_your_bike);
        }
        bEnableBluetooth.setVisibility(bluetoothOn ? GONE : VISIBLE);
        // A new scan is offered only when both are on and no scan is running; in the example above
        // the button is disabled and bEnableBluetooth is hidden.
        bScanAgain.setEnabled(bluetoothOn && locationOn && !scanning);
    }

    @Click
    void bScanAgainClicked() {
        listener.onScanAgainClicked();
    }

    @Click
    void bEnableBluetoothClicked() {
        listener.onEnableBluetoothClicked();
    }
}
