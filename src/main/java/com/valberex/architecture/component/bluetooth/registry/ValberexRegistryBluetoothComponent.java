/*
 * Ties the connection and authentication state models to the Bluetooth service. On connection the
 * component registers as a listener. On authentication it queues one register-id write and one
 * register read for each configured registry characteristic. onCharacteristicRead then turns each
 * answer into a scaled value on that characteristic's vehicle data model. Registering from the
 * connection on is what lets it receive the answers the authentication binding asks for, and both
 * steps walk the vehicle config's characteristic list.
 */
package com.valberex.architecture.component.bluetooth.registry;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandler;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionService;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceListener;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.registry.domain.DataType;
import com.valberex.architecture.component.bluetooth.registry.domain.RegistryDataParseInfo;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.shared.DataUtils;
import com.valberex.architecture.component.shared.component.BaseComponent;

import java.util.Arrays;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Once the bike is authenticated, reads the register values of the vehicle config (such as the
 * diagnostics under register DDDD) into their vehicle data: the register id is written to the
 * register id characteristic, and the register value characteristic answers with the id followed
 * by the value bytes.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexRegistryBluetoothComponent extends BaseComponent implements BluetoothConnectionServiceListener {
    /**
     * The GATT service that holds both register characteristics used below.
     */
    private static final String UUID_METRICS_SERVICE = "00001554-1212-efde-1523-785feabcd123";
    private static final String UUID_CHARACTERISTIC_REGISTER = "0000155f-1212-efde-1523-785feabcd123";
    private static final String UUID_CHARACTERISTIC_REGISTER_ID = "00001564-1212-efde-1523-785feabcd123";
    /**
     * Index of the first value byte. The answer's first two bytes carry the register id, such as
     * DDDD, and are skipped before parsing.
     */
    private static final int VALUE_START_POSITION = 2;

    @Bean
    VehicleConfigModel vehicleConfigModel;
    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;
    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;
    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;
    @Bean(BluetoothConnectionServiceHandlerImpl.class)
    BluetoothConnectionServiceHandler bluetoothConnectionServiceHandler;

    @Override
    protected void bindModels() {
        // Listens from the connection on: the service's listener list may not change while it
        // tells its listeners of a read, which is when authentication ends.
        bind(bluetoothConnectionStateModel, () -> {
            BluetoothConnectionService service = bluetoothConnectionServiceHandler.getBluetoothConnectionService();
            // The listener is registered only when the state is connected and a live service
            // exists; a disconnect does nothing here.
            if (bluetoothConnectionStateModel.getData() && service != null) {
                service.addListener(this);
            }
        });
        bind(bluetoothAuthenticationStateModel, () -> {
            BluetoothConnectionService service = bluetoothConnectionServiceHandler.getBluetoothConnectionService();
            // Nothing is queued until the bike is authenticated, the config is loaded and a
            // service exists. A change back to unauthenticated also returns here.
            if (!bluetoothAuthenticationStateModel.getData() || !vehicleConfigModel.isDataAvailable() || service == null) {
                return;
            }
            for (Characteristic characteristic : vehicleConfigModel.getData().getCharacteristics()) {
                if (characteristic.getRegistryDataParseInfo() != null) {
                    // A write and a read are queued as a pair for each characteristic. Because
                    // each answer repeats its register id, onCharacteristicRead matches answers by
                    // that prefix, not by their place in the queue.
                    service.addWriteAction(new BluetoothWriteAction(UUID_METRICS_SERVICE, UUID_CHARACTERISTIC_REGISTER_ID,
                            Utils.hexStringToByteArray(characteristic.getRegistryDataParseInfo().getRegistryId())));
                    service.addReadAction(new BluetoothReadAction(UUID_METRICS_SERVICE, UUID_CHARACTERISTIC_REGISTER));
                }
            }
        });
    }

    @Override
    public void onCharacteristicRead(String characteristicNamespace, String characteristic, byte[] data) {
        // Reads from any other characteristic, or reads arriving before the config is loaded, are
        // ignored; the namespace argument is not checked.
        if (!characteristic.equals(UUID_CHARACTERISTIC_REGISTER) || !vehicleConfigModel.isDataAvailable()) {
            return;
        }
        // Example: the answer bytes DD DD 10 00 give the hex text DDDD1000, which starts with
        // DDDD. Bytes 10 00 are then parsed with that register's calculation and signedness.
        String hex = Utils.bytesToHex(data);
        for (Characteristic registryCharacteristic : vehicleConfigModel.getData().getCharacteristics()) {
            RegistryDataParseInfo info = registryCharacteristic.getRegistryDataParseInfo();
            // The registry id is upper-cased before the prefix test. Every characteristic whose id
            // prefixes the answer receives the value, not only the first one.
            if (info != null && hex.startsWith(info.getRegistryId().toUpperCase())) {
                long value = DataUtils.calculateLongValueFromByteBuffer(Arrays.copyOfRange(data, VALUE_START_POSITION, data.length),
                        info.getCalculation(), info.getType() == DataType.signed);
                // The parsed long is scaled by the characteristic's multiplier before it is stored
                // on the metric's data model.
                vehicleDataModelHandler.get(registryCharacteristic.getMetric()).setData(value * registryCharacteristic.getMultiplier());
            }
        }
    }

    /**
     * Notifications, write confirmations and connection events need no handling here; only
     * register reads carry data.
     */
    @Override
    public void onCharacteristicChanged(String characteristicNamespace, String characteristic, byte[] data) {
    }

    @Override
    public void onCharacteristicWritten(String characteristicNamespace, String characteristic, byte[] data) {
    }

    @Override
    public void onConnectionEstabished() {
    }

    @Override
    public void onConnectionLost() {
    }
}
