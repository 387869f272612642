/*
 * Tests BluetoothConnectionServiceHandlerImpl_ with a BikeStandIn bike and Rx time driven by the
 * TestScheduler from TestHost.phoneOn, under a shadow context that can bind services. setUp puts
 * the bike in range and creates the security component before the handler. Each test then sets the
 * chip id, advances time with letTimePass and reads the outcome from the singleton state models
 * and the bike. Cases cover discovery with authentication, skipping actions the bike lacks,
 * rebinding after link loss, the connection timeout and reset.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothEnableNotificationAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionService;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.security.ValberexBluetoothSecurityComponent_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;
import com.valberex.architecture.stubs.TestHost;

import io.reactivex.schedulers.TestScheduler;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = ValberexApplication.class, shadows = ShadowServiceBindingContext.class)
public class BluetoothConnectionServiceHandlerImplTest {
    /**
     * The handler is given these bytes as the lowercase hex string "1234abcd".
     */
    private static final byte[] CHIP_ID = {0x12, 0x34, (byte) 0xAB, (byte) 0xCD};

    private TestScheduler rxTime;
    private Context context;
    private BikeStandIn bike;
    private BluetoothConnectionServiceHandlerImpl handler;

    @Before
    public void setUp() throws Exception {
        rxTime = TestHost.phoneOn();
        context = RuntimeEnvironment.getApplication();
        bike = new BikeStandIn("AA:BB:CC:DD:EE:01", "Ampler 1234", CHIP_ID, new byte[20]);
        bike.putInRange();
        // Only the construction matters here; the security component exists before the handler is
        // created.
        ValberexBluetoothSecurityComponent_.getInstance_(context);
        handler = BluetoothConnectionServiceHandlerImpl_.getInstance_(context);
    }

    private boolean connected() {
        // Reads the shared connection-state model, which tests check before and after time passes.
        return BluetoothConnectionStateModel_.getInstance_(context).getData();
    }

    @Test
    public void findsConnectsAndAuthenticatesTheBikeWithTheChipId() {
        handler.setVehicleChipId("1234abcd");
        // Twelve steps of Rx time cover scan, connection and authentication.
        BikeStandIn.letTimePass(rxTime, 12);

        // The address map is keyed by the chip-id string given to the handler.
        assertEquals("AA:BB:CC:DD:EE:01", BluetoothAddressMapModel_.getInstance_(context).getData().get("1234abcd"));
        assertTrue(bike.isConnected());
        assertTrue(connected());
        assertTrue(BluetoothAuthenticationStateModel_.getInstance_(context).getData());
    }

    @Test
    public void actionsForWhatTheBikeLacksAreSkippedAndTheNextOnesRun() {
        handler.setVehicleChipId("1234abcd");
        BikeStandIn.letTimePass(rxTime, 12);
        BluetoothConnectionService service = handler.getBluetoothConnectionService();
        String metrics = "00001554-1212-efde-1523-785feabcd123";
        // The first two actions name a service or characteristic the bike lacks; the third, on the
        // metrics service, must still run after they are skipped.
        service.addWriteAction(new BluetoothWriteAction("0000aaaa-1212-efde-1523-785feabcd123", "0000aaab-1212-efde-1523-785feabcd123", new byte[]{1}));
        service.addEnableNotificationsAction(new BluetoothEnableNotificationAction(metrics, "0000aaab-1212-efde-1523-785feabcd123"));
        service.addWriteAction(new BluetoothWriteAction(metrics, "00001555-1212-efde-1523-785feabcd123", new byte[]{1}));
        BikeStandIn.letTimePass(rxTime, 1);
        // The third write's byte 1 reached characteristic 1555.
        assertEquals(1, bike.getValue("1555")[0]);
    }

    @Test
    public void linkLossRebindsAfter50SecondsAtMostTwiceUntilAConnection() {
        handler.setVehicleChipId("1234abcd");
        BikeStandIn.letTimePass(rxTime, 12);
        bike.goOutOfRange();
        // Collects every service instance the handler holds, one per Rx step, to count rebinds.
        Set<Object> services = new HashSet<>();
        for (int second = 0; second < 400; second++) {
            BikeStandIn.letTimePass(rxTime, 1);
            services.add(handler.getBluetoothConnectionService());
            if (second == 45) {
                // After 46 steps the original service is still bound, so no rebind happens before
                // 50 seconds.
                assertEquals(1, services.size());
            }
        }
        // Three distinct services means the original plus two rebinds, after which the failed
        // state is set instead of a third.
        assertEquals(3, services.size());
        assertTrue(BluetoothConnectionFailedStateModel_.getInstance_(context).getData());

        bike.putInRange();
        handler.retryBluetoothConnection();
        BikeStandIn.letTimePass(rxTime, 12);
        assertTrue(connected());
        // A successful connection resets the retry count to 0, so a later link loss gets its two
        // rebinds again.
        assertEquals(0, handler.retriesSinceLastConnect);
    }

    @Test
    public void noConnectionWithin120SecondsFailsAndUnbinds() {
        // The bike ignores connection attempts, so the connection never completes.
        bike.answersConnections = false;
        handler.setVehicleChipId("1234abcd");
        BikeStandIn.letTimePass(rxTime, 118);
        // At 118 steps the attempt is still pending and no failure is reported yet.
        assertFalse(BluetoothConnectionFailedStateModel_.getInstance_(context).getData());
        assertTrue(bike.hasConnectionAttempt());

        BikeStandIn.letTimePass(rxTime, 3);
        // At 121 steps the 120-second limit has passed: failure is reported and the attempt is
        // dropped.
        assertTrue(BluetoothConnectionFailedStateModel_.getInstance_(context).getData());
        assertFalse(bike.hasConnectionAttempt());
    }

    @Test
    public void resetBindsANewServiceThatConnectsAgain() {
        handler.setVehicleChipId("1234abcd");
        BikeStandIn.letTimePass(rxTime, 12);
        Object first = handler.getBluetoothConnectionService();

        handler.reset();
        BikeStandIn.letTimePass(rxTime, 1);
        // One step after reset the old connection is gone; twelve more bring a new service that
        // connects.
        assertFalse(connected());
        BikeStandIn.letTimePass(rxTime, 12);
        assertTrue(connected());
        assertNotSame(first, handler.getBluetoothConnectionService());
    }
}
