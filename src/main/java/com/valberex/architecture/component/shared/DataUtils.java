package com.valberex.architecture.component.shared;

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
}
