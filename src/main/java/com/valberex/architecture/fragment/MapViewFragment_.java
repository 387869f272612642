/*
 * Subclass that provides a builder for MapViewFragment. Its build() always creates this subclass,
 * not the parent, and hands it the builder's argument bundle, so the fragment the screen gets
 * carries this subclass's overrides.
 */
package com.valberex.architecture.fragment;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * MapViewFragment has no arguments or beans; create it through builder().
 */
public final class MapViewFragment_ extends MapViewFragment {

    public static MapViewFragment_.FragmentBuilder_ builder() {
        return new MapViewFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<MapViewFragment_.FragmentBuilder_, MapViewFragment> {

        @Override
        public MapViewFragment build() {
            MapViewFragment_ fragment_ = new MapViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
