package com.valberex.architecture.activity.main;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataFragment_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Brings the vehicle dashboard onto the main screen.
 */
@EBean
public class DashFragmentAnimator {
    private static final String DASH_FRAGMENT_TAG = "com.valberex.architecture.activity.main.DASH_FRAGMENT_TAG";

    @RootContext
    Context context;

    /**
     * Fades the dashboard in as the main content, unless it is there already (after a restart of
     * the activity the fragment manager restores it).
     */
    public void showDash() {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(DASH_FRAGMENT_TAG) == null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.mainContentHolder, VehicleDataFragment_.builder().build(), DASH_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }
}
