package com.valberex.architecture.component.bluetooth.bluetooth.connect.action;

/**
 * One GATT operation on a characteristic of a service, queued in the connection service.
 */
public abstract class BluetoothAction {
    private final String serviceUUID;
    private final String characteristicUUID;
    protected Listener listener;

    protected BluetoothAction(String serviceUUID, String characteristicUUID) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    /**
     * Told when the action has finished; may be null.
     */
    public Listener getListener() {
        return listener;
    }

    public interface Listener {
        void onActionDone();
    }
}
