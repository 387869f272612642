/*
 * Checks the vehicle config model, built with new and without any Android context. Settings and
 * characteristics are found by a unique identifier made of the UUID and the calculation with its
 * punctuation stripped. A characteristic's states cycle in order. Lookups for an unknown
 * identifier, value or metric give null rather than throwing.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.shared.Metric;

import org.junit.Test;

public class VehicleConfigModelTest {
    /**
     * Constructed directly rather than through its singleton companion, so each test class
     * instance gets its own config.
     */
    private final VehicleConfigModel config = new VehicleConfigModel();

    @Test
    public void uniqueIdentifiersAreTheUuidAndCalculationWithoutPunctuation() {
        assertNotNull(config.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12330xFF"));
        // The lights characteristic's identifier uses the same form as the settings identifier
        // above, with calculation "00xFF".
        assertEquals("000015551212efde1523785feabcd12300xFF", config.getCharacteristicByMetric(Metric.lights).getUniqueIdentifier());
        // An identifier of the same form with no matching setting gives null.
        assertNull(config.getVehicleSettingByUniqueIdentifier("000015591212efde1523785feabcd12360xFF"));
    }

    @Test
    public void statesGoRoundInOrder() {
        Characteristic lights = config.getCharacteristicByMetric(Metric.lights);
        // Lights has two states, so 0 goes to 1 and 1 wraps back to 0; the assist level goes from
        // 2 to 1.
        assertEquals(1, config.getNextValueForCharacteristic(lights, 0));
        assertEquals(0, config.getNextValueForCharacteristic(lights, 1));
        assertEquals(1, config.getNextValueForCharacteristic(config.getCharacteristicByMetric(Metric.assist_level), 2));
        assertEquals("text_on", config.getMetricStateForValue(Metric.lights, 1.0).getNameRes());
        // A value with no state, and a metric with no characteristic, both give null.
        assertNull(config.getMetricStateForValue(Metric.lights, 2.0));
        assertNull(config.getCharacteristicByMetric(Metric.lock_state));
    }
}
