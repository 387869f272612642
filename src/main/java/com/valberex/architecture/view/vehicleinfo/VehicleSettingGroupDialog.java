/*
 * Shows the body of a settings group dialog. The title given at construction goes into tvTitle
 * once the views are bound, callers add one PercentageChanger per setting into settingViewsHolder,
 * and Save is forwarded to a listener.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.PercentageChanger;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The body of a settings group dialog: the group's title, one slider per setting and Save.
 */
@EViewGroup(R.layout.dialog_vehicle_setting_group)
@SuppressLint("ViewConstructor")
public class VehicleSettingGroupDialog extends BaseView {

    public interface VehicleSettingGroupDialogListener {
        void onSaveClicked();
    }

    private final String title;
    private VehicleSettingGroupDialogListener listener;
    @ViewById
    TextView tvTitle;
    @ViewById
    LinearLayout settingViewsHolder;

    /**
     * The title is only stored here; tvTitle does not exist yet and is filled in afterViews.
     */
    public VehicleSettingGroupDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        tvTitle.setText(title);
    }

    /**
     * Requires bound views, so call it after build; views appear in the order they are added.
     */
    public void addSettingView(PercentageChanger settingView) {
        settingViewsHolder.addView(settingView);
    }

    public void setListener(VehicleSettingGroupDialogListener listener) {
        this.listener = listener;
    }

    @Click
    void bSaveClicked() {
        // setListener must have been called first; there is no null check.
        listener.onSaveClicked();
    }
}
