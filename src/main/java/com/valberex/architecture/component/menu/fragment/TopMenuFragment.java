package com.valberex.architecture.component.menu.fragment;

import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;

import org.androidannotations.annotations.EFragment;

/**
 * The main screen's menu.
 */
@EFragment(R.layout.fragment_top_menu)
public class TopMenuFragment extends Fragment {
}
