/*
 * Bridges the bike's Bluetooth characteristics and the app's models, using the vehicle config as
 * the map between them. The connection state model makes the component listen to the connection
 * service. The authentication model then queues a read, plus a notification subscription where one
 * is set, for each distinct characteristic UUID. Every read or notified value passes through
 * parse, which updates the metric models and the setting value model. Write requests run the
 * reverse way, rebuilding a characteristic's bytes from the last read setting values plus the
 * requested changes. The config model also feeds the set of writable identifiers.
 */
package com.valberex.architecture.component.bluetooth.dataparser;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandler;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothEnableNotificationAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionService;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceListener;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.characteristics.domain.DataType;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.dataparser.domain.BluetoothWriteRequest;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.shared.DataUtils;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Once the bike is authenticated, reads and subscribes to every characteristic of the vehicle
 * config and turns their bytes into vehicle data and setting values. Write requests go the other
 * way: their values are put into the characteristic's bytes and written to the bike.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexUserVehicleDataParserComponent extends BaseComponent implements BluetoothConnectionServiceListener {
    /**
     * Every read, notify and write action is addressed to characteristics under this one service
     * UUID.
     */
    private static final String UUID_METRICS_SERVICE = "00001554-1212-efde-1523-785feabcd123";

    @Bean
    VehicleConfigModel vehicleConfigModel;
    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;
    @Bean
    VehicleSettingsValueModel vehicleSettingsValueModel;
    @Bean
    WritableBluetoothCharacteristicModel writableBluetoothCharacteristicModel;
    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;
    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;
    @Bean(BluetoothConnectionServiceHandlerImpl.class)
    BluetoothConnectionServiceHandler bluetoothConnectionServiceHandler;

    /**
     * Three separate bindings: connection state starts listening, authentication state starts the
     * subscriptions, and the config model refreshes the writable set.
     */
    @Override
    protected void bindModels() {
        bind(bluetoothConnectionStateModel, listenerBinder);
        bind(bluetoothAuthenticationStateModel, subscribeBinder);
        bind(vehicleConfigModel, writableBinder);
    }

    /**
     * Listens from the connection on, as the security component does: the service's listener list
     * may not change while it tells its listeners of a read, which is when authentication ends.
     */
    private final ObservableListener listenerBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            BluetoothConnectionService service = bluetoothConnectionServiceHandler.getBluetoothConnectionService();
            // The component is added only when the state says connected and a service exists; any
            // other change is ignored.
            if (bluetoothConnectionStateModel.getData() && service != null) {
                service.addListener(ValberexUserVehicleDataParserComponent.this);
            }
        }
    };

    private final ObservableListener subscribeBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            BluetoothConnectionService service = bluetoothConnectionServiceHandler.getBluetoothConnectionService();
            // Subscribing needs all three at once: authenticated, a config loaded and a live
            // service.
            if (!bluetoothAuthenticationStateModel.getData() || !vehicleConfigModel.isDataAvailable() || service == null) {
                return;
            }
            // A LinkedHashSet keeps config order while collapsing UUIDs shared by several metrics
            // or settings, so each characteristic is read only once.
            Set<String> uuids = new LinkedHashSet<>();
            Set<String> notifiable = new HashSet<>();
            for (BluetoothCharacteristicInfo info : getCharacteristicInfos(vehicleConfigModel.getData())) {
                uuids.add(info.getUuid());
                // A UUID gets notifications when any info on it is notifiable.
                if (info.isNotifiable()) {
                    notifiable.add(info.getUuid());
                }
            }
            for (String uuid : uuids) {
                // The read is queued ahead of the notification action, so the models get a value
                // without waiting for a first notification.
                service.addReadAction(new BluetoothReadAction(UUID_METRICS_SERVICE, uuid));
                if (notifiable.contains(uuid)) {
                    service.addEnableNotificationsAction(new BluetoothEnableNotificationAction(UUID_METRICS_SERVICE, uuid));
                }
            }
        }
    };

    private final ObservableListener writableBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Rebuilt from scratch on each config change; with no config the model gets an empty
            // set. Entries are unique identifiers, the same form write requests are matched by.
            HashSet<String> writable = new HashSet<>();
            if (vehicleConfigModel.isDataAvailable()) {
                for (BluetoothCharacteristicInfo info : getCharacteristicInfos(vehicleConfigModel.getData())) {
                    if (info.isWritable()) {
                        writable.add(info.getUniqueIdentifier());
                    }
                }
            }
            writableBluetoothCharacteristicModel.setData(writable);
        }
    };

    /**
     * The Bluetooth infos of all characteristics, then of all settings.
     */
    private static List<BluetoothCharacteristicInfo> getCharacteristicInfos(VehicleConfig config) {
        List<BluetoothCharacteristicInfo> infos = new ArrayList<>();
        // Characteristics without Bluetooth info, such as those read from a register, are skipped
        // here.
        if (config.getCharacteristics() != null) {
            for (Characteristic characteristic : config.getCharacteristics()) {
                if (characteristic.getBluetoothCharacteristicInfo() != null) {
                    infos.add(characteristic.getBluetoothCharacteristicInfo());
                }
            }
        }
        for (VehicleSetting setting : getSettings(config)) {
            infos.add(setting.getBluetoothCharacteristicInfo());
        }
        return infos;
    }

    /**
     * Flattens the settings groups in group order; a null group array gives an empty list.
     */
    private static List<VehicleSetting> getSettings(VehicleConfig config) {
        List<VehicleSetting> settings = new ArrayList<>();
        if (config.getVehicleSettings() != null) {
            for (VehicleSettingsGroup group : config.getVehicleSettings()) {
                Collections.addAll(settings, group.getVehicleSettings());
            }
        }
        return settings;
    }

    /**
     * The calculation picks and combines bytes from the buffer; DataType.signed asks DataUtils to
     * sign-extend the result.
     */
    private static long readValue(BluetoothCharacteristicInfo info, byte[] data) {
        return DataUtils.calculateLongValueFromByteBuffer(data, info.getCalculation(), info.getType() == DataType.signed);
    }

    private void parse(String characteristicUUID, byte[] data) {
        // Bytes that arrive before a config is loaded are dropped and not replayed later.
        if (!vehicleConfigModel.isDataAvailable()) {
            return;
        }
        VehicleConfig config = vehicleConfigModel.getData();
        if (config.getCharacteristics() != null) {
            for (Characteristic characteristic : config.getCharacteristics()) {
                BluetoothCharacteristicInfo info = characteristic.getBluetoothCharacteristicInfo();
                // UUIDs compare case-insensitively and every matching characteristic is updated,
                // so one characteristic can feed several metrics through different calculations.
                if (info != null && info.getUuid().equalsIgnoreCase(characteristicUUID)) {
                    // The raw long times the multiplier gives the stored Double; a raw 250 with
                    // multiplier 0.1 becomes 25.0.
                    vehicleDataModelHandler.get(characteristic.getMetric()).setData(readValue(info, data) * characteristic.getMultiplier());
                }
            }
        }
        // Starts from the current value map when there is one, so settings on other
        // characteristics keep their values.
        HashMap<String, Long> values = vehicleSettingsValueModel.isDataAvailable() ? vehicleSettingsValueModel.getData() : new HashMap<>();
        boolean settingRead = false;
        for (VehicleSetting setting : getSettings(config)) {
            if (setting.getBluetoothCharacteristicInfo().getUuid().equalsIgnoreCase(characteristicUUID)) {
                values.put(setting.getUniqueIdentifier(), readValue(setting.getBluetoothCharacteristicInfo(), data));
                settingRead = true;
            }
        }
        // Publishes only when a setting matched, so characteristics that carry only metrics do not
        // notify setting observers.
        if (settingRead) {
            vehicleSettingsValueModel.setData(values);
        }
    }

    /**
     * Same as a one-element batch.
     */
    public void handleWriteRequest(BluetoothWriteRequest bluetoothWriteRequest) {
        handleWriteRequest(Collections.singletonList(bluetoothWriteRequest));
    }

    /**
     * Writes the batch with one write per characteristic. Settings that share a characteristic
     * keep the values last read from the bike unless the batch changes them.
     */
    public void handleWriteRequest(List<BluetoothWriteRequest> bluetoothWriteRequests) {
        BluetoothConnectionService service = bluetoothConnectionServiceHandler.getBluetoothConnectionService();
        // Without a service or a loaded config the whole batch is dropped with no error.
        if (service == null || !vehicleConfigModel.isDataAvailable()) {
            return;
        }
        VehicleConfig config = vehicleConfigModel.getData();
        List<BluetoothCharacteristicInfo> infos = getCharacteristicInfos(config);
        // Keyed by characteristic UUID, in order of first use, so several requests on one
        // characteristic merge into one buffer and one write.
        Map<String, byte[]> writes = new LinkedHashMap<>();
        for (BluetoothWriteRequest request : bluetoothWriteRequests) {
            for (BluetoothCharacteristicInfo info : infos) {
                // Requests match by unique identifier (UUID plus calculation); the first matching
                // info ends the search, and a request that matches nothing is ignored.
                if (!info.getUniqueIdentifier().equals(request.getBluetoothCharacteristicId())) {
                    continue;
                }
                byte[] bytes = writes.get(info.getUuid());
                // The first request for a UUID starts from the bytes of the last read setting
                // values, and later ones write into the buffer already built. With settings A at
                // [0] and B at [1] on one UUID, last read as 3 and 5, a request setting B to 7
                // gives a buffer holding 3 and 7.
                if (bytes == null) {
                    bytes = getCurrentSettingBytes(config, info.getUuid());
                }
                writes.put(info.getUuid(), DataUtils.writeLongValueToByteBuffer(bytes, info.getCalculation(), request.getNewValue()));
                break;
            }
        }
        // One write action per characteristic, queued in the map's order.
        for (Map.Entry<String, byte[]> write : writes.entrySet()) {
            service.addWriteAction(new BluetoothWriteAction(UUID_METRICS_SERVICE, write.getKey(), write.getValue()));
        }
    }

    /**
     * Rebuilds a characteristic's bytes by writing each setting on that UUID into a buffer that
     * starts empty. A setting with no value read yet is written as 0, and a UUID that no setting
     * uses gives an empty array.
     */
    private byte[] getCurrentSettingBytes(VehicleConfig config, String uuid) {
        byte[] bytes = new byte[0];
        for (VehicleSetting setting : getSettings(config)) {
            BluetoothCharacteristicInfo info = setting.getBluetoothCharacteristicInfo();
            if (info.getUuid().equals(uuid)) {
                long value = vehicleSettingsValueModel.isDataForVehicleSettingAvailable(setting.getUniqueIdentifier())
                        ? vehicleSettingsValueModel.getValueForVehicleSetting(setting.getUniqueIdentifier()) : 0;
                bytes = DataUtils.writeLongValueToByteBuffer(bytes, info.getCalculation(), value);
            }
        }
        return bytes;
    }

    @Override
    public void onCharacteristicChanged(String characteristicNamespace, String characteristic, byte[] data) {
        // Notifications and read results take the same path into the models.
        parse(characteristic, data);
    }

    @Override
    public void onCharacteristicRead(String characteristicNamespace, String characteristic, byte[] data) {
        parse(characteristic, data);
    }

    /**
     * Write confirmations are not parsed; values come back through reads and notifications.
     */
    @Override
    public void onCharacteristicWritten(String characteristicNamespace, String characteristic, byte[] data) {
    }

    /**
     * Listening and subscribing are driven by the connection and authentication models, not by
     * these callbacks.
     */
    @Override
    public void onConnectionEstabished() {
    }

    @Override
    public void onConnectionLost() {
    }
}
