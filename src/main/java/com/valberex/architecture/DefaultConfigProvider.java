/*
 * Builds one hard-coded VehicleConfig from three in-code tables: live metric characteristics, two
 * groups of slider settings, and diagnostic codes paired with message and action text keys.
 * Nothing is read from outside, and each call to provide() builds new lists and arrays. Almost
 * every characteristic and setting ties a value to a Bluetooth characteristic UUID plus a byte
 * expression naming which bytes of that payload form the value.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.characteristics.domain.DataType;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Diagnostics;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.bluetooth.registry.domain.RegistryDataParseInfo;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.unitprinter.Unit;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfigProvider {
    /**
     * Assembles the characteristics, settings groups and diagnostics in that order and passes them
     * to the VehicleConfig constructor, so an edit to any table shows up on the next call.
     */
    public static VehicleConfig provide() {
        // Each Characteristic takes a metric, a unit, a per-metric number, optional states, a
        // registry parse info and a Bluetooth info; in every entry below exactly one of the last
        // two is non-null.
        List<Characteristic> characteristics = new ArrayList<>();
        // "[0] & 0xFF" masks a single byte to unsigned, giving a raw range of 0 to 255.
        characteristics.add(new Characteristic(Metric.state_of_charge, Unit.percent, 1, null, null, null, new BluetoothCharacteristicInfo("0000155a-1212-efde-1523-785feabcd123", "[0] & 0xFF", DataType.unsigned, false, true)));
        // The expression lists byte 0 unshifted and byte 1 shifted by 8; read that way, bytes 0x10
        // and 0x02 give 0x0210, which is 528. The second boolean is true in every entry, while the
        // first is false for all the plain metrics.
        characteristics.add(new Characteristic(Metric.current, Unit.ampere, 0.1, null, null, null, new BluetoothCharacteristicInfo("00001562-1212-efde-1523-785feabcd123", "[0] & 0xFF + [1] & 0xFF << 8 ", DataType.unsigned, false, true)));
        // Temperature is the only characteristic marked DataType.signed; the other two-byte value,
        // current, is unsigned.
        characteristics.add(new Characteristic(Metric.temperature, Unit.celsius, 0.1, null, null, null, new BluetoothCharacteristicInfo("0000155d-1212-efde-1523-785feabcd123", "[0] & 0xFF + [1] & 0xFF << 8 ", DataType.signed, false, true)));
        // This entry and the next three use four-byte expressions, placing bytes 0 to 3 at shifts
        // 0, 8, 16 and 24.
        characteristics.add(new Characteristic(Metric.voltage, Unit.volt, 0.1, null, null, null, new BluetoothCharacteristicInfo("0000155c-1212-efde-1523-785feabcd123", "[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24", DataType.unsigned, false, true)));
        characteristics.add(new Characteristic(Metric.power, Unit.watt, 0.001, null, null, null, new BluetoothCharacteristicInfo("00001563-1212-efde-1523-785feabcd123", "[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24", DataType.unsigned, false, true)));
        characteristics.add(new Characteristic(Metric.speed, Unit.km_per_hour, 0.0036, null, null, null, new BluetoothCharacteristicInfo("00001565-1212-efde-1523-785feabcd123", "[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24", DataType.unsigned, false, true)));
        characteristics.add(new Characteristic(Metric.total_distance, Unit.meter, 0.1, null, null, null, new BluetoothCharacteristicInfo("00001566-1212-efde-1523-785feabcd123", "[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24", DataType.unsigned, false, true)));
        // Diagnostics data is the only entry that carries a RegistryDataParseInfo instead of
        // Bluetooth info. Its eight bytes at shifts 0 to 56 span a 64-bit value. The registry
        // package's DataType is written out in full because the imported name DataType already
        // refers to the characteristics package's type.
        characteristics.add(new Characteristic(Metric.diagnostics_data, Unit.integer, 1, null, null, new RegistryDataParseInfo("DDDD", "[0] & 0xFF + [1] & 0xFF << 8 + [2] & 0xFF << 16 + [3] & 0xFF << 24 + [4] & 0xFF << 32 + [5] & 0xFF << 40 + [6] & 0xFF << 48 + [7] & 0xFF << 56", com.valberex.architecture.component.bluetooth.registry.domain.DataType.unsigned), null));
        // Lights and assist level are the only characteristics with State arrays, which map raw
        // values to text and icon keys (lights 0 and 1, assist 1 and 2). They also set the first
        // boolean to true, as every settings entry does.
        characteristics.add(new Characteristic(Metric.lights, Unit.integer, 1, new State[]{new State(0, "text_off", "ic_light_0"), new State(1, "text_on", "ic_light_1")}, null, null, new BluetoothCharacteristicInfo("00001555-1212-efde-1523-785feabcd123", "[0] & 0xFF", DataType.unsigned, true, true)));
        characteristics.add(new Characteristic(Metric.assist_level, Unit.integer, 1, new State[]{new State(1, "text_1", "ic_assist_1"), new State(2, "text_2", "ic_assist_2")}, null, null, new BluetoothCharacteristicInfo("00001556-1212-efde-1523-785feabcd123", "[0] & 0xFF", DataType.unsigned, true, true)));

        // There are two groups, normal and boost, and all their sliders read single bytes of the
        // same characteristic: normal uses bytes 0 to 2 and boost uses bytes 3 to 5, so a new
        // setting needs an unused byte index. In the normal group the first number equals the
        // second divided by 255 (25/255 ≈ 0.098, 250/255 ≈ 0.98, 100/255 ≈ 0.392). Each second
        // number lies within the two bounds after it, and boost's multiplier of 150 sits exactly
        // at its upper bound. The group icon keys match the assist-level state icons.
        VehicleSettingsGroup[] vehicleSettingsGroups = new VehicleSettingsGroup[]{
                new VehicleSettingsGroup(0, "ic_assist_1", "text_mode_settings_normal",
                        new VehicleSetting[]{
                                new VehicleSetting(null, "text_max_speed", 0.098, 25, 10, 35, Unit.km_per_hour, VehicleSetting.SettingType.slider, null, null, null, new BluetoothCharacteristicInfo("00001559-1212-efde-1523-785feabcd123", "[0] & 0xFF", DataType.unsigned, true, true), 0),
                                new VehicleSetting(null, "text_max_power", 0.98, 250, 100, 350, Unit.watt, VehicleSetting.SettingType.slider, null, null, null, new BluetoothCharacteristicInfo("00001559-1212-efde-1523-785feabcd123", "[1] & 0xFF", DataType.unsigned, true, true), 0),
                                new VehicleSetting(null, "text_power_multiplier", 0.392, 100, 50, 150, Unit.integer, VehicleSetting.SettingType.slider, null, null, null, new BluetoothCharacteristicInfo("00001559-1212-efde-1523-785feabcd123", "[2] & 0xFF", DataType.unsigned, true, true), 0),
                        }),
                new VehicleSettingsGroup(0, "ic_assist_2", "text_mode_settings_boost",
                        new VehicleSetting[]{
                                new VehicleSetting(null, "text_max_speed", 0.098, 25, 10, 35, Unit.km_per_hour, VehicleSetting.SettingType.slider, null, null, null, new BluetoothCharacteristicInfo("00001559-1212-efde-1523-785feabcd123", "[3] & 0xFF", DataType.unsigned, true, true), 0),
                                new VehicleSetting(null, "text_max_power", 0.98, 250, 100, 350, Unit.watt, VehicleSetting.SettingType.slider, null, null, null, new BluetoothCharacteristicInfo("00001559-1212-efde-1523-785feabcd123", "[4] & 0xFF", DataType.unsigned, true, true), 0),
                                new VehicleSetting(null, "text_power_multiplier", 0.392, 150, 50, 150, Unit.integer, VehicleSetting.SettingType.slider, null, null, null, new BluetoothCharacteristicInfo("00001559-1212-efde-1523-785feabcd123", "[5] & 0xFF", DataType.unsigned, true, true), 0),
                        })
        };

        // Diagnostics are keyed by code and cover 0 to 15 and 28 to 31, so codes 16 to 27 have no
        // entry. Each entry pairs a description text key with an action text key.
        List<Diagnostics> diagnostics = new ArrayList<>();
        diagnostics.add(new Diagnostics(0, "text_instantaneous_controller_under_voltage", "text_contact_support"));
        diagnostics.add(new Diagnostics(1, "text_controller_post_dynamic_failure", "text_contact_support"));
        diagnostics.add(new Diagnostics(2, "text_controller_internal_error", "text_contact_support"));
        diagnostics.add(new Diagnostics(3, "text_instantaneous_contr_over_temp", "text_contact_support"));
        diagnostics.add(new Diagnostics(4, "text_torque_sensor_voltage_outside_range", "text_contact_support"));
        diagnostics.add(new Diagnostics(5, "text_motor_over_temp", "text_contact_support"));
        diagnostics.add(new Diagnostics(6, "text_instantaneous_motor_over_current", "text_contact_support"));
        diagnostics.add(new Diagnostics(7, "text_communications_timeout", "text_contact_support"));
        diagnostics.add(new Diagnostics(8, "text_controller_failure", "text_contact_support"));
        // Codes 9 and 10 are the only entries whose action key is not text_contact_support.
        diagnostics.add(new Diagnostics(9, "text_battery_under_voltage", "text_please_charge_battery"));
        diagnostics.add(new Diagnostics(10, "text_motor_hall_sensor_fault_or_motor_cable_disconnected", "text_check_motor_cable"));
        diagnostics.add(new Diagnostics(11, "text_contr_over_temp", "text_contact_support"));
        diagnostics.add(new Diagnostics(12, "text_current_sensor_over_current", "text_contact_support"));
        diagnostics.add(new Diagnostics(13, "text_current_sensor_failure", "text_contact_support"));
        diagnostics.add(new Diagnostics(14, "text_motor_over_current", "text_contact_support"));
        diagnostics.add(new Diagnostics(15, "text_battery_over_voltage", "text_contact_support"));
        diagnostics.add(new Diagnostics(28, "text_lights_overload", "text_contact_support"));
        diagnostics.add(new Diagnostics(29, "text_voltage_scaling_error", "text_contact_support"));
        diagnostics.add(new Diagnostics(30, "text_current_scaling_error", "text_contact_support"));
        diagnostics.add(new Diagnostics(31, "text_parameter_crc", "text_contact_support"));

        // The characteristic list is turned into a presized array, while diagnostics stay a List,
        // matching the constructor's two parameter types.
        return new VehicleConfig(characteristics.toArray(new Characteristic[characteristics.size()]), null, vehicleSettingsGroups, diagnostics, 70000);
    }
}
