/*
 * Holds one place as an address text and a position, both fixed in the constructor and returned
 * unchanged by the getters; a null for either is not checked.
 */
package com.valberex.architecture.component.navigation.domain;

import com.valberex.architecture.component.shared.LatLng;

/**
 * A named place: its address text and its position.
 */
public class MyAddress {
    private final String address;
    private final LatLng position;

    public MyAddress(String address, LatLng position) {
        this.address = address;
        this.position = position;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getPosition() {
        return position;
    }
}
