package com.valberex.architecture.component.bluetooth.dataparser.domain;

/**
 * A diagnostics code of the bike with the names of its text and remedy text resources.
 */
public class Diagnostics {
    private final int code;
    private final String textRes;
    private final String remedyTextRes;

    public Diagnostics(int code, String textRes, String remedyTextRes) {
        this.code = code;
        this.textRes = textRes;
        this.remedyTextRes = remedyTextRes;
    }
}
