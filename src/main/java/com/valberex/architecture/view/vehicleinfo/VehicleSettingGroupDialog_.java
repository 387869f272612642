/*
 * Builds a VehicleSettingGroupDialog in code. The constructor registers this view on its own
 * notifier. build then calls onFinishInflate to inflate the dialog layout, bind tvTitle and
 * settingViewsHolder, attach the Save click handler and run afterViews, which sets the title.
 * build is the entry point; the constructor alone leaves the fields unbound.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates R.layout.dialog_vehicle_setting_group, binds the fields by id and wires
 * the handlers.
 */
@SuppressLint("ViewConstructor")
public final class VehicleSettingGroupDialog_
        extends VehicleSettingGroupDialog
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public VehicleSettingGroupDialog_(Context context, String title) {
        super(context, title);
        init_();
    }

    public static VehicleSettingGroupDialog build(Context context, String title) {
        VehicleSettingGroupDialog_ instance = new VehicleSettingGroupDialog_(context, title);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen once; a repeated onFinishInflate only passes on to the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_vehicle_setting_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is restored after afterInject so this view's registration
        // does not leak into other views being built.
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
        settingViewsHolder = (LinearLayout) hasViews.internalFindViewById(R.id.settingViewsHolder);
        // bSave has no field; it is looked up only to attach the click handler, and skipped if the
        // layout lacks it.
        View view_bSave = hasViews.internalFindViewById(R.id.bSave);
        if (view_bSave != null) {
            view_bSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    VehicleSettingGroupDialog_.this.bSaveClicked();
                }
            });
        }
        // Runs after binding so the title can be written into tvTitle.
        afterViews();
    }
}
