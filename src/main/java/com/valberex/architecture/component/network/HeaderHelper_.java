/*
 * Gives a new HeaderHelper on each getInstance_ call, with sessionModel wired to
 * SessionModel_.getInstance_ for the given context; rebind swaps the context and wires it again.
 */
package com.valberex.architecture.component.network;

import android.content.Context;

import com.valberex.architecture.component.user.repository.model.SessionModel_;

public final class HeaderHelper_
    extends HeaderHelper
{

    private Context context_;

    private HeaderHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static HeaderHelper_ getInstance_(Context context) {
        return new HeaderHelper_(context);
    }

    private void init_() {
        sessionModel = SessionModel_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
