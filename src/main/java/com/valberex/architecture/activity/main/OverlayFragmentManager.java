package com.valberex.architecture.activity.main;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows and hides the screens laid over the main screen.
 */
@EBean
public class OverlayFragmentManager {
    @RootContext
    Context context;
}
