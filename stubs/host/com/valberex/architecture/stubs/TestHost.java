/*
 * The phone around the app in tests: RxJava's computation time under the test's control, and the
 * Bluetooth radio and location services switched on. The fresh start of each test's app is
 * host.AppTestRunner's.
 */
package com.valberex.architecture.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public final class TestHost {
    private TestHost() {
    }

    /**
     * The phone of a started app: RxJava's computation time under the test's control, no bikes of
     * an earlier test, and the Bluetooth radio and location services switched on, with the
     * broadcasts a phone sends when they are.
     */
    public static TestScheduler phoneOn() {
        TestScheduler rxTime = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxTime);
        BikeStandIn.clearRange();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return rxTime;
    }

    /** Runs the main looper, where the app gets its replies, until the condition holds. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }
}
