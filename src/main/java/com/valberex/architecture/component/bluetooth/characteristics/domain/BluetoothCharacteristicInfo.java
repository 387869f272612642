package com.valberex.architecture.component.bluetooth.characteristics.domain;

/**
 * Where a value lives on the bike: the characteristic UUID and the calculation that reads it from
 * the characteristic's bytes, e.g. "[0] & 0xFF + [1] & 0xFF << 8".
 */
public class BluetoothCharacteristicInfo {
    private final String uuid;
    private final String calculation;
    private final DataType type;
    private final boolean writable;
    private final boolean notifiable;

    public BluetoothCharacteristicInfo(String uuid, String calculation, DataType type, boolean writable, boolean notifiable) {
        this.uuid = uuid;
        this.calculation = calculation;
        this.type = type;
        this.writable = writable;
        this.notifiable = notifiable;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCalculation() {
        return calculation;
    }

    public DataType getType() {
        return type;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isNotifiable() {
        return notifiable;
    }

    /**
     * The UUID and the calculation with every character but letters and digits removed, e.g.
     * "000015591212efde1523785feabcd12330xFF" for byte 3 of 00001559-….
     */
    public String getUniqueIdentifier() {
        return (uuid + calculation).replaceAll("[^A-Za-z0-9]", "");
    }
}
