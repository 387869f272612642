/*
 * Builds a ListItemVehicleSettingGroup in code. build constructs it, which registers this view on
 * its own notifier. It then calls onFinishInflate to inflate the row layout into the view, bind
 * tvTitle and tvValue and run afterViews. Callers should use build and not the constructor alone,
 * because the setters need the bound fields.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.list_item_vehicle_setting_group, binds the fields by id and wires
 * the handlers.
 */
@SuppressLint("ViewConstructor")
public final class ListItemVehicleSettingGroup_
        extends ListItemVehicleSettingGroup
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public ListItemVehicleSettingGroup_(Context context) {
        super(context);
        init_();
    }

    public static ListItemVehicleSettingGroup build(Context context) {
        ListItemVehicleSettingGroup_ instance = new ListItemVehicleSettingGroup_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps inflation to a single time; a second onFinishInflate call would otherwise
        // add the layout's children again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_vehicle_setting_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier for afterInject and puts the previous one back, so
        // registrations land on this view only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTitle = (TextView) hasViews.internalFindViewById(R.id.tvTitle);
        tvValue = (TextView) hasViews.internalFindViewById(R.id.tvValue);
        afterViews();
    }
}
