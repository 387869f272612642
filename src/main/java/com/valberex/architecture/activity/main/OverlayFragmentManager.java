package com.valberex.architecture.activity.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valberex.architecture.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows and hides the screens laid over the main screen.
 */
@EBean
public class OverlayFragmentManager {
    @RootContext
    Context context;

    /**
     * Lays the screen over the main screen, once per tag; Back takes it away again.
     */
    public void showOverlay(Fragment fragment, String tag) {
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.overlayFragmentHolder, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
