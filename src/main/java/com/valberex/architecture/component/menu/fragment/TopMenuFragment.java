package com.valberex.architecture.component.menu.fragment;

import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity;

import org.androidannotations.annotations.Click;

import org.androidannotations.annotations.EFragment;

/**
 * The main screen's menu.
 */
@EFragment(R.layout.fragment_top_menu)
public class TopMenuFragment extends Fragment {

    @Click
    void bVehicleSettingsClicked() {
        ((MainActivity) requireActivity()).showVehicleSettings();
    }
}
