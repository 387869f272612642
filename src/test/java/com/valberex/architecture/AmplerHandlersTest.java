/*
 * Checks that handler singletons, once created in the shared context, reshape the vehicle data
 * when the models they depend on change. The first test sets the firmware version and module type,
 * then inspects the vehicle config. The second sets assist settings, assist level and state of
 * charge, then reads the derived range. The handlers are fetched before the data is set, so the
 * order of the calls matters.
 */
package com.valberex.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler_;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel_;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.stubs.TestHost;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AmplerHandlersTest {
    private Context context;
    private VehicleConfigModel config;

    @Before
    public void setUp() throws Exception {
        TestHost.phoneOn();
        context = RuntimeEnvironment.getApplication();
        // The same config singleton is read in both tests.
        config = VehicleConfigModel_.getInstance_(context);
    }

    @Test
    public void olderFirmwareAndModuleTypesGetNoDiagnosticsNoZeroAssistAndTheHigherLimits() {
        // The returned handlers are not kept; fetching them creates them, so they exist when the
        // two values below are written.
        AmplerDiagnosticsRemover_.getInstance_(context);
        AmplerZeroAssistHandler_.getInstance_(context);
        AmplerSettingsDisplayValueHandler_.getInstance_(context);
        // For version 170105 with module type 126, the config is expected to carry no diagnostics
        // and two assist states. In every settings group, the first setting is expected to be
        // capped at 35 and the second to have multiplier 0.980.
        STMFirmwareVersionNumberModel_.getInstance_(context).setData(170105);
        ModuleTypeNumberModel_.getInstance_(context).setData(126);

        VehicleConfig vehicleConfig = config.getData();
        assertNull(vehicleConfig.getDiagnostics());
        assertEquals(2, config.getCharacteristicByMetric(Metric.assist_level).getStates().length);
        for (VehicleSettingsGroup group : vehicleConfig.getVehicleSettings()) {
            assertEquals(35, group.getVehicleSettings()[0].getMaxValue());
            assertEquals(0.980, group.getVehicleSettings()[1].getMultiplier(), 1e-9);
        }
    }

    @Test
    public void theRangeFollowsStateOfChargeAndTheSettingsOfTheAssistLevel() {
        AmplerDistanceToEmptyModifier_.getInstance_(context);
        VehicleDataModelHandler data = VehicleDataModelHandler_.getInstance_(context);
        // The listener does nothing itself; it keeps range observed before its inputs change.
        data.get(Metric.range).addListener(() -> { });
        HashMap<String, Long> settings = new HashMap<>();
        for (VehicleSetting setting : config.getSettings()[0].getVehicleSettings()) {
            // Every setting of the first group gets raw value 128 if it is the power multiplier
            // and 153 otherwise.
            settings.put(setting.getUniqueIdentifier(), setting.getNameRes().equals("text_power_multiplier") ? 128L : 153L);
        }
        VehicleSettingsValueModel_.getInstance_(context).setData(settings);
        data.get(Metric.assist_level).setData(1.0);
        data.get(Metric.state_of_charge).setData(50.0);

        // At assist level 1 and 50 % charge the range is 35000; setting the level to 0 drops it to
        // 0.
        assertEquals(35000, data.get(Metric.range).getData(), 1e-6);
        data.get(Metric.assist_level).setData(0.0);
        assertEquals(0, data.get(Metric.range).getData(), 1e-9);
    }
}
