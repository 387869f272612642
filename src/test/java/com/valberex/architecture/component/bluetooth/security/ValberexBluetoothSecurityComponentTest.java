/*
 * Runs the Bluetooth security component against a BikeStandIn bike. The test with the first salt
 * authenticates and reads the firmware and module numbers into their models. It then checks the
 * vehicle config after the Ampler handlers have seen those numbers. The test with a different salt
 * ends in failed authentication after one retry. connect() builds the bike with the given salt and
 * a fixed STM version and module type, puts it in range, sets its chip id and advances twelve
 * steps of Rx time so the whole exchange finishes before any assert.
 */
package com.valberex.architecture.component.bluetooth.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valberex.architecture.AmplerDiagnosticsRemover_;
import com.valberex.architecture.AmplerSettingsDisplayValueHandler_;
import com.valberex.architecture.AmplerZeroAssistHandler_;
import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.model.NRFBlFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationFailedStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;
import com.valberex.architecture.stubs.TestHost;

import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = ValberexApplication.class, shadows = ShadowServiceBindingContext.class)
public class ValberexBluetoothSecurityComponentTest {
    private TestScheduler rxTime;
    private Context context;

    @Before
    public void setUp() throws Exception {
        rxTime = TestHost.phoneOn();
        context = RuntimeEnvironment.getApplication();
        // The security component is created in setUp, before any bike is put in range.
        ValberexBluetoothSecurityComponent_.getInstance_(context);
    }

    /**
     * The salt decides whether the security hash written to the bike is accepted; the two tests
     * use different salts to get both outcomes.
     */
    private BikeStandIn connect(byte[] salt) {
        BikeStandIn bike = new BikeStandIn("AA:BB:CC:DD:EE:02", "Ampler 5678", new byte[]{0x56, 0x78}, salt);
        // These two values are read back by the app and asserted in the first test; 180412 matches
        // the three-byte calculation traced in DataUtilsTest.
        bike.stmVersion = 180412;
        bike.moduleType = 127;
        bike.putInRange();
        // "5678" is the hex of the bike's chip bytes 0x56 and 0x78.
        BluetoothConnectionServiceHandlerImpl_.getInstance_(context).setVehicleChipId("5678");
        // Twelve steps cover scanning, connecting, the hash exchange and the version reads, so
        // callers assert right after connect returns.
        BikeStandIn.letTimePass(rxTime, 12);
        return bike;
    }

    @Test
    public void readsTheFirmwareVersionsForTheAmplerHandlersToAdjustTheConfig() {
        // The three handlers are created before connecting so they exist when the version numbers
        // arrive.
        AmplerDiagnosticsRemover_.getInstance_(context);
        AmplerZeroAssistHandler_.getInstance_(context);
        AmplerSettingsDisplayValueHandler_.getInstance_(context);
        connect(new byte[20]);

        assertTrue(BluetoothAuthenticationStateModel_.getInstance_(context).getData());
        assertEquals(Integer.valueOf(180412), STMFirmwareVersionNumberModel_.getInstance_(context).getData());
        assertEquals(Integer.valueOf(127), ModuleTypeNumberModel_.getInstance_(context).getData());
        // connect does not set the two NRF numbers, so 3 and 21 come from BikeStandIn itself.
        assertEquals(Integer.valueOf(3), NRFBlFirmwareVersionNumberModel_.getInstance_(context).getData());
        assertEquals(Integer.valueOf(21), NRFFirmwareVersionNumberModel_.getInstance_(context).getData());
        VehicleConfig config = VehicleConfigModel_.getInstance_(context).getData();
        // With the handlers in place the config is checked for 20 diagnostics, three assist-level
        // states and a max value of 25 on the first setting of the second settings group.
        assertEquals(20, config.getDiagnostics().size());
        assertEquals(3, VehicleConfigModel_.getInstance_(context).getCharacteristicByMetric(Metric.assist_level).getStates().length);
        assertEquals(25, config.getVehicleSettings()[1].getVehicleSettings()[0].getMaxValue());
    }

    @Test
    public void aWrongHashFailsAuthenticationAfterOneRetry() {
        byte[] otherSalt = new byte[20];
        // Twenty bytes of 7 differ from the first test's salt, so the hash is not accepted.
        Arrays.fill(otherSalt, (byte) 7);
        BikeStandIn bike = connect(otherSalt);

        // Two hash writes: the first attempt and one retry, with no third.
        assertEquals(2, bike.securityHashWrites);
        // The failure shows in three models: not authenticated, authentication failed, and
        // connection failed.
        assertFalse(BluetoothAuthenticationStateModel_.getInstance_(context).getData());
        assertTrue(BluetoothAuthenticationFailedStateModel_.getInstance_(context).getData());
        assertTrue(BluetoothConnectionFailedStateModel_.getInstance_(context).getData());
    }
}
