/*
 * Supplies OverlayFragmentManager with its context: each getInstance_ call builds a new instance,
 * and init_ copies context_ into the inherited field that getFragmentManager casts to
 * FragmentActivity.
 */
package com.valberex.architecture.activity.main;

import android.content.Context;

public final class OverlayFragmentManager_
    extends OverlayFragmentManager
{

    private Context context_;

    private OverlayFragmentManager_(Context context) {
        context_ = context;
        init_();
    }

    public static OverlayFragmentManager_ getInstance_(Context context) {
        return new OverlayFragmentManager_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
