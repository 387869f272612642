package com.valberex.architecture.component.shared.unitprinter;

/**
 * The unit a vehicle value or setting is given in.
 */
public enum Unit {
    percent,
    ampere,
    celsius,
    volt,
    watt,
    km_per_hour,
    meter,
    kilometer,
    integer
}
