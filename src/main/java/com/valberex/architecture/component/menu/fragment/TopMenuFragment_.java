package com.valberex.architecture.component.menu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Inflates R.layout.fragment_top_menu and keeps the content view for id lookups.
 */
public final class TopMenuFragment_
        extends TopMenuFragment
        implements HasViews
{

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_top_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View view_bVehicleSettings = internalFindViewById(R.id.bVehicleSettings);
        if (view_bVehicleSettings != null) {
            view_bVehicleSettings.setOnClickListener(v -> bVehicleSettingsClicked());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    public static TopMenuFragment_.FragmentBuilder_ builder() {
        return new TopMenuFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<TopMenuFragment_.FragmentBuilder_, TopMenuFragment> {

        @Override
        public TopMenuFragment build() {
            TopMenuFragment_ fragment_ = new TopMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
