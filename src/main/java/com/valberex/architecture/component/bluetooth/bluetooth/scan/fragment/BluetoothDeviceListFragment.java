/*
 * Connects the nearby-bike list view to the scan models. The scan result model drives the shown
 * devices, while the scan, radio and location state models together drive the scan state display.
 * Clicks from the view come back through the view listener methods. A device click goes up to the
 * fragment listener, "scan again" goes to the scan result model, and "enable Bluetooth" goes to
 * the adapter.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import android.bluetooth.BluetoothManager;

import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothScanStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel;
import com.valberex.architecture.component.location.model.LocationServicesStateModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;

/**
 * Lists the bikes nearby. Observing the scan result model keeps the scan running while the list is
 * shown; a tap hands the bike to the activity.
 */
@EFragment
public class BluetoothDeviceListFragment extends BaseControllerFragment<BluetoothDeviceListFragmentListener, BluetoothDeviceListViewPresenter> implements BluetoothDeviceListViewListener {

    /**
     * The manager is injected as an Android system service, the four models as beans; the scan
     * state model is an application-wide singleton.
     */
    @SystemService
    BluetoothManager bluetoothManager;
    @Bean
    DeviceScanResultModel deviceScanResultModel;
    @Bean
    BluetoothScanStateModel bluetoothScanStateModel;
    @Bean
    BluetoothRadioStateModel bluetoothRadioStateModel;
    @Bean
    LocationServicesStateModel locationServicesStateModel;

    /**
     * Each change of the scan result model re-sends the whole device list, not just the new
     * entries.
     */
    private final ObservableListener devicesBinder = () -> getPresenter().showDevices(deviceScanResultModel.getData());

    /**
     * One listener is bound to three models, so a change in any of them re-sends all three flags
     * together; Boolean.TRUE.equals turns a null state into false.
     */
    private final ObservableListener scanStateBinder = () -> getPresenter().showScanState(
            Boolean.TRUE.equals(bluetoothScanStateModel.getData()),
            Boolean.TRUE.equals(bluetoothRadioStateModel.getData()),
            Boolean.TRUE.equals(locationServicesStateModel.getData()));

    @Override
    protected void bindModels() {
        bind(deviceScanResultModel, devicesBinder);
        bind(new Observable[]{bluetoothScanStateModel, bluetoothRadioStateModel, locationServicesStateModel}, scanStateBinder);
    }

    @Override
    public void onDeviceClicked(ValberexBluetoothDevice device) {
        // The fragment keeps no selection itself; the listener decides what follows the choice.
        getListener().onNearbyBluetoothDeviceSelected(device);
    }

    @Override
    public void onScanAgainClicked() {
        deviceScanResultModel.restartScan();
    }

    @Override
    public void onEnableBluetoothClicked() {
        // Only asks the adapter to switch the radio on; the display changes once the radio state
        // model reports it, through scanStateBinder.
        bluetoothManager.getAdapter().enable();
    }
}
