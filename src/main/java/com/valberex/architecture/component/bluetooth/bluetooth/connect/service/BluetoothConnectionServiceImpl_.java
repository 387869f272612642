/*
 * Adds field setup and a bond-state broadcast receiver to BluetoothConnectionServiceImpl. onCreate
 * first runs init_, which sets the system BluetoothManager, fetches the shared model singletons
 * and adds the bond action to the filter. It then runs the parent's onCreate and registers the
 * receiver with that filter; onDestroy unregisters it before the parent's teardown. Each
 * bond-state broadcast is unpacked into the new bond state, the device and the previous bond
 * state, which are passed to actionBondStateChanged. The static intent method returns a builder
 * whose intents start this subclass rather than the parent.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.UpdateInProgressModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothScanStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

@SuppressLint("Registered")
public final class BluetoothConnectionServiceImpl_ extends BluetoothConnectionServiceImpl {
    /**
     * Empty until init_ adds its only action, so init_ must run before the receiver is registered
     * in onCreate.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    /**
     * Is registered for as long as the service lives, from onCreate to onDestroy, and only hands
     * the broadcast's values on to the parent class.
     */
    private final BroadcastReceiver bondStateChangedReceiver = new BroadcastReceiver() {
        public static final String ANDROID_BLUETOOTH_DEVICE_EXTRA_BONDSTATE_EXTRA = "android.bluetooth.device.extra.BOND_STATE";
        public static final String ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA = "android.bluetooth.device.extra.DEVICE";
        public static final String ANDROID_BLUETOOTH_DEVICE_EXTRA_PREVIOUSBONDSTATE_EXTRA = "android.bluetooth.device.extra.PREVIOUS_BOND_STATE";

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = null;
            // An intent without extras gets an empty Bundle, so the reads below get their
            // defaults: 0 for both bond states and null for the device.
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            int bondState = extras.getInt(ANDROID_BLUETOOTH_DEVICE_EXTRA_BONDSTATE_EXTRA);
            BluetoothDevice device = extras.getParcelable(ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA);
            int previousBondState = extras.getInt(ANDROID_BLUETOOTH_DEVICE_EXTRA_PREVIOUSBONDSTATE_EXTRA);
            // The arguments are passed as new state, device, previous state, the same order the
            // extras are read in.
            BluetoothConnectionServiceImpl_.this.actionBondStateChanged(bondState, device, previousBondState);
        }
    };

    public static BluetoothConnectionServiceImpl_.IntentBuilder_ intent(Context context) {
        return new BluetoothConnectionServiceImpl_.IntentBuilder_(context);
    }

    private void init_() {
        // The system service is cast to BluetoothManager before it is stored in the parent's
        // field.
        bluetoothManager = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
        // Every model is fetched through getInstance_ with the service as the context, so the
        // service shares these objects with other code that uses the same singletons.
        deviceScanResultModel = com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel_.getInstance_(this);
        bluetoothConnectionStateModel = com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_.getInstance_(this);
        connectedDeviceBluetoothInfoModel =
                com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel_.getInstance_(this);
        bluetoothAddressMapModel = com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel_.getInstance_(this);
        updateInProgressModel = UpdateInProgressModel_.getInstance_(this);
        bluetoothScanStateModel = com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothScanStateModel_.getInstance_(this);
        bluetoothConnectionFailedStateModel = com.valberex.architecture.component.bluetooth.bluetooth.model
                .BluetoothConnectionFailedStateModel_.getInstance_(this);
        bluetoothAuthenticationStateModel = com.valberex.architecture.component.bluetooth.security.model
                .BluetoothAuthenticationStateModel_.getInstance_(this);

        // Only bond-state changes are listened for; no other Bluetooth broadcast reaches the
        // receiver.
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

    }

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate, so the injected fields are already set when the
        // parent's onCreate uses them.
        init_();
        super.onCreate();
        registerReceiver(bondStateChangedReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay paired.
        unregisterReceiver(bondStateChangedReceiver);
        super.onDestroy();
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<BluetoothConnectionServiceImpl_.IntentBuilder_> {


        /**
         * Points the intent at this subclass, so a service started through the builder gets its
         * fields set by init_.
         */
        public IntentBuilder_(Context context) {
            super(context, BluetoothConnectionServiceImpl_.class);
        }

    }
}
