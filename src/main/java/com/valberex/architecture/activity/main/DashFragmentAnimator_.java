/*
 * Creates a fresh DashFragmentAnimator for each request and sets the given context as its root
 * context. rebind swaps in another context, which showDash then casts to a FragmentActivity.
 */
package com.valberex.architecture.activity.main;

import android.content.Context;

public final class DashFragmentAnimator_
    extends DashFragmentAnimator
{

    private Context context_;

    private DashFragmentAnimator_(Context context) {
        context_ = context;
        init_();
    }

    public static DashFragmentAnimator_ getInstance_(Context context) {
        return new DashFragmentAnimator_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
