/*
 * Converts between LatLng lists and encoded polyline strings. Each coordinate is rounded to 1e-5
 * degrees and stored as the difference from the previous point. It is zig-zag signed and written
 * in 5-bit chunks offset by 63, latitude before longitude.
 */
package com.valberex.architecture.component.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes and decodes positions in the encoded polyline format with five decimals.
 */
public final class PolyUtil {

    private PolyUtil() {
    }

    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encoded.length()) {
            long[] result = decodeValue(encoded, index);
            lat += result[0];
            // Each point needs a longitude after its latitude. A string that ends after a latitude
            // throws StringIndexOutOfBoundsException.
            result = decodeValue(encoded, (int) result[1]);
            lng += result[0];
            index = (int) result[1];
            // Running sums turn the stored differences back into absolute values.
            points.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return points;
    }

    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng point : path) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    /**
     * Returns the value that starts at index and the index after it.
     */
    private static long[] decodeValue(String encoded, int index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            // Each character minus 63 carries 5 data bits plus the continuation bit 0x20.
            b = encoded.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // The low bit marks a negative value. For example, 3 (binary 11) gives ~1 = -2, and 4
        // gives 2.
        return new long[]{(result & 1) != 0 ? ~(result >> 1) : (result >> 1), index};
    }

    private static void encodeValue(long value, StringBuilder result) {
        // This inverts the decode step. For example, -2 shifts to -4, and ~(-4) is 3.
        value = value < 0 ? ~(value << 1) : value << 1;
        // Chunks go out low bits first, each but the last with 0x20 set. For example, 3 fits in
        // one chunk and becomes the character 66, 'B'.
        while (value >= 0x20) {
            result.append(Character.toChars((int) ((0x20 | (value & 0x1f)) + 63)));
            value >>= 5;
        }
        result.append(Character.toChars((int) (value + 63)));
    }
}
