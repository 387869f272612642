package com.valberex.architecture.component.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the widgets that draw themselves; density converts dp to pixels.
 */
public class BaseCustomWidget extends View {
    protected final float density;

    public BaseCustomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }
}
