/*
 * Tests the vehicle component against a BikeStandIn bike, with simulated time driven by
 * BikeStandIn.letTimePass on the test's RxJava scheduler and the main looper. Set-up creates the
 * security, parser and vehicle components, puts the bike in range and sets the user's vehicle to
 * "7701", matching the chip id bytes the bike advertises. It then lets 12 seconds pass. The tests
 * check that the bike connects only once something listens to vehicle data, and that a zero
 * voltage reading later forces a fresh connection.
 */
package com.valberex.architecture.component.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.bluetooth.security.ValberexBluetoothSecurityComponent_;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;
import com.valberex.architecture.stubs.TestHost;

import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = ValberexApplication.class, shadows = ShadowServiceBindingContext.class)
public class ValberexUserVehicleComponentTest {
    private TestScheduler rxTime;
    private Context context;
    private BikeStandIn bike;
    private VehicleDataModelHandler data;

    @Before
    public void setUp() throws Exception {
        // letTimePass needs this scheduler to be the one RxJava's computation work runs on.
        rxTime = TestHost.phoneOn();
        context = RuntimeEnvironment.getApplication();
        ValberexBluetoothSecurityComponent_.getInstance_(context);
        ValberexUserVehicleDataParserComponent_.getInstance_(context);
        ValberexUserVehicleComponent_.getInstance_(context);
        data = VehicleDataModelHandler_.getInstance_(context);
        // The 20-byte salt is the length the BikeStandIn constructor requires.
        bike = new BikeStandIn("AA:BB:CC:DD:EE:06", "Ampler 7701", new byte[]{0x77, 0x01}, new byte[20]);
        bike.putInRange();
        UserVehicleModel_.getInstance_(context).setData(new UserVehicle("7701"));
        // The bike advertises and rides for 12 seconds here, which the first test relies on to
        // show that advertising alone starts no connection.
        BikeStandIn.letTimePass(rxTime, 12);
    }

    @Test
    public void theUsersBikeConnectsOnceAScreenObservesVehicleData() {
        assertFalse(bike.hasConnectionAttempt());

        data.get(Metric.speed).addListener(() -> { });
        BikeStandIn.letTimePass(rxTime, 13);
        assertTrue(bike.isConnected());
        // The raw speed is in mm/s, and 0.0036 converts it to km/h; for example, 5000 mm/s gives
        // 18 km/h. bike.speed holds the last value the bike notified.
        assertEquals(bike.speed * 0.0036, data.get(Metric.speed).getData(), 1e-9);
    }

    @Test
    public void aZeroVoltageReadingResetsTheConnectionThreeSecondsLater() throws Exception {
        data.get(Metric.voltage).addListener(() -> { });
        BikeStandIn.letTimePass(rxTime, 13);
        // Kept so the test can show that a new service object serves the connection made after the
        // reset.
        Object service = BluetoothConnectionServiceHandlerImpl_.getInstance_(context).getBluetoothConnectionService();

        bike.voltage = 0;
        BikeStandIn.letTimePass(rxTime, 1);
        bike.voltage = 360;
        BikeStandIn.letTimePass(rxTime, 1);
        assertTrue(bike.isConnected());
        // Real time is slept past three seconds, and then one simulated second runs the pending
        // work. The link drops even though the voltage is already back at 360.
        Thread.sleep(3500);
        BikeStandIn.letTimePass(rxTime, 1);
        assertFalse(bike.isConnected());

        BikeStandIn.letTimePass(rxTime, 13);
        assertTrue(bike.isConnected());
        assertNotSame(service, BluetoothConnectionServiceHandlerImpl_.getInstance_(context).getBluetoothConnectionService());
    }
}
