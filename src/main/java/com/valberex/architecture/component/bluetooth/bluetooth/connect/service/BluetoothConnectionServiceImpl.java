/*
 * Android bound service that opens a Bluetooth LE GATT connection to the device matching a chip
 * id, runs read, write and notification-enable requests one at a time, and passes results to
 * registered listeners. onBind takes the chip id, connectToDevice resolves it to an address
 * through the address map model, and connectBluetoothDevice builds an RxJava chain around
 * stepConnect, with ConnectHelper steps for checks, retries and a scan fallback through
 * findModuleWithId. GATT callbacks post their work to one Handler, so the action queue and the
 * connection and discovery fields are read and written on that handler's thread. Service discovery
 * starts after connecting, either at once or after bonding, and is guarded so it runs once per
 * connect attempt.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.UpdateInProgressModel;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothEnableNotificationAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothScanStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel;
import com.valberex.architecture.component.bluetooth.security.ValberexBluetoothSecurityComponent;
import com.valberex.architecture.component.bluetooth.security.domain.BluetoothInfo;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;

@EService
@SuppressLint("Registered")
public class BluetoothConnectionServiceImpl extends Service implements BluetoothConnectionService {

    /**
     * Set false when a chip-id lookup is subscribed and true when a scan result is mapped;
     * scanStoppedListener reads it to decide whether a stopped scan means the device was missed.
     * Being static, it is shared by every instance of the service.
     */
    private static boolean foundDevice;

    @SystemService
    BluetoothManager bluetoothManager;

    @Bean
    BluetoothScanStateModel bluetoothScanStateModel;

    /**
     * Created without an explicit Looper, so it posts to the thread that built the service; GATT
     * callbacks arrive on a background thread and hand their work to this handler.
     */
    final Handler handler = new Handler();
    /**
     * First-in, first-out list of pending GATT actions; the head stays in the list while it runs
     * and is removed only in handleBluetoothActionDone.
     */
    private final ArrayList<BluetoothAction> bluetoothActionQueue = new ArrayList<>();
    @Bean
    DeviceScanResultModel deviceScanResultModel;
    /**
     * Set in onDestroy before disconnecting; a STATE_DISCONNECTED callback emits false while it is
     * true, and an error while it is false.
     */
    boolean intentionalDisconnect;
    private String chipId;
    private BluetoothGatt bluetoothGatt;
    /**
     * Notified of connection established or lost and of read, written and changed characteristic
     * values; addListener keeps out entries that are equal to one already held.
     */
    final ArrayList<BluetoothConnectionServiceListener> listeners = new ArrayList<>();
    /**
     * Starts out disposed so that onDestroy can dispose it even when no connection was ever
     * started.
     */
    private Disposable connectSubscription = Disposables.disposed();
    @Bean
    BluetoothAddressMapModel bluetoothAddressMapModel;

    /**
     * Starts out disposed; the authentication listener added in onCreate disposes it once
     * authentication reports true.
     */
    private Disposable needsBonding = Disposables.disposed();

    /**
     * Receives the scan result whose chip id matches and then completes, or fails with "Device not
     * found" when scanning stops first; as a BehaviorSubject, a late subscriber still gets the
     * latest device.
     */
    BehaviorSubject<ValberexBluetoothDevice> findDeviceResult = BehaviorSubject.create();
    /**
     * Set true on STATE_CONNECTED and false on STATE_DISCONNECTED; connectBluetoothDevice returns
     * early while it is true, and the delayed discovery step checks it again before running.
     */
    boolean connected;
    /**
     * Holds the action whose GATT operation is outstanding; while it is non-null, checkQueue
     * starts nothing, because Android's GATT client handles one operation at a time.
     */
    private BluetoothAction currentBluetoothAction;
    @Bean
    ConnectedDeviceBluetoothInfoModel connectedDeviceBluetoothInfoModel;
    /**
     * discoverGatt and discoverEmmiter are filled in by the delayed step after connecting and read
     * later by discoverIfRequired, which may run from skipBond or from the bond broadcast.
     */
    BluetoothGatt discoverGatt;
    ObservableEmitter<Boolean> discoverEmmiter;
    /**
     * Reset by stepConnect and set by discoverIfRequired, so discoverServices is called at most
     * once for each connect attempt.
     */
    private boolean discoverCalled = false;
    @Bean
    UpdateInProgressModel updateInProgressModel;

    /**
     * UUID of the client characteristic configuration descriptor; writing its enable value makes
     * the peripheral start sending notifications.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Ten-second timer started together with service discovery; onServicesDiscovered disposes it,
     * and if it fires first the connect emitter fails.
     */
    Disposable dispDiscoverTimeout;
    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;
    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedStateModel;
    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;

    /**
     * Uses contains, and therefore equals, so registering the same listener twice leaves a single
     * entry and a single callback per event.
     */
    @Override
    public void addListener(BluetoothConnectionServiceListener btCListener) {
        if (!listeners.contains(btCListener)) {
            listeners.add(btCListener);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Utils.logd(" service created");

        // log errors that RxJava could not deliver and report a lost connection for known causes
        RxJavaPlugins.setErrorHandler(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Utils.loge(" Uncaught BTC rx error " + throwable);
                // The message comes from the cause rather than the throwable itself, because
                // RxJava wraps an error it could not deliver; a missing cause or message becomes
                // "" so that equals cannot fail. Example: a disposed connect emitter gets
                // onError(Throwable("Disconnected")), RxJava wraps it, the cause message is
                // "Disconnected", so every listener gets onConnectionLost and the failed-state
                // model is set true.
                String errorMessage =
                        throwable.getCause() == null ?
                                "" :
                                throwable.getCause().getMessage() == null ?
                                        "" :
                                        throwable.getCause().getMessage();
                if (errorMessage.equals("Disconnected") || errorMessage.equals("Device not found")) {
                    for (BluetoothConnectionServiceListener bluetoothConnectionServiceListener : listeners) {
                        Utils.logd(" calling onConnectionLost() 1 on " + bluetoothConnectionServiceListener);
                        bluetoothConnectionServiceListener.onConnectionLost();
                    }
                    bluetoothConnectionFailedStateModel.setData(true);
                }
                throwable.printStackTrace();
            }
        });

        // Each change of the authentication model is checked, and only a true value disposes
        // needsBonding.
        bluetoothAuthenticationStateModel.addListener(new ObservableListener() {
            @Override
            public void onDataChanged() {
                if (bluetoothAuthenticationStateModel.getData()) {
                    Utils.logd("KLTest disposing");
                    needsBonding.dispose();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.logd("BluetoothConnectionServiceImpl onDestroy_______");
        // The connect chain is disposed first, so its steps stop emitting before the GATT
        // connection is torn down below.
        connectSubscription.dispose();
        ((ValberexApplication) getApplication()).setDefaultErrorHandler();
        deviceScanResultModel.removeListener(deviceScanResultModelListener);
        bluetoothConnectionStateModel.setData(false);
        // close bluetooth communication
        intentionalDisconnect = true;
        // Because intentionalDisconnect was set just above, a disconnect callback handled after
        // this point emits false rather than an error; the field is then cleared so that
        // checkQueue and the bond receiver ignore this connection.
        if (bluetoothGatt != null) {
            Utils.logd("disconnect 1");
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        deviceScanResultModel.removeDependency(deviceScanResultModelListener);
        bluetoothScanStateModel.removeListener(scanStoppedListener);
    }

    /**
     * Fires on each scan-state change; a stop with no match errors findDeviceResult, so the scan
     * fallback in the connect chain fails instead of waiting forever.
     */
    private ObservableListener scanStoppedListener = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!bluetoothScanStateModel.getData() && !foundDevice) {
                findDeviceResult.onError(new Throwable("Device not found"));
            }
        }
    };

    /**
     * Starts the head of the queue only when a GATT object exists and no action is in flight. It
     * is called after every enqueue and every completion, so the queue drains strictly one action
     * at a time.
     */
    private void checkQueue() {

        if (bluetoothGatt == null || currentBluetoothAction != null) return;

        // Only peeks at the head; the action stays queued until its completion callback removes
        // it.
        final BluetoothAction nextBluetoothAction = bluetoothActionQueue.size() > 0 ? bluetoothActionQueue.get(0) : null;

        if (nextBluetoothAction == null) return;

        currentBluetoothAction = nextBluetoothAction;

        handleAction(currentBluetoothAction);
    }

    private void handleAction(BluetoothAction bluetoothAction) {
        // Each handler either starts a GATT operation whose callback later finishes the action, or
        // finishes it at once when the service or characteristic is missing.
        if (bluetoothAction instanceof BluetoothReadAction) {
            handleReadAction(((BluetoothReadAction) bluetoothAction));
        } else if (bluetoothAction instanceof BluetoothWriteAction) {
            handleWriteAction(((BluetoothWriteAction) bluetoothAction));
        } else if (bluetoothAction instanceof BluetoothEnableNotificationAction) {
            handleEnableNotificationAction(((BluetoothEnableNotificationAction) bluetoothAction));
        }
    }

    /**
     * A missing service or characteristic completes the action straight away so the queue keeps
     * moving; otherwise onCharacteristicRead finishes it and delivers the value.
     */
    private void handleReadAction(BluetoothReadAction bluetoothReadAction) {
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(bluetoothReadAction.getServiceUUID()));
        if (gattService == null) {
            handleBluetoothActionDone();
            return;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(bluetoothReadAction.getCharacteristicUUID()));
        if (gattCharacteristic == null) {
            handleBluetoothActionDone();
            return;
        }
        bluetoothGatt.readCharacteristic(gattCharacteristic);
    }

    /**
     * Stores the new value on the characteristic and then writes it; onCharacteristicWrite
     * finishes the action, and a missing service or characteristic finishes it immediately.
     */
    private void handleWriteAction(BluetoothWriteAction bluetoothWriteAction) {
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(bluetoothWriteAction.getServiceUUID()));
        if (gattService == null) {
            handleBluetoothActionDone();
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = gattService.getCharacteristic(UUID.fromString(bluetoothWriteAction.getCharacteristicUUID()));
        if (bluetoothGattCharacteristic == null) {
            handleBluetoothActionDone();
            return;
        }
        bluetoothGattCharacteristic.setValue(bluetoothWriteAction.getNewValue());
        bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * Checks for both the service and the characteristic before delegating, so
     * setCharacteristicNotification always receives a non-null characteristic.
     */
    private void handleEnableNotificationAction(BluetoothEnableNotificationAction bluetoothEnableNotificationAction) {
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(bluetoothEnableNotificationAction.getServiceUUID()));
        if (gattService == null || gattService.getCharacteristic(UUID.fromString(bluetoothEnableNotificationAction.getCharacteristicUUID())) == null) {
            handleBluetoothActionDone();
            return;
        }
        setCharacteristicNotification(gattService
                .getCharacteristic(UUID.fromString(bluetoothEnableNotificationAction.getCharacteristicUUID())), true);
    }

    /**
     * Turns on local delivery for the characteristic and then writes the enable value to its
     * configuration descriptor; onDescriptorWrite finishes the action. With no descriptor, the
     * action finishes at once. The only caller passes true.
     */
    private void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            handleBluetoothActionDone();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * The chip id is saved in a field so the scan listener can match results against it later.
     * When the map holds no address for it, null goes down the connect chain in place of a device.
     */
    private void connectToDevice(String chipId) {
        this.chipId = chipId;    // chipId we want to communicate with
        Utils.logd("ConnectToDevice called");

        if (bluetoothAddressMapModel.getData().get(chipId) != null && bluetoothManager.getAdapter().getRemoteDevice(bluetoothAddressMapModel.getData().get(chipId)) != null) {
            connectBluetoothDevice(bluetoothManager.getAdapter().getRemoteDevice(bluetoothAddressMapModel.getData().get(chipId)));
        } else {
            connectBluetoothDevice(null);
        }
    }

    /**
     * Does nothing while already connected; otherwise it closes any old GATT object and subscribes
     * a new connect chain, replacing connectSubscription.
     */
    private void connectBluetoothDevice(BluetoothDevice bluetoothDeviceToCheck) {

        Utils.logd("connectBluetoothDevice " + bluetoothDeviceToCheck);

        // check device is connected
        if (connected) return;

        // ensure we have a clean gatt object before we open a new connection
        if (bluetoothGatt != null) {
            Utils.logd("KLTest bluetoothGatt.close()");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        // A one-element array lets the lambdas below share a mutable flag. It is set on the first
        // value from the connect step, and the timeout fallback errors only when it is still
        // false. Example: the connect step emits true before the timeout, the flag becomes true,
        // and the fallback emits nothing.
        final boolean[] emitted = {false};
        // Order of steps: wrap the device, which may be null, wait the start delay, run the
        // ConnectHelper checks, connect, and time out if no value arrives. A failure goes to the
        // troubleshoot step, which receives the connect and scan functions, and anything still
        // failing ends in connectErrorHandler, which turns it into false.
        connectSubscription =
                Observable.just(new SimpleWrapper<>(bluetoothDeviceToCheck))
                        .delay(ConnectHelper.START_CONNECTION_DELAY, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ConnectHelper.stepCheckDeviceValid())
                        .flatMap(ConnectHelper.stepCheckPairedAd10Workaround())
                        .flatMap(callConnectStep())
                        .doOnNext(aBoolean -> emitted[0] = true).timeout(ConnectHelper.CONNECT_FIRST_TRY_TIMOUT, TimeUnit.SECONDS, new ObservableSource<Boolean>() {
                            @Override
                            public void subscribe(Observer<? super Boolean> observer) {
                                if (!emitted[0]) {
                                    observer.onError(new Throwable("Timeout, no connection"));
                                }
                            }
                        })
                        .onErrorResumeNext(ConnectHelper.stepTroubleShootConnect(bluetoothDeviceToCheck, getUpdateInProgress(), chipId, callConnectStep(), callFindModuleWithId()))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(connectErrorHandler())
                        .doOnComplete(() -> Utils.logd("connectBluetoothDevice COMPLETED"))
                        .doOnDispose(() -> Utils.logd("connectBluetoothDevice DISPOSED"))
                        .subscribe(aBoolean -> {
                            // True means the GATT link reached STATE_CONNECTED. False comes from
                            // an intentional disconnect or from connectErrorHandler, and listeners
                            // are called only for true.
                            if (aBoolean) {
                                Utils.logd("retryCount reset");
                                for (BluetoothConnectionServiceListener bluetoothConnectionServiceListener : listeners) {
                                    Utils.logd("calling onConnectionEstabished on " + bluetoothConnectionServiceListener);
                                    bluetoothConnectionServiceListener.onConnectionEstabished();
                                }
                            }
                            Utils.logd("Connected " + aBoolean);
                        }, e -> Utils.logd("BluetoothConnectionServiceImpl onError should never call"));
    }

    @NonNull
    private io.reactivex.functions.Function<BluetoothDevice, Observable<Boolean>> callConnectStep() {
        return new io.reactivex.functions.Function<BluetoothDevice, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> apply(BluetoothDevice bluetoothDevice) throws Exception {
                return stepConnect(bluetoothDevice);
            }
        };
    }

    /**
     * Read once while the chain is built, so the troubleshoot step sees the update state as it was
     * when connectBluetoothDevice ran.
     */
    private UpdateInProgressModel.UpdateState getUpdateInProgress() {
        return updateInProgressModel.getData();
    }

    @NonNull
    private io.reactivex.functions.Function<Throwable, ObservableSource<? extends Boolean>> connectErrorHandler() {
        return throwable -> {
            Utils.loge("connect error " + throwable);
            throwable.printStackTrace();
            for (BluetoothConnectionServiceListener bluetoothConnectionServiceListener : listeners) {
                Utils.logd("calling onConnectionLost() 2 on " + bluetoothConnectionServiceListener);
                bluetoothConnectionServiceListener.onConnectionLost();
            }
            bluetoothConnectionFailedStateModel.setData(true);
            return Observable.just(false);
        };
    }

    @NonNull
    private io.reactivex.functions.Function<String, ObservableSource<BluetoothDevice>> callFindModuleWithId() {
        return new io.reactivex.functions.Function<String, ObservableSource<BluetoothDevice>>() {
            @Override
            public ObservableSource<BluetoothDevice> apply(String s) throws Exception {
                return findModuleWithId(s);
            }
        };
    }

    /**
     * Subscribing registers the scan listeners, and the mapping marks the lookup as found and
     * unwraps the platform device; foundDevice is reset first so an earlier lookup does not count.
     */
    private Observable<BluetoothDevice> findModuleWithId(String s) {
        Utils.logd("findModuleWithId");
        foundDevice = false;
        return
                findDeviceResult
                .map(new io.reactivex.functions.Function<ValberexBluetoothDevice, BluetoothDevice>() {
                    @Override
                    public BluetoothDevice apply(ValberexBluetoothDevice valberexBluetoothDevice) throws Exception {
                        Utils.logd("findModuleWithId " + printInfo(valberexBluetoothDevice));
                        foundDevice = true;
                        return valberexBluetoothDevice.getBluetoothDevice();
                    }
                })
                .doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Utils.logd("findModuleWithId onSub startBluetoothScan");
                        startBluetoothScan();
                    }
                });
    }

    @NonNull
    private String printInfo(ValberexBluetoothDevice valberexBluetoothDevice) {
        return "MAC: " + valberexBluetoothDevice.getBluetoothDevice().getAddress() + " Name: " + valberexBluetoothDevice.getBluetoothDevice().getName() + " Chip: " + valberexBluetoothDevice.getChipId();
    }

    /**
     * On each scan-result change it walks every scanned device. The first one whose chip id equals
     * the saved chipId is published, and the dependency is removed so later results are ignored.
     */
    private final ObservableListener deviceScanResultModelListener = new ObservableListener() {
        @Override
        public void onDataChanged() {

            if (!deviceScanResultModel.isDataAvailable()) return;

            for (ValberexBluetoothDevice device : deviceScanResultModel.getData()) {
                Utils.logi(" looking for device " + chipId + " found kl100 chipId = " + device.getChipId());

                if (device.getChipId().equals(chipId)) {
                    deviceFound(device);
                    deviceScanResultModel.removeDependency(deviceScanResultModelListener);
                    return;
                }
            }
        }
    };

    /**
     * onNext followed by onComplete, so the lookup yields exactly one device and then ends.
     */
    private void deviceFound(ValberexBluetoothDevice valberexBluetoothDevice) {
        findDeviceResult.onNext(valberexBluetoothDevice);
        findDeviceResult.onComplete();
    }

    /**
     * Clears the discovery state before each attempt. The connection is opened only when the
     * returned Observable is subscribed, and its emitter gets true on connect, false on an
     * intentional disconnect, and an error on any other disconnect.
     */
    private Observable<Boolean> stepConnect(final BluetoothDevice bluetoothDeviceToCheck) {
        Utils.logd("connectStep");
        discoverGatt = null;
        discoverCalled = false;
        return Observable.create(e -> {
            // Create gatt callback
            BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
                // Belongs to this attempt's callback object; a repeated report of the same state
                // is ignored, so a connect is not emitted twice.
                int lastState = -1;

                @Override
                public void onConnectionStateChange(final BluetoothGatt gatt,
                                                    int status,
                                                    int newState) {

                    Utils.logd("onConnectionStateChange " + newState + " status " + status);

                    // On status 133 the device is unpaired through Utils before the state change
                    // is handled on the handler.
                    if (status == 133) {
                        Utils.logd("onConnectionStateChange Gatt 133");
                        Utils.unpairDevice(gatt.getDevice());
                    }
                    // Moves the state handling onto the handler's thread, where the connected
                    // flag, the queue and the discovery fields are also used.
                    handler.post(() -> {
                        if (newState != lastState) {
                            Utils.logd("onConnectionStateChange Post Handler");
                            lastState = newState;
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                Utils.logd(" STATE_CONNECTED");
                                connected = true;
                                e.onNext(true);
                                // discover services after a short delay
                                handler.postDelayed(() -> {
                                    Utils.logd("onConnectionStateChange Post Handler2");
                                    discoverGatt = gatt;
                                    discoverEmmiter = e;
                                    //make sure we have not disconnected in the meantime
                                    if (connected) {
                                        Utils.logd("KLTest PostHandler 1 = " + gatt.getDevice().getBondState());
                                        // While bonding or not bonded, skipBond goes ahead without
                                        // waiting; when already bonded, discovery starts directly.
                                        // Either way discoverCalled prevents a second discovery
                                        // when the bonded broadcast arrives later.
                                        if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDING || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                                            Utils.logd(" not calling discover because sate is " + gatt.getDevice().getBondState());
                                            Utils.logd(" fake bond sub set up");
                                            skipBond();
                                            Utils.logd("KLTest creating");
                                        } else {
                                            Utils.logd(" calling discover 1 " + Utils.getBluetoothBondStateString(gatt.getDevice().getBondState()));
                                            discoverIfRequired(e);
                                        }
                                    } else Utils.loge(" disconnected before postDelayed called");
                                }, ConnectHelper.AFTER_CONNECT_DISCOVER_DELAY);
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                Utils.logd("new state disconnected. setting model false");
                                bluetoothConnectionStateModel.setData(false);
                                connected = false;

                                if (!intentionalDisconnect) {
                                    Utils.logd(" STATE_DISCONNECTED unintentionalDisconnect");
                                    // The error is skipped only when the emitter is disposed and
                                    // an update is in progress. Example: disposed emitter with
                                    // NOT_IN_PROGRESS: onError cannot be delivered, RxJava hands
                                    // it to the global handler from onCreate, which sees
                                    // "Disconnected" and reports the connection lost.
                                    if (e.isDisposed() && updateInProgressModel.getData() != UpdateInProgressModel.UpdateState.NOT_IN_PROGRESS) {
                                        Utils.loge(" disconnected but emitter is dispossed");
                                    } else {
                                        e.onError(new Throwable("Disconnected"));
                                    }
                                } else {
                                    Utils.logd(" STATE_DISCONNECTED intentionalDisconnect");
                                    e.onNext(false);
                                }
                            }
                        }
                    });
                }

                // Only the security service is checked; characteristics are not inspected.
                private boolean gattContainsRequiredServicesAndCharacteristics(BluetoothGatt gatt) {
                    if (gatt.getService(UUID.fromString(ValberexBluetoothSecurityComponent.UUID_SECURITY_SERVICE)) == null) {
                        return false;
                    }
                    return true;
                }

                @Override
                public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                    // Disposes the discovery timeout first, so a late result does not also fail
                    // the emitter. Only a successful discovery that includes the security service
                    // publishes the device address and name and sets the connection state true;
                    // any other result only logs.
                    handler.post(() -> {
                        Utils.logi(" onServicesDiscovered() " + status);
                        dispDiscoverTimeout.dispose();
                        if (!gattContainsRequiredServicesAndCharacteristics(gatt)) {
                            Utils.loge(" Missing Security service.");
                        }
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (gattContainsRequiredServicesAndCharacteristics(gatt)) {
                                BluetoothInfo bluetoothInfo = new BluetoothInfo();
                                bluetoothInfo.setAddress(gatt.getDevice().getAddress());
                                bluetoothInfo.setName(gatt.getDevice().getName());
                                connectedDeviceBluetoothInfoModel.setData(bluetoothInfo);
                                bluetoothConnectionStateModel.setData(true);
                            }
                        }
                    });
                }

                @Override
                public void onCharacteristicRead(final BluetoothGatt gatt,
                                                 final BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    handler.post(() -> {
                        Utils.logi(" onCharacteristicRead() [" + characteristic.getUuid() + "]: " + Utils.bytesToHex(characteristic.getValue()) +
                                " status: " + status);
                        // A read finishes the current action whatever its status; the listeners
                        // get the value only from a successful read and when it is not null.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (characteristic.getValue() != null) {
                                for (BluetoothConnectionServiceListener bluetoothConnectionServiceListener : listeners) {
                                    bluetoothConnectionServiceListener.onCharacteristicRead(
                                            characteristic.getService().getUuid().toString(),
                                            characteristic.getUuid().toString(), characteristic.getValue());
                                }
                            }
                        }
                        handleBluetoothActionDone();
                    });
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
                    // The action finishes whatever the status, and listeners hear about the write
                    // whenever the characteristic holds a non-null value.
                    handler.post(() -> {
                        Utils.logi(" onCharacteristicWrite() [" + characteristic.getUuid() + "]: " + Utils.bytesToHex(characteristic.getValue()));
                        if (characteristic.getValue() != null) {
                            for (BluetoothConnectionServiceListener bluetoothConnectionServiceListener : listeners) {
                                bluetoothConnectionServiceListener.onCharacteristicWritten(
                                        characteristic.getService().getUuid().toString(),
                                        characteristic.getUuid().toString(), characteristic.getValue());
                            }
                        }
                        handleBluetoothActionDone();
                    });
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
                    // Completes the notification-enable action whatever the status, which frees
                    // the queue for the next action.
                    handler.post(() -> handleBluetoothActionDone());
                }

                @Override
                public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                    // Notifications are not part of the action queue, so they are passed to
                    // listeners without finishing any action.
                    handler.post(() -> {
                        if (characteristic.getValue() != null) {
                            for (BluetoothConnectionServiceListener bluetoothConnectionServiceListener : listeners) {
                                bluetoothConnectionServiceListener.onCharacteristicChanged(
                                        characteristic.getService().getUuid().toString(),
                                        characteristic.getUuid().toString(), characteristic.getValue());
                            }
                        }
                    });
                }

            };

            // connect
            Utils.logd(" calling connect " + bluetoothDeviceToCheck.getAddress());
            // Closes the previous GATT object before the new connectGatt replaces the field. False
            // for autoConnect asks for a direct connection attempt.
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
            bluetoothGatt = bluetoothDeviceToCheck.connectGatt(this, false, gattCallback);
        });
    }

    /**
     * Fires for bond changes of any device. On BOND_BONDED of the connected device it starts
     * discovery if still pending and re-sends the current action. With no current action
     * handleAction does nothing, since null matches no type.
     */
    @org.androidannotations.annotations.Receiver(actions = BluetoothDevice.ACTION_BOND_STATE_CHANGED)
    void actionBondStateChanged(@Receiver.Extra(BluetoothDevice.EXTRA_BOND_STATE) int bondState, @Receiver.Extra(BluetoothDevice.EXTRA_DEVICE) BluetoothDevice device, @Receiver.Extra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE) int previousBondState) {
        Utils.logd("KLTest CoBlu onBondingStateChanged() " + device.getAddress() + Utils.getBluetoothBondStateString(previousBondState) + " --> " + Utils.getBluetoothBondStateString(bondState));
        // BluetoothDevice.equals compares addresses, so bond changes of other devices, or arriving
        // while no GATT object is open, are ignored.
        if (bondState == BluetoothDevice.BOND_BONDED && bluetoothGatt != null && device.equals(bluetoothGatt.getDevice())) {
            Utils.logd("CoBlu retryingAction");
            discoverIfRequired(discoverEmmiter);
            handleAction(currentBluetoothAction);
        }

    }

    /**
     * Carries on as if bonding had finished: it starts discovery if still pending and re-sends the
     * current action.
     */
    void skipBond() {
        discoverIfRequired(discoverEmmiter);
        handleAction(currentBluetoothAction);
    }

    /**
     * Runs only with a pending gatt and emitter and no earlier call. It starts the ten-second
     * timer, whose firing errors the given emitter unless it was disposed, then starts discovery
     * and clears discoverGatt so any further call does nothing.
     */
    final void discoverIfRequired(final ObservableEmitter<Boolean> emitter) {
        if (!discoverCalled && discoverGatt != null && discoverEmmiter != null) {
            discoverCalled = true;
            Utils.logd(" calling discover 2b");
            dispDiscoverTimeout = Observable.timer(10, TimeUnit.SECONDS).subscribe(new io.reactivex.functions.Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    if (!dispDiscoverTimeout.isDisposed()) {
                        Utils.loge("Discover failed quietly");
                        emitter.onError(new Throwable("Discover failed quietly"));
                    }
                }
            });
            discoverGatt.discoverServices();
            discoverGatt = null;
        } else {
            Utils.logd(" not calling discover");
        }
    }

    /**
     * Expects an action in flight: it removes it from the queue, tells the action's own listener,
     * clears the slot and starts the next queued action.
     */
    final void handleBluetoothActionDone() {
        bluetoothActionQueue.remove(currentBluetoothAction);
        if (currentBluetoothAction.getListener() != null) {
            currentBluetoothAction.getListener().onActionDone();
        }
        currentBluetoothAction = null;
        checkQueue();
    }

    /**
     * Registers the listeners for scan results and scan state; the results dependency is removed
     * when the chip id matches, and both are removed in onDestroy.
     */
    private void startBluetoothScan() {
        Utils.logi(" BluetoothConnectionServiceImpl.startBluetoothScan() called");
        deviceScanResultModel.addDependency(deviceScanResultModelListener);
        bluetoothScanStateModel.addListener(scanStoppedListener);
    }

    /**
     * Each bind that carries an intent starts a connection to the chip id in EXTRA_CHIP_ID; the
     * binder returned gives callers this service.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            connectToDevice(intent.getStringExtra(EXTRA_CHIP_ID));
        }
        return new BluetoothConnectServiceBinder();
    }

    @Override
    public void addEnableNotificationsAction(BluetoothEnableNotificationAction bluetoothEnableNotificationAction) {
        addBluetoothActionToQueue(bluetoothEnableNotificationAction);
    }

    @Override
    public void addReadAction(BluetoothReadAction bluetoothReadAction) {
        addBluetoothActionToQueue(bluetoothReadAction);
    }

    @Override
    public void addWriteAction(BluetoothWriteAction bluetoothWriteAction) {
        addBluetoothActionToQueue(bluetoothWriteAction);
    }

    /**
     * Appends to the tail and tries to start it; if another action is in flight, it waits for that
     * one to finish.
     */
    private void addBluetoothActionToQueue(BluetoothAction bluetoothAction) {
        bluetoothActionQueue.add(bluetoothAction);
        checkQueue();
    }

    /**
     * Local binder whose getService returns this service instance, so callers use it directly
     * through the BluetoothConnectionService interface.
     */
    public class BluetoothConnectServiceBinder extends Binder {

        public BluetoothConnectionService getService() {
            return BluetoothConnectionServiceImpl.this;
        }
    }

    /**
     * Intent extra key that onBind reads to get the chip id to connect to.
     */
    public static final String EXTRA_CHIP_ID = "com.valberex.architecture.component.bluetooth.bluetooth.connect.service.EXTRA_CHIP_ID";

    /**
     * Holds a value that may be null so it can travel as an RxJava item, since RxJava 2 does not
     * allow null items.
     */
    public class SimpleWrapper<T> {
        T obj;

        public SimpleWrapper(T t) {
            obj = t;
        }
    }
}
