/*
 * Generated subclass of SettingsViewFragment that records the view returned by the parent's
 * onCreateView, so internalFindViewById can search it, and drops it in onDestroyView. It injects
 * no arguments and binds no views. Its builder's build() always creates this subclass and hands it
 * the builder's argument bundle.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Keeps the content view for id lookups. Create instances through builder().
 */
public final class SettingsViewFragment_
        extends SettingsViewFragment
        implements HasViews
{

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown, so lookups return null until the next view is
        // created.
        contentView_ = null;
    }

    public static SettingsViewFragment_.FragmentBuilder_ builder() {
        return new SettingsViewFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<SettingsViewFragment_.FragmentBuilder_, SettingsViewFragment> {

        @Override
        public SettingsViewFragment build() {
            SettingsViewFragment_ fragment_ = new SettingsViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
