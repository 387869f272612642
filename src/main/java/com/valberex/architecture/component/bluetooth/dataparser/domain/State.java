package com.valberex.architecture.component.bluetooth.dataparser.domain;

/**
 * One value a characteristic can take, with the names of its text and icon resources.
 */
public class State {
    private final long value;
    private final String nameRes;
    private final String imageRes;

    public State(long value, String nameRes, String imageRes) {
        this.value = value;
        this.nameRes = nameRes;
        this.imageRes = imageRes;
    }

    public long getValue() {
        return value;
    }

    public String getNameRes() {
        return nameRes;
    }

    public String getImageRes() {
        return imageRes;
    }
}
