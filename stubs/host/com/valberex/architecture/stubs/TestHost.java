/*
 * The phone around the app in tests: a fresh start of the app's singletons, RxJava's computation
 * time under the test's control, and the Bluetooth radio and location services switched on.
 */
package com.valberex.architecture.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public final class TestHost {
    private TestHost() {
    }

    /**
     * @return the scheduler that stands for RxJava's computation time
     */
    public static TestScheduler start() throws IOException {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        TestScheduler rxTime = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxTime);
        BikeStandIn.clearRange();
        forgetSingletons();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return rxTime;
    }

    /** Every companion's singleton instance of an earlier test is dropped. */
    private static void forgetSingletons() throws IOException {
        Path classes = Paths.get("target", "classes");
        try (Stream<Path> files = Files.walk(classes)) {
            files.map(path -> classes.relativize(path).toString())
                    .filter(name -> name.endsWith("_.class"))
                    .forEach(name -> {
                        try {
                            Class<?> companion = Class.forName(name.replace('/', '.').replace(".class", ""), false, TestHost.class.getClassLoader());
                            Field instance = companion.getDeclaredField("instance_");
                            instance.setAccessible(true);
                            instance.set(null, null);
                        } catch (ReflectiveOperationException | LinkageError e) {
                            // not a singleton companion
                        }
                    });
        }
    }
}
