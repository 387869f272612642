package com.valberex.architecture.component.shared;

import java.util.Arrays;

/**
 * Reads a number out of a characteristic's bytes by the calculation written in the vehicle config,
 * e.g. "[0] & 0xFF + [1] & 0xFF << 8". Each term takes one byte, masks and shifts it in 64 bits;
 * "+" binds loosest and adds the terms.
 */
public final class DataUtils {

    private DataUtils() {
    }

    /**
     * @param signed when true, the value is sign-extended from the highest byte the calculation
     *               reads.
     */
    public static long calculateLongValueFromByteBuffer(byte[] data, String calculation, boolean signed) {
        long value = 0;
        int topBit = 0;
        for (String term : calculation.split("\\+")) {
            term = term.trim();
            if (term.isEmpty()) {
                continue;
            }
            int open = term.indexOf('[');
            int close = term.indexOf(']');
            int index = Integer.parseInt(term.substring(open + 1, close).trim());
            long mask = 0xFF;
            int shift = 0;
            String rest = term.substring(close + 1);
            int shiftAt = rest.indexOf("<<");
            if (shiftAt >= 0) {
                shift = Integer.parseInt(rest.substring(shiftAt + 2).trim());
                rest = rest.substring(0, shiftAt);
            }
            int maskAt = rest.indexOf('&');
            if (maskAt >= 0) {
                mask = Long.decode(rest.substring(maskAt + 1).trim());
            }
            // A byte past the end of the data counts as 0.
            long b = index < data.length ? data[index] & mask : 0;
            value += b << shift;
            topBit = Math.max(topBit, shift + 64 - Long.numberOfLeadingZeros(mask));
        }
        if (signed && topBit > 0 && topBit < 64) {
            value = (value << (64 - topBit)) >> (64 - topBit);
        }
        return value;
    }

    /**
     * The inverse of calculateLongValueFromByteBuffer: puts each term's byte of the value at its
     * index, e.g. byte 1 of "[0] & 0xFF + [1] & 0xFF << 8" gets (value >> 8) & 0xFF.
     *
     * @return the data, grown when a term's index lies past its end
     */
    public static byte[] writeLongValueToByteBuffer(byte[] data, String calculation, long value) {
        for (String term : calculation.split("\\+")) {
            term = term.trim();
            if (term.isEmpty()) {
                continue;
            }
            int index = Integer.parseInt(term.substring(term.indexOf('[') + 1, term.indexOf(']')).trim());
            String rest = term.substring(term.indexOf(']') + 1);
            int shift = rest.contains("<<") ? Integer.parseInt(rest.substring(rest.indexOf("<<") + 2).trim()) : 0;
            if (index >= data.length) {
                data = Arrays.copyOf(data, index + 1);
            }
            data[index] = (byte) (value >> shift);
        }
        return data;
    }
}
