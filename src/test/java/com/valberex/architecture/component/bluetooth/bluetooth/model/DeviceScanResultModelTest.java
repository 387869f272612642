/*
 * Checks that an observed device scan lists only the bikes whose advertised name matches. The scan
 * also records each listed bike's address under its chip id, and it reports itself as running
 * until it stops after ten steps of Rx time. Two BikeStandIn bikes are put in range, "Ampler x1"
 * and "Speaker", and only the first may appear. An empty listener gives the model an observer
 * before time moves. Time moves only when the TestScheduler from TestHost.phoneOn is advanced
 * through BikeStandIn.letTimePass, so nothing waits on a real clock.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.stubs.BikeStandIn;
import com.valberex.architecture.stubs.TestHost;

import io.reactivex.schedulers.TestScheduler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = ValberexApplication.class)
public class DeviceScanResultModelTest {

    @Test
    public void anObservedScanListsTheBikesWhoseNameMatchesForTenSeconds() throws Exception {
        // The returned TestScheduler is the clock every later step advances; nothing happens in
        // the scan until it is moved.
        TestScheduler rxTime = TestHost.phoneOn();
        Context context = RuntimeEnvironment.getApplication();
        // This bike's name matches and its chip bytes come back as chip id "c001" below; the
        // "Speaker" bike on the next line must be filtered out by name.
        new BikeStandIn("AA:BB:CC:DD:EE:04", "Ampler x1", new byte[]{(byte) 0xC0, 0x01}, new byte[20]).putInRange();
        new BikeStandIn("AA:BB:CC:DD:EE:05", "Speaker", new byte[]{0x05}, new byte[20]).putInRange();
        DeviceScanResultModel scan = DeviceScanResultModel_.getInstance_(context);
        scan.addListener(() -> { });

        // One step is enough for the bike to be found while the scan is still running.
        BikeStandIn.letTimePass(rxTime, 1);
        List<ValberexBluetoothDevice> devices = scan.getData();
        assertEquals(1, devices.size());
        assertEquals("c001", devices.get(0).getChipId());
        // The address map, keyed by chip id, is filled as part of the same scan.
        assertEquals("AA:BB:CC:DD:EE:04", BluetoothAddressMapModel_.getInstance_(context).getData().get("c001"));
        assertTrue(BluetoothScanStateModel_.getInstance_(context).getData());

        // Ten more steps make eleven in all, past the ten the test's name gives the scan, so the
        // scan state reads false.
        BikeStandIn.letTimePass(rxTime, 10);
        assertFalse(BluetoothScanStateModel_.getInstance_(context).getData());
    }
}
