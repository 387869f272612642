/*
 * Keeps the connection service bound only while three conditions hold: the radio model is true,
 * the update state is not UPDATE_IN_PROGRESS, and a chip id is set. bluetoothConnectionBinder
 * re-checks these whenever the radio or update model changes and whenever setVehicleChipId runs.
 * Each bind posts a connection timeout, which is cancelled when the connection-state model turns
 * true; if it fires, it marks the connection as failed and unbinds. On link loss the service is
 * unbound and a delayed retry is scheduled, and onConnectionEstabished resets the retry count.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.UpdateInProgressModel.UpdateState;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionService;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceListener;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.ConnectHelper;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * This class will make sure that there is a bond of {@link com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceImpl}
 * while the Bluetooth radio is on, a vehicle chip id is set and no update is in progress.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BluetoothConnectionServiceHandlerImpl implements BluetoothConnectionServiceListener, BluetoothConnectionServiceHandler {

    /**
     * Caps link-loss retries while the update state is NOT_IN_PROGRESS; while it is
     * UPDATE_PREPARING, retries ignore this cap.
     */
    private static final int RETRY_MAX = 2;
    /**
     * Null until onServiceConnected runs, so getBluetoothConnectionService can return null.
     */
    private BluetoothConnectionService bluetoothConnectionService;

    @RootContext
    Context context;

    @Bean
    UpdateInProgressModel updateInProgressModel;

    @Bean
    BluetoothRadioStateModel bluetoothRadioStateModel;

    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;

    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedStateModel;

    /**
     * A no-argument Handler uses the looper of the thread that creates this object; the timeout
     * and retry runnables and reset's work run there.
     */
    private final Handler handler = new Handler();

    /**
     * True from bindService until unbindService, whether or not onServiceConnected has arrived
     * yet. It stops double binds and stops unbindService on an unbound connection, which throws
     * IllegalArgumentException.
     */
    private boolean serviceStarted;

    private String vehicleChipId;
    /**
     * Counts retries since the last established connection; onConnectionEstabished sets it back to
     * 0.
     */
    int retriesSinceLastConnect = 0;

    @AfterInject
    void afterInject() {
        bluetoothRadioStateModel.addListener(bluetoothConnectionBinder);
        updateInProgressModel.addListener(bluetoothConnectionBinder);

        // A true connection state cancels the pending timeout, so a connection that succeeded is
        // not later marked as failed.
        bluetoothConnectionStateModel.addListener(() -> {
            if (bluetoothConnectionStateModel.getData()) {
                handler.removeCallbacks(connectionTimeoutRunnable);
            }
        });
    }

    private final ObservableListener bluetoothConnectionBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            Utils.logd(" bluetoothConnectionBinder bluetoothRadioStateModel = " + bluetoothRadioStateModel + " vehicleChipId = " + vehicleChipId +
                    " update in progress " + updateInProgressModel.getData());
            // If any condition fails while the service is bound, it is unbound; binding happens
            // only once, while serviceStarted is false.
            if (bluetoothRadioStateModel.getData()  && updateInProgressModel.getData() != UpdateState.UPDATE_IN_PROGRESS  && vehicleChipId != null) {
                if (serviceStarted) {
                    Utils.logd(" bluetoothConnectionBinder service already started");
                    return;
                }
                Utils.logd(" bluetoothConnectionBinder starting");
                startService();
            } else {
                if (!serviceStarted) {
                    return;
                }
                stopService();
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("BluetoothService", "onServiceConnected()");
            // The cast assumes the bound service returns this binder type. Registering as its
            // listener is what delivers onConnectionLost and onConnectionEstabished here.
            bluetoothConnectionService = ((BluetoothConnectionServiceImpl.BluetoothConnectServiceBinder) service).getService();
            bluetoothConnectionService.addListener(BluetoothConnectionServiceHandlerImpl.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("BluetoothService", "onServiceDisconnected()");
        }
    };

    private void startService() {
        Log.i("BluetoothService", "startService()");
        // The failed flag is cleared before each attempt, so it reflects only the latest attempt.
        bluetoothConnectionFailedStateModel.setData(false);
        context.bindService(BluetoothConnectionServiceImpl_.intent(context).extra(BluetoothConnectionServiceImpl.EXTRA_CHIP_ID, vehicleChipId).get(), serviceConnection, Context.BIND_AUTO_CREATE);
        // Removing before posting restarts the timeout on each startService, so one timer runs
        // instead of two.
        handler.removeCallbacks(connectionTimeoutRunnable);
        handler.postDelayed(connectionTimeoutRunnable, ConnectHelper.CONNECTION_TIMEOUT);
        serviceStarted = true;
    }

    private void stopService() {
        Log.i("BluetoothService", "stopService()");
        if (serviceStarted) {
            context.unbindService(serviceConnection);
        }
        serviceStarted = false;
        Log.i("BluetoothService", " stopService() complete");
    }

    @Override
    public void setVehicleChipId(String chipId) {
        // A null id is ignored and the previous id is kept; a non-null id re-evaluates the binding
        // at once.
        if (chipId == null) {
            Utils.logd(" tried to setVehicleChipId to null");
            return;
        }
        vehicleChipId = chipId;
        bluetoothConnectionBinder.onDataChanged();
    }

    /**
     * Characteristic callbacks are ignored; only connection events matter here.
     */
    @Override
    public void onCharacteristicWritten(String serviceUUID, String characteristicUUID, byte[] resultBytes) {

    }

    @Override
    public void onCharacteristicRead(String serviceUUID, String characteristicUUID, byte[] value) {

    }

    @Override
    public void onCharacteristicChanged(String serviceUUID, String characteristicUUID, byte[] value) {

    }

    @Override
    public BluetoothConnectionService getBluetoothConnectionService() {
        return bluetoothConnectionService;
    }

    @Override
    public void onConnectionLost() {
        Utils.logd( " onConnectionLost");
        if (serviceStarted) {
            stopService();
        }
        if (updateInProgressModel.getData() != UpdateState.UPDATE_IN_PROGRESS) {
            // None is scheduled while an update is in progress.
            handler.postDelayed(linklossRetryRunnable, ConnectHelper.CONNECTION_RETRY_TIMEOUT_ON_LINKLOSS);
        } else {
            Utils.logd( " linklossRetryRunnable not set up, updateInProgressModel.getData() = " + updateInProgressModel.getData());
        }
    }

    private final Runnable linklossRetryRunnable = () -> {
        Utils.logd("BluetoothService linkloss retry runnable");
        if (updateInProgressModel.getData() == UpdateState.UPDATE_IN_PROGRESS) {
            return;
        } else if (updateInProgressModel.getData() == UpdateState.UPDATE_PREPARING || (updateInProgressModel.getData() == UpdateState.NOT_IN_PROGRESS && retriesSinceLastConnect < RETRY_MAX)) {
            retriesSinceLastConnect++;
            Utils.logd( " retryCount = " + retriesSinceLastConnect + " updating in progress = " + updateInProgressModel.getData());
            startService();
        }
    };

    private final Runnable connectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("BluetoothService", "connection timeout runnable");
            // Runs only if no true connection state arrived within CONNECTION_TIMEOUT of the last
            // startService.
            bluetoothConnectionFailedStateModel.setData(true);
            if (serviceStarted) {
                Utils.logd( " timoout runable closing service");
                stopService();
            }
        }
    };


    @Override
    public void onConnectionEstabished() {
        retriesSinceLastConnect = 0;
    }

    @Override
    public void reset() {
        // Called from timer threads too, so the work runs on this handler's looper.
        handler.post(() -> {
            // Unbinds first, then re-checks the conditions, so when they still hold the service is
            // bound afresh with the current chip id.
            stopService();
            bluetoothConnectionBinder.onDataChanged();
        });
    }

    @Override
    public void retryBluetoothConnection() {
        // Binds directly, skipping the radio, update and chip-id checks made in
        // bluetoothConnectionBinder, and restarts the timeout.
        startService();
    }
}
