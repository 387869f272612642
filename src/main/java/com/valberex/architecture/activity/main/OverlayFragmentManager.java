package com.valberex.architecture.activity.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows and hides the screens laid over the main screen. Each overlay goes on the back stack under
 * its tag, so Back closes the top one.
 */
@EBean
public class OverlayFragmentManager {
    @RootContext
    Context context;

    /**
     * Lays the fragment over the main content, unless one with this tag is shown already.
     */
    public void show(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.mainContentHolder, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Closes the overlay with this tag and every overlay above it.
     */
    public void hide(String tag) {
        getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private FragmentManager getFragmentManager() {
        return ((FragmentActivity) context).getSupportFragmentManager();
    }
}
