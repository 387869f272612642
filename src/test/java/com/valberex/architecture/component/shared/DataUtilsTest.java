/*
 * Tests DataUtils.calculateLongValueFromByteBuffer, which evaluates a calculation string over a
 * byte array to a long, and checks that PolyUtil's polyline encoding round-trips. The calculation
 * tests pin down operator binding, 64-bit shifts, bytes read past the end and sign extension. The
 * parse helper takes ints so values above 0x7F can be written without casts.
 */
package com.valberex.architecture.component.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class DataUtilsTest {

    /**
     * Each int is narrowed to a byte, so 0xFF is stored as -1 and the calculation's & 0xFF masks
     * it back to 255.
     */
    private static long parse(String calculation, boolean signed, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return DataUtils.calculateLongValueFromByteBuffer(data, calculation, signed);
    }

    @Test
    public void plusBindsLoosestAndShiftsUse64Bits() {
        // Unlike Java, + binds loosest here: ([0] & 0xFF) + (([1] & 0xFF) << 8) gives 0x34 +
        // 0x1200 = 4660.
        assertEquals(4660, parse("[0] & 0xFF + [1] & 0xFF << 8 ", false, 0x34, 0x12));
        // 0x02 << 16 + 0xC0 << 8 + 0xBC = 131072 + 49152 + 188 = 180412; the five trailing bytes
        // are not read.
        assertEquals(180412, parse("[0] & 0xFF << 16 + [1] & 0xFF << 8 + [2] & 0xFF", false, 0x02, 0xC0, 0xBC, 0, 0, 0, 0, 0));
        assertEquals(127, parse("[3] & 0xFF", false, 0, 0, 0, 0x7F));
        // 0x80 << 56 sets a long's top bit, which only works if the shifts are done in 64 bits.
        assertEquals(0x8000000000000000L, parse("[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24"
                + " + [4] & 0xFF << 32 + [5] & 0xFF << 40 + [6] & 0xFF << 48 + [7] & 0xFF << 56", false, 0, 0, 0, 0, 0, 0, 0, 0x80));
        // A byte past the end of the data counts as 0.
        assertEquals(0x34, parse("[0] & 0xFF + [1] & 0xFF << 8", false, 0x34));
    }

    @Test
    public void signedValuesExtendFromTheTopByteRead() {
        // 0x38 + (0xFF << 8) is 0xFF38; unsigned that is 65336, and signed from bit 15 it is 65336
        // - 65536 = -200.
        assertEquals(-200, parse("[0] & 0xFF + [1] & 0xFF << 8 ", true, 0x38, 0xFF));
        assertEquals(65336, parse("[0] & 0xFF + [1] & 0xFF << 8 ", false, 0x38, 0xFF));
        // Four 0xFF bytes extend from bit 31 to -1.
        assertEquals(-1, parse("[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24", true, 0xFF, 0xFF, 0xFF, 0xFF));
    }

    @Test
    public void polylinesRoundTrip() {
        List<LatLng> points = List.of(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453));
        // The encoding is compared with a fixed string, then decoded back to three points within
        // 1e-9.
        String encoded = PolyUtil.encode(points);
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", encoded);
        List<LatLng> decoded = PolyUtil.decode(encoded);
        assertEquals(3, decoded.size());
        assertEquals(43.252, decoded.get(2).latitude, 1e-9);
        assertEquals(-126.453, decoded.get(2).longitude, 1e-9);
    }
}
