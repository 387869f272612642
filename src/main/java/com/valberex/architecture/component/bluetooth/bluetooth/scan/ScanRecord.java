package com.valberex.architecture.component.bluetooth.bluetooth.scan;

import java.util.HashMap;
import java.util.Map;

/**
 * The advertisement data of a scanned device: a run of [length][type][data] structures, as the
 * LE scan callback hands them over.
 */
public class ScanRecord {
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final Map<Integer, byte[]> manufacturerSpecificData = new HashMap<>();

    private ScanRecord() {
    }

    /**
     * @return the parsed record, or null when the bytes are not a valid record
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        ScanRecord record = new ScanRecord();
        int position = 0;
        while (position < scanRecord.length) {
            int length = scanRecord[position++] & 0xFF;
            // A zero length ends the significant part; the rest is padding.
            if (length == 0) {
                break;
            }
            if (position + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[position] & 0xFF;
            if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                // The company id comes first, low byte first.
                int manufacturerId = (scanRecord[position + 1] & 0xFF) | (scanRecord[position + 2] & 0xFF) << 8;
                byte[] data = new byte[length - 3];
                System.arraycopy(scanRecord, position + 3, data, 0, data.length);
                record.manufacturerSpecificData.put(manufacturerId, data);
            }
            position += length;
        }
        return record;
    }

    /**
     * @return the data advertised under this company id, or null when there is none
     */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }
}
