/*
 * Static helpers used across the app, with two pieces of shared state. One is the analytics
 * instance set by setFirebase; until it is set, every logEvent call is dropped. The other is the
 * map of last logged values, which logEventOnce checks before delegating to logEvent. The rest are
 * stateless conversions (hex, distances, polylines, dp, theme colours) and Bluetooth bond helpers,
 * which call createBond directly and removeBond by reflection.
 */
package com.valberex.architecture;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Helpers shared by the whole app: logging and analytics, byte and hex conversion, distances and
 * polylines, Bluetooth bonding, colours and links.
 */
public final class Utils {
    private static final String TAG = "Valberex";
    private static final double EARTH_RADIUS_METERS = 6371000;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    /**
     * Last value logged for each event name; access is synchronized on the map itself, and entries
     * are never removed.
     */
    private static final Map<String, String> lastLoggedValues = new HashMap<>();
    private static FirebaseAnalytics firebase;

    private Utils() {
    }

    public static void setFirebase(FirebaseAnalytics firebaseAnalytics) {
        firebase = firebaseAnalytics;
    }

    /**
     * Logs an analytics event. The value is either a Bundle of parameters or a single value.
     */
    public static void logEvent(String event, Object value) {
        if (firebase == null) {
            return;
        }
        Bundle params = null;
        // A Bundle is passed through as the parameters. Any other non-null value is sent as its
        // toString under "value", and a null value logs the event with null parameters.
        if (value instanceof Bundle) {
            params = (Bundle) value;
        } else if (value != null) {
            params = new Bundle();
            params.putString("value", value.toString());
        }
        firebase.logEvent(event, params);
    }

    /**
     * Logs an event only when its value differs from the one logged last for the same event.
     */
    public static void logEventOnce(String event, String value) {
        synchronized (lastLoggedValues) {
            // The containsKey check lets the first null value for an event be logged, since get
            // also returns null for a missing key; repeated nulls are then skipped. A different
            // value replaces the stored one, so A, A, B, A logs A, B, A. The lock covers only the
            // map, and the logging itself runs outside it.
            if (lastLoggedValues.containsKey(event) && Objects.equals(lastLoggedValues.get(event), value)) {
                return;
            }
            lastLoggedValues.put(event, value);
        }
        logEvent(event, value);
    }

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void logi(String message) {
        Log.i(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }

    public static boolean notNullNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF before the shift keeps a negative byte from sign-extending: 0xF0
            // (-16) gives index 15, 'F', and 0x3A gives "3A".
            chars[i * 2] = HEX[(bytes[i] & 0xFF) >>> 4];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    public static byte[] hexStringToByteArray(String hex) {
        // Two characters per byte, so an odd-length string drops its last character ("0A1" gives
        // one byte, 10). A null string throws from length(), and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The great-circle distance between two positions, in meters.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere of the mean Earth radius. Two points one degree of
        // latitude apart on one meridian give a ≈ 7.615e-5, a central angle of about 0.017453 rad,
        // and about 111195 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static LatLng getMidPoint(double lat1, double lon1, double lat2, double lon2) {
        // Plain mean of each coordinate, e.g. (10, 20) and (12, 24) give (11, 22).
        return new LatLng((lat1 + lat2) / 2, (lon1 + lon2) / 2);
    }

    public static double logOfBase(double base, double x) {
        // Change of base: logOfBase(2, 8) = log 8 / log 2 = 3.
        return Math.log(x) / Math.log(base);
    }

    /**
     * Turns a polyline with six decimals (as the directions service gives it) into one with five,
     * the precision PolyUtil reads.
     */
    public static String geoToPoly(String geometry) {
        // Decoding at five decimals makes every coordinate ten times too large. A true latitude of
        // 52.123456 reads as 521.23456, and dividing by 10 before re-encoding gives back
        // 52.123456, which the encoder stores as 52.12346.
        List<LatLng> points = PolyUtil.decode(geometry);
        List<LatLng> scaled = new ArrayList<>(points.size());
        for (LatLng point : points) {
            scaled.add(new LatLng(point.latitude / 10, point.longitude / 10));
        }
        return PolyUtil.encode(scaled);
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng convertToMapBox(LatLng latLng) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.latitude, latLng.longitude);
    }

    public static List<com.mapbox.mapboxsdk.geometry.LatLng> convertToMapBox(List<LatLng> latLngs) {
        List<com.mapbox.mapboxsdk.geometry.LatLng> converted = new ArrayList<>(latLngs.size());
        for (LatLng latLng : latLngs) {
            converted.add(convertToMapBox(latLng));
        }
        return converted;
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by the screen density; 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * How long ago the date was, e.g. "5 minutes ago".
     */
    public static String getOurCoolTimeString(Context context, Date date) {
        // Measured against the current time, with minute granularity.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets the view intent start from a context that is not an activity, such as the
        // application context, which Android requires a new task for.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether a range the bike gives in kilometres is scaled to metres before it is printed (the
     * distance printers take metres).
     */
    public static boolean needsDoubleMultipleBug() {
        return true;
    }

    public static int getWindowBackgroundColor(Context context) {
        return getThemeColor(context, android.R.attr.colorBackground);
    }

    public static int getPrimaryTextColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorPrimary);
    }

    private static int getThemeColor(Context context, int attribute) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        try {
            // Returns 0 when the theme does not define the attribute; the finally recycles the
            // array even if getColor throws.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static Drawable getColouredDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource. SRC_IN keeps the drawable's shape and alpha and paints it
        // in the colour.
        Drawable coloured = drawable.mutate();
        coloured.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return coloured;
    }

    public static String getBluetoothBondStateString(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            default:
                // Any other value prints with its number, e.g. "UNKNOWN(5)".
                return "UNKNOWN(" + bondState + ")";
        }
    }

    @SuppressWarnings("MissingPermission")
    public static void pair(BluetoothDevice device) {
        // Starts bonding, which completes asynchronously; the boolean result is not used.
        device.createBond();
    }

    /**
     * Removes the bond through the hidden removeBond method.
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up at run time; any failure, whether the method is missing or
            // it throws, is only logged.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            loge("unpairDevice " + e);
        }
    }
}
