package com.valberex.architecture.activity.main;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Moves the dashboard on the main screen as its panel slides.
 */
@EBean
public class DashFragmentAnimator {
    @RootContext
    Context context;
}
