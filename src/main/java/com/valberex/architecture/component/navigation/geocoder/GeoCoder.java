package com.valberex.architecture.component.navigation.geocoder;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.shared.LatLng;

import io.reactivex.Observable;

import java.util.List;

/**
 * Finds the places whose names match a text, near a position.
 */
public interface GeoCoder {
    Observable<List<MyAddress>> geocode(CharSequence constraint, LatLng position);
}
