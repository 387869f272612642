/*
 * Shows one settings group row whose title and value text are set by the caller through two
 * setters.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One settings group in the vehicle settings list: its title and its settings' values.
 */
@EViewGroup(R.layout.list_item_vehicle_setting_group)
public class ListItemVehicleSettingGroup extends BaseView {
    @ViewById
    TextView tvTitle;
    @ViewById
    TextView tvValue;

    public ListItemVehicleSettingGroup(Context context) {
        super(context);
    }

    /**
     * Usable only after the generated subclass has bound tvTitle and tvValue, that is, after build
     * returns.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }
}
