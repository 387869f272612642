/*
 * Provides timing constants and static RxJava steps for building a Bluetooth connect chain.
 * stepCheckDeviceValid unwraps a SimpleWrapper and fails if it holds no device.
 * stepCheckPairedAd10Workaround passes the device on only if the adapter's bonded set holds one
 * with the same address; otherwise it errors, and its message says a scan is needed.
 * stepPairDevice asks Utils to pair and passes the device on. stepTroubleShootConnect is an error
 * handler: during an update it rethrows, and otherwise it unpairs, finds the module again by chip
 * id and reruns the given connect step.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.UpdateInProgressModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConnectHelper {

    /**
     * 120 seconds given in milliseconds, so 120000.
     */
    public static final long CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(120);
    public static final long CONNECT_FIRST_TRY_TIMOUT = 36;
    public static final long START_CONNECTION_DELAY = 3;
    public static final long AFTER_CONNECT_DISCOVER_DELAY = 600;
    /**
     * Used here as a number of seconds, added after the module has been found again.
     */
    private static final long TROUBLESHOOT_AFTER_DISCOVER_DELAY = 1;
    public static final long CONNECTION_RETRY_TIMEOUT_ON_LINKLOSS = 50000;
    public static final long NEEDS_BONDING_TIMEOUT = 10;
    /**
     * Used here as a number of seconds, waited between unpairing and looking for the module again.
     */
    private static final long START_TROUBLESHOOT_DELAY = 3;
    public static final long AFTER_UPDATE_REBOOT_WAIT = 10;
    public static final long AFTER_REBOOT_WAIT_TIMEOUT = 120;


    public static Function<BluetoothDevice, ObservableSource<BluetoothDevice>> stepPairDevice() {
        return bluetoothDevice -> {
            // Pairing is started when the function is applied, and the device is emitted as soon
            // as Utils.pair returns; this step does not wait for any bond-state change.
            Utils.pair(bluetoothDevice);
            return Observable.just(bluetoothDevice);
        };
    }

    public static Function<BluetoothConnectionServiceImpl.SimpleWrapper<BluetoothDevice>, ObservableSource<BluetoothDevice>>
    stepCheckDeviceValid() {
        return deviceWrapper -> {
            if (deviceWrapper.obj == null) {
                // Fails the chain here because RxJava 2 rejects a null item in Observable.just
                // with a NullPointerException.
                return Observable.error(new Throwable("Device is null"));
            }
            return Observable.just(deviceWrapper.obj);
        };
    }


    public static Function<BluetoothDevice, Observable<BluetoothDevice>> stepCheckPairedAd10Workaround() {
        return (bluetoothDevice) -> {
            Utils.logd(" inital connect step");
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            // An empty bonded set and a null device both fall through to the error below.
            if (!pairedDevices.isEmpty() && bluetoothDevice != null) {
                for (BluetoothDevice blueDevice : pairedDevices) {
                    // Devices are matched by address string, not by object, and on a match the
                    // caller's own device object is emitted.
                    if (blueDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                        Utils.logd(" paired device " + bluetoothDevice.getAddress() + " MATCH " + blueDevice.getAddress());
                        return Observable.just(bluetoothDevice);
                    }
                }
            }
            return Observable.error(new Throwable("Not paired. Need to scan"));
        };
    }

    public static Function<Throwable, ObservableSource<? extends Boolean>> stepTroubleShootConnect(final android.bluetooth
                                                                                                           .BluetoothDevice bluetoothDevice,
                                                                                                   UpdateInProgressModel.UpdateState
                                                                                                           updateInProgress,
                                                                                                   String chipId,
                                                                                                   Function<BluetoothDevice,
                                                                                                           Observable<Boolean>>
                                                                                                           connectStep,
                                                                                                   Function<String,
                                                                                                           ObservableSource<BluetoothDevice>>
                                                                                                           findModuleWithId) {
        return throwable -> {
            // While an update is in progress no troubleshooting runs, and the original error
            // reaches the subscriber unchanged.
            if (updateInProgress == UpdateInProgressModel.UpdateState.UPDATE_IN_PROGRESS) {
                Utils.logd(" OnErrorResumeNext update in progress. " + throwable);
                return Observable.error(throwable);
            } else {
                Utils.logd(" OnErrorResumeNext " + throwable);
                return troubleShootConnect(bluetoothDevice, chipId, connectStep, findModuleWithId);
            }
        };
    }

    /**
     * Unpairs the known device, waits 3 s, finds the module with this chip id, waits 1 s more,
     * then connects to it. The result is whatever the connect step emits.
     */
    private static Observable<Boolean> troubleShootConnect(BluetoothDevice bluetoothDevice, String chipId,
                                                           Function<BluetoothDevice, Observable<Boolean>>
                                                                   connectStep,
                                                           Function<String, ObservableSource<BluetoothDevice>> findModuleWithId) {
        Utils.logd("\n\n TROUBLESHOOT CONNECT-----------------------");
        // With no known device the unpair step is skipped, but the module is still looked up again
        // by chipId.
        if (bluetoothDevice != null) {
            Utils.unpairDevice(bluetoothDevice);
        }

        // delay runs on RxJava's computation scheduler by default, so findModuleWithId and
        // connectStep are called on that scheduler and not on the caller's thread; the flatMap
        // that re-wraps the device leaves items unchanged.
        return Observable.just(chipId).delay(START_TROUBLESHOOT_DELAY, TimeUnit.SECONDS)
                .flatMap(findModuleWithId).delay(TROUBLESHOOT_AFTER_DISCOVER_DELAY, TimeUnit.SECONDS)
                .flatMap(device -> Observable.just(device))
                .flatMap(connectStep);
    }
}
