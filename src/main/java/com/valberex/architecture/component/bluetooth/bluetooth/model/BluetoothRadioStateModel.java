/*
 * Takes the radio state from two sources. getInitialData reads whether the adapter is enabled
 * right now, and the receiver registered in afterInject sets every later value from the adapter's
 * broadcasts.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valberex.architecture.component.shared.model.Model;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * True while the Bluetooth radio is on. It starts from the adapter's state and follows the
 * adapter's state broadcasts.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothRadioStateModel extends Model<Boolean> {
    @RootContext
    Context context;
    @SystemService
    BluetoothManager bluetoothManager;

    @AfterInject
    void afterInject() {
        // Registration needs context to be injected first, which is why it happens in afterInject.
        // The receiver is not unregistered anywhere in this class.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only STATE_ON maps to true. STATE_TURNING_ON, STATE_TURNING_OFF, STATE_OFF and a
                // missing extra, which defaults to STATE_OFF, all give false.
                setData(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON);
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        // On a device without Bluetooth the manager or the adapter is null, and the model then
        // starts as false instead of throwing.
        return bluetoothManager != null && bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled();
    }
}
