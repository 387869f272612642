/*
 * Shows one trip metric row: the icon resource, title resource and value given at construction are
 * kept in final fields and copied into the three bound views once they exist.
 */
package com.valberex.architecture.view.tripdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One metric of a trip: icon, title and value.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.view_trip_detail_metric)
public class TripDetailViewMetric extends BaseView {
    @ViewById
    ImageView ivIcon;
    @ViewById
    TextView tvTitle;
    @ViewById
    TextView tvValue;

    private final int iconRes;
    private final int titleRes;
    private final String value;

    /**
     * Only stores the values, because the child views are not bound yet at this point; they are
     * applied later in afterViews.
     */
    public TripDetailViewMetric(Context context, int iconRes, int titleRes, String value) {
        super(context);
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.value = value;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        ivIcon.setImageResource(iconRes);
        tvTitle.setText(titleRes);
        tvValue.setText(value);
    }
}
