/*
 * Scans for Bluetooth LE devices that advertise one of two manufacturer IDs and keeps the accepted
 * ones as a shared list sorted by signal strength. onDataChanged starts a scan when the model is
 * active, the radio and location services are on and no scan is running, and stops it otherwise.
 * Each advertisement goes through onLeScan, which derives a chip id and passes the device through
 * a name-regex filter or, optionally, a remote config check. Accepted devices are added through
 * deviceDiscovered, which also updates the chip-id-to-address map. A scan ends on its own after a
 * timeout posted on a Handler.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.ScanRecord;
import com.valberex.architecture.component.location.model.LocationServicesStateModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.domain.BaseDomain;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class DeviceScanResultModel extends SmartModel<List<ValberexBluetoothDevice>> implements BluetoothAdapter.LeScanCallback {

    /**
     * The Valberex ID is looked up first; the generic ID is used only when no data is present for
     * the first one.
     */
    private static final int VALBEREX_MANUFACTURER_ID = 0x020F;
    private static final int GENERIC_MANUFACTURER_ID = 0xFFFF;
    /**
     * Injected dependencies; the singleton's init_ assigns every one of them before afterInject
     * runs.
     */
    @SystemService
    BluetoothManager bluetoothManager;
    @RootContext
    Context context;
    @Bean
    BluetoothRadioStateModel bluetoothRadioStateModel;
    @Bean
    BluetoothScanStateModel bluetoothScanStateModel;
    @Bean
    BluetoothAddressMapModel bluetoothAddressMapModel;
    @Bean
    LocationServicesStateModel locationServicesStateModel;
    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    /**
     * Latest RSSI per chip id, used only for sorting; it is cleared at each scan start, so old
     * readings don't order a new scan's list.
     */
    private final HashMap<String, Integer> rssiMap = new HashMap<String, Integer>();
    /**
     * Uses the Looper of the thread that builds the model, so the stop timeout runs there.
     */
    private final Handler handler = new Handler();
    /**
     * One shared instance so removeCallbacks can cancel the exact Runnable that was posted.
     */
    private final Runnable stopRunnable = () -> stopScan();

    @Override
    protected List<ValberexBluetoothDevice> getInitialData() {
        // Data starts absent; addDevice creates the list on the first accepted device.
        return null;
    }

    @Override
    public void onDataChanged() {
        Utils.logd(" DeviceScanResultModel onDataChanged()");
        // Any change that arrives while a scan is running fails the first test (because of the
        // scanning check) and stops the scan, even if every other condition still holds.
        if (this.isActive()
                && bluetoothRadioStateModel.getData() && !bluetoothScanStateModel.getData()
                && locationServicesStateModel.getData()) {
            startScan();
        } else if (bluetoothScanStateModel.getData()) {
            stopScan();
        }
    }

    @Override
    public void addDependency(ObservableListener listener) {
        Utils.logd(" before " + dependencies.size());
        super.addDependency(listener);
        Utils.logd(" after " + dependencies.size());
    }

    private void stopScan() {
        Utils.logd(" stopping scan");
        // Cancels the pending timeout so it cannot later stop a newer scan.
        handler.removeCallbacks(stopRunnable);
        bluetoothManager.getAdapter().stopLeScan(DeviceScanResultModel.this);
        bluetoothScanStateModel.setData(false);
    }

    private void startScan() {
        Utils.logd(" starting scan");
        rssiMap.clear();
        // Drops a timeout left over from an earlier scan before arming a new one.
        handler.removeCallbacks(stopRunnable);
        // scan stops by itself after 10 seconds
        handler.postDelayed(stopRunnable, 10000L);
        // The device list is emptied before the scan flag is raised, so observers never see old
        // results marked as a running scan.
        clear();
        bluetoothScanStateModel.setData(true);
        Utils.logd(" called startLeScan " + bluetoothManager.getAdapter().startLeScan(DeviceScanResultModel.this));
    }

    @Override
    protected void createBindings() {
        // Ties this model to the radio and location-services models; the scan-state model is read
        // in onDataChanged but is not bound here.
        bind(this, bluetoothRadioStateModel, locationServicesStateModel);
    }

    @Override
    protected List<ValberexBluetoothDevice> clone(List<ValberexBluetoothDevice> valberexBluetoothDevices) {
        // Shallow copy: a new list that holds the same device objects.
        return new ArrayList<>(valberexBluetoothDevices);
    }

    private String getChipIdFromBytes(byte[] manufacturerSpecificData) {
        if (manufacturerSpecificData == null) {
            return null;
        }
        // Lower-cased hex of the manufacturer data; an empty array yields an empty string, which
        // onLeScan rejects.
        return Utils.bytesToHex(manufacturerSpecificData).toLowerCase();
    }

    private byte[] getValberexManufacturerSpecificDataFromScanRecord(ScanRecord scanRecord) {
        byte[] scanData = scanRecord.getManufacturerSpecificData(VALBEREX_MANUFACTURER_ID);
        if (scanData != null) {
            return scanData;
        } else {
            return scanRecord.getManufacturerSpecificData(GENERIC_MANUFACTURER_ID);
        }
    }

    /**
     * A null record from a parse that failed counts as unsupported.
     */
    private boolean isSupportedDevice(ScanRecord scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        return getValberexManufacturerSpecificDataFromScanRecord(scanRecord) != null;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Parses the raw advertisement bytes that the LE scan callback hands over.
        ScanRecord sr = ScanRecord.parseFromBytes(scanRecord);
        if (!isSupportedDevice(sr)) {
            return;
        }

        // Cannot be null here, because isSupportedDevice has just confirmed that manufacturer data
        // exists.
        String chipId = getChipIdFromBytes(getValberexManufacturerSpecificDataFromScanRecord(sr)).toLowerCase();
        if (TextUtils.isEmpty(chipId)) {
            return;
        }

        shouldAddDevice(chipId, bluetoothDevice, rssi, new ShouldAddListener() {
            @Override
            public void add(String chipId, BluetoothDevice bluetoothDevice, int rssi) {
                deviceDiscovered(bluetoothDevice, chipId, rssi);
            }

            @Override
            public void doNotAdd(String chipId, BluetoothDevice bluetoothDevice, int rssi) {
                Utils.logd(bluetoothDevice.getName() + " No config found");
            }
        });
    }

    private void deviceDiscovered(BluetoothDevice bluetoothDevice, String chipId, int rssi) {
        // The RSSI is recorded even for a known device, so repeated advertisements re-rank the
        // list.
        rssiMap.put(chipId, rssi);
        // Duplicates are detected by MAC address, not chip id; a known address only re-sorts the
        // list and returns, which skips the address-map update.
        if (containsDeviceWithAddress(bluetoothDevice.getAddress())) {
            setData(sortDevicesByRssi(getData()));
            return;
        } else {
            addDevice(new ValberexBluetoothDevice(bluetoothDevice, chipId));
        }

        // The map is written only when the chip id is new or now points to another address, to
        // avoid needless setData notifications.
        if (!bluetoothAddressMapModel.getData().containsKey(chipId) || !Objects.equals(bluetoothAddressMapModel.getData().get(chipId), bluetoothDevice.getAddress())) {
            HashMap<String, String> addressMap = bluetoothAddressMapModel.getData();
            addressMap.put(chipId, bluetoothDevice.getAddress());
            bluetoothAddressMapModel.setData(addressMap);
        }
    }

    private List<ValberexBluetoothDevice> sortDevicesByRssi(List<ValberexBluetoothDevice> devices) {
        // Sorts in place, strongest first: with A at -40 and B at -70, compare(A,B) is
        // (-70).compareTo(-40), which is negative, so A comes first. A chip id with no reading
        // counts as 0 and sorts ahead of any real negative RSSI.
        Collections.sort(devices, (device, device1) -> {
            Integer comparisonValue = (rssiMap.containsKey(device.getChipId()) ? rssiMap.get(device.getChipId()) : Integer.valueOf(0));

            return Objects.requireNonNull(rssiMap.containsKey(device1.getChipId()) ? rssiMap.get(device1.getChipId()) : Integer.valueOf(0)).compareTo(Objects.requireNonNull(comparisonValue));
        });
        return devices;
    }

    private void shouldAddDevice(String chipId, BluetoothDevice bluetoothDevice, int rssi, ShouldAddListener addDeviceListener) {
        // Devices without an advertised name are dropped silently; neither listener callback runs.
        if (bluetoothDevice.getName() == null) {
            return;
        }
        // String.matches needs the whole name to match the regex resource, not just part of it.
        if (bluetoothDevice.getName().matches(getBluetoothNameFilter())) {
            addDeviceListener.add(chipId, bluetoothDevice, rssi);
        } else if (registerApiBtIdFilterEnabled()) {
            checkWithApi(chipId, bluetoothDevice, rssi, addDeviceListener);
        } else {
            addDeviceListener.doNotAdd(chipId, bluetoothDevice, rssi);
        }
    }

    private boolean registerApiBtIdFilterEnabled() {
        return context.getResources().getBoolean(R.bool.check_api_for_bt_id_filer);
    }

    private void checkWithApi(String chipId, BluetoothDevice bluetoothDevice, int rssi, ShouldAddListener addDeviceListener) {
        // A missing API context or a missing "vehicleconfig" link counts as no link.
        String link = userApiContextModel.getData() == null ? null : userApiContextModel.getData().getLink("vehicleconfig");
        if (link == null) {
            Utils.loge("checkWithApi vehicleconfig link null");
            // Without a link, the device is accepted rather than rejected.
            addDeviceListener.add(chipId, bluetoothDevice, rssi);
            return;
        }
        // Asynchronous request to link/chipId; the listener fires later, so the device may be
        // added after the scan has stopped.
        volleyHandler.getRequestQueue().add(new GetRequest<>(link + "/" + chipId, BaseDomain.class, headerHelper.getHeaders(),
                vehicleConfigDomain -> {
                    // Any non-null response body counts as a config being found.
                    if (vehicleConfigDomain != null) {
                        addDeviceListener.add(chipId, bluetoothDevice, rssi);
                    } else {
                        addDeviceListener.doNotAdd(chipId, bluetoothDevice, rssi);
                    }
                }, (error, requestError) -> {
            // A network or server error rejects the device.
            addDeviceListener.doNotAdd(chipId, bluetoothDevice, rssi);
            Utils.loge("add device checking config : " + error.getMessage());
        }));
    }

    private String getBluetoothNameFilter() {
        return context.getString(R.string.bluetooth_device_name_regex);
    }

    private void addDevice(ValberexBluetoothDevice valberexDevice) {

        List<ValberexBluetoothDevice> data = getData();
        // Covers the first device after getInitialData or clear().
        if (data == null) {
            data = new ArrayList<>();
        }

        data.add(valberexDevice);

        data = sortDevicesByRssi(data);

        setData(data);
    }

    private boolean containsDeviceWithAddress(String address) {
        // With no data yet, no address can be present.
        if (!isDataAvailable()) {
            return false;
        }

        for (ValberexBluetoothDevice cd : getData()) {
            if (TextUtils.equals(address, cd.getBluetoothDevice().getAddress())) {
                return true;
            }
        }
        return false;
    }

    public void restartScan() {
        // Stops and starts without checking the radio, location or active state that onDataChanged
        // checks.
        stopScan();
        startScan();
    }

    /**
     * Two outcomes of the acceptance check, so the direct and API-backed paths can share one
     * caller.
     */
    interface ShouldAddListener {
        void add(String chipId, BluetoothDevice bluetoothDevice, int rssi);

        void doNotAdd(String chipId, BluetoothDevice bluetoothDevice, int rssi);
    }
}
