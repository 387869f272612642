/*
 * Tests the user-vehicle data parser against a BikeStandIn bike. Values read from the bike arrive
 * in the vehicle data model as scaled metric values, later notifications keep speed and distance
 * in step with the bike's fields, and write requests reach the bike. setUp creates the security
 * component, parser, registry component, data handler and config model in that order. It then puts
 * a bike with chip byte 0x9A in range, sets chip id "9a" on the connection handler and advances
 * twelve steps of Rx time. Each test body therefore starts after the first round of reads.
 */
package com.valberex.architecture.component.bluetooth.dataparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.domain.BluetoothWriteRequest;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel_;
import com.valberex.architecture.component.bluetooth.registry.ValberexRegistryBluetoothComponent_;
import com.valberex.architecture.component.bluetooth.security.ValberexBluetoothSecurityComponent_;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.ShadowServiceBindingContext;
import com.valberex.architecture.stubs.TestHost;

import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = ValberexApplication.class, shadows = ShadowServiceBindingContext.class)
public class ValberexUserVehicleDataParserComponentTest {
    /**
     * UUID of the settings characteristic with the dashes removed; a setting's unique identifier
     * appends its calculation with punctuation stripped, as in SETTINGS + "30xFF".
     */
    private static final String SETTINGS = "000015591212efde1523785feabcd123";

    private TestScheduler rxTime;
    private BikeStandIn bike;
    private ValberexUserVehicleDataParserComponent parser;
    private VehicleDataModelHandler data;
    private VehicleConfigModel config;

    @Before
    public void setUp() throws Exception {
        rxTime = TestHost.phoneOn();
        Context context = RuntimeEnvironment.getApplication();
        // The security and registry components are created only for what creating them sets up;
        // their instances are not kept.
        ValberexBluetoothSecurityComponent_.getInstance_(context);
        parser = ValberexUserVehicleDataParserComponent_.getInstance_(context);
        ValberexRegistryBluetoothComponent_.getInstance_(context);
        data = VehicleDataModelHandler_.getInstance_(context);
        config = VehicleConfigModel_.getInstance_(context);
        bike = new BikeStandIn("AA:BB:CC:DD:EE:03", "Ampler 9A", new byte[]{(byte) 0x9A}, new byte[20]);
        bike.putInRange();
        // "9a" is the hex of the bike's single chip byte, in the same form as "c001" in the scan
        // test.
        BluetoothConnectionServiceHandlerImpl_.getInstance_(context).setVehicleChipId("9a");
        // Twelve steps of Rx time let connection and the initial reads finish before any test body
        // runs.
        BikeStandIn.letTimePass(rxTime, 12);
    }

    /**
     * Reads a metric's current value as a double from the vehicle data handler, so the asserts
     * compare with a tolerance.
     */
    private double value(Metric metric) {
        return data.get(metric).getData();
    }

    @Test
    public void theBikesValuesArriveAsVehicleDataAndFollowItsNotifications() {
        // These values exist right after setUp, with no further time passed, so they come from the
        // initial reads of the bike's characteristics.
        assertEquals(80, value(Metric.state_of_charge), 1e-9);
        assertEquals(36.0, value(Metric.voltage), 1e-9);
        assertEquals(5.2, value(Metric.current), 1e-9);
        assertEquals(-2.5, value(Metric.temperature), 1e-9);
        assertEquals(250.0, value(Metric.power), 1e-9);
        assertEquals(512, value(Metric.diagnostics_data), 1e-9);
        // A setting is looked up by its unique identifier and returned as a long; 255 is a full
        // byte kept by the 0xFF mask.
        assertEquals(255L, VehicleSettingsValueModel_.getInstance_(RuntimeEnvironment.getApplication()).getValueForVehicleSetting(SETTINGS + "30xFF"));

        // Two more steps let the bike's notifications arrive, after which speed and distance
        // follow the bike's own fields.
        BikeStandIn.letTimePass(rxTime, 2);
        // The raw speed is scaled by 0.0036; for example a raw 10000 gives 36.0, and the raw
        // odometer is scaled by 0.1.
        assertEquals(bike.speed * 0.0036, value(Metric.speed), 1e-9);
        assertEquals(bike.odometer * 0.1, value(Metric.total_distance), 1e-6);
    }

    @Test
    public void writeRequestsReachTheBike() {
        // Requests name their target by unique identifier, taken here from the config's
        // characteristic for each metric.
        parser.handleWriteRequest(new BluetoothWriteRequest(1, config.getCharacteristicByMetric(Metric.lights).getUniqueIdentifier()));
        parser.handleWriteRequest(new BluetoothWriteRequest(7L, config.getCharacteristicByMetric(Metric.assist_level).getUniqueIdentifier()));
        // Two settings writes go in one list, at the offsets the calculations "00xFF" and "40xFF"
        // name; the empty list that follows must be accepted without effect.
        parser.handleWriteRequest(Arrays.asList(new BluetoothWriteRequest(100, SETTINGS + "00xFF"), new BluetoothWriteRequest(150, SETTINGS + "40xFF")));
        parser.handleWriteRequest(Collections.emptyList());
        // One step of Rx time delivers all the writes.
        BikeStandIn.letTimePass(rxTime, 1);

        assertEquals(1, value(Metric.lights), 1e-9);
        // The assist-level request reaches the bike as command 7 rather than as a stored value,
        // and the metric reads 1 afterwards.
        assertEquals(Collections.singletonList(7), bike.commands);
        assertEquals(1, value(Metric.assist_level), 1e-9);
        // The settings characteristic, found by its short id 1559 from SETTINGS, holds 100 at
        // offset 0 and 150 at offset 4, with 255 in every other byte.
        assertArrayEquals(new byte[]{100, (byte) 255, (byte) 255, (byte) 255, (byte) 150, (byte) 255}, bike.getValue("1559"));
    }
}
