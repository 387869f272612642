package com.valberex.architecture.component.bluetooth.characteristics.domain;

/**
 * Whether a value read from the bike's bytes is sign-extended.
 */
public enum DataType {
    unsigned,
    signed
}
