/*
 * The kinds of vehicle data. Constants are lowercase with underscores, so name() yields keys such
 * as state_of_charge.
 */
package com.valberex.architecture.component.shared;

/**
 * The kinds of vehicle data.
 */
public enum Metric {
    lights,
    assist_level,
    lock_state,
    state_of_charge,
    remaining_capacity,
    voltage,
    temperature,
    range,
    current,
    power,
    speed,
    total_distance,
    trip_distance,
    cadence,
    error_count,
    motor_assistance,
    motor_temperature,
    torque,
    rider_power,
    state_of_health,
    diagnostics_data
}
