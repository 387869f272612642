/*
 * Subclass that binds the annotated views and click handlers of AmplerVehicleSettingsFragmentView
 * and moves its @UiThread methods onto the main thread. The constructor runs init_, which
 * registers this view with its own OnViewChangedNotifier and calls afterInject. When inflation
 * finishes, the notifier calls onViewChanged once. That call looks up the four views by id,
 * attaches click listeners and calls afterViews. Each UI-thread override wraps the parent method
 * in a Runnable posted through UiThreadExecutor, so the work runs later on the main thread rather
 * than inside the call.
 */
package com.valberex.architecture.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingGroupDialogDataHolder;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingRowDataHolder;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AmplerVehicleSettingsFragmentView_
    extends AmplerVehicleSettingsFragmentView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards onFinishInflate so views are bound and afterViews runs only once, whether the call
     * comes from XML inflation or from build().
     */
    private boolean alreadyInflated_ = false;

    public AmplerVehicleSettingsFragmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AmplerVehicleSettingsFragmentView build(Context context, AttributeSet attrs) {
        AmplerVehicleSettingsFragmentView_ instance = new AmplerVehicleSettingsFragmentView_(context, attrs);
        // A view made in code gets no onFinishInflate from the framework, so build calls it to
        // trigger binding.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Notifying before super.onFinishInflate means the fields and afterViews are set up
            // before the parent's own onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the notifier makes the registration below attach to this view's own notifier.
        // The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own hierarchy, so the ids must belong to its inflated content.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        settingsHolder = ((LinearLayout) hasViews.internalFindViewById(R.id.settingsHolder));
        bRestoreDefaults = hasViews.internalFindViewById(R.id.bRestoreDefaults);
        bCalibrate = hasViews.internalFindViewById(R.id.bCalibrate);
        bResetBike = hasViews.internalFindViewById(R.id.bResetBike);
        // A view missing from the layout leaves its field null and gets no click listener.
        if (bResetBike!= null) {
            bResetBike.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AmplerVehicleSettingsFragmentView_.this.bResetBikeClicked();
                }
            });
        }
        if (bCalibrate!= null) {
            bCalibrate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AmplerVehicleSettingsFragmentView_.this.bCalibrateClicked();
                }
            });
        }
        if (bRestoreDefaults!= null) {
            bRestoreDefaults.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AmplerVehicleSettingsFragmentView_.this.bRestoreDefaultsClicked();
                }
            });
        }
        // Called last, so afterViews sees all four fields already assigned.
        afterViews();
    }

    public void setVehicleSettings(final List<VehicleSettingRowDataHolder> dataHolders) {
        // A zero delay still posts to the main looper, so the call returns at once. The list is
        // passed by reference and read only when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.setVehicleSettings(dataHolders);
            }
        }, 0);
    }

    public void hideVehicleSettings() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.hideVehicleSettings();
            }
        }, 0);
    }

    public void setVehicleSettingsDisabled() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.setVehicleSettingsDisabled();
            }
        }, 0);
    }

    public void setVehicleSettingsEnabled() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.setVehicleSettingsEnabled();
            }
        }, 0);
    }

    public void showVehicleSettingGroup(final int groupId, final String groupNameRes, final VehicleSettingGroupDialogDataHolder[] sets) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The final parameters are captured and passed unchanged. The dialog is built when
                // the task runs.
                AmplerVehicleSettingsFragmentView_.super.showVehicleSettingGroup(groupId, groupNameRes, sets);
            }
        }, 0);
    }

    public void showCalibrationButton() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.showCalibrationButton();
            }
        }, 0);
    }

    public void hideCalibrationButton() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.hideCalibrationButton();
            }
        }, 0);
    }

    public void showRestartButton() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.showRestartButton();
            }
        }, 0);
    }

    public void hideRestartButton() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.hideRestartButton();
            }
        }, 0);
    }

    public void showCalibrationConfirmationDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AmplerVehicleSettingsFragmentView_.super.showCalibrationConfirmationDialog();
            }
        }, 0);
    }

}
