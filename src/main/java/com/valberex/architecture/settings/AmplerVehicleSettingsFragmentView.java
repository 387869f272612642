/*
 * Settings screen view that renders vehicle setting rows, opens per-group edit dialogs and turns
 * button and dialog clicks into calls on AmplerVehicleSettingsFragmentViewListener. Rows live in
 * settingsHolder, keyed by their id tag, and are updated in place on each setVehicleSettings call.
 * A group dialog builds one PercentageChanger per holder. On save, it reports changed values
 * between onSettingsChangeStarted and onSettingsChangeEnded. Most public methods carry @UiThread,
 * and some clicks are also logged to Firebase Analytics. setListener must be called before the
 * user can interact, because the handlers call the listener without a null check.
 */
package com.valberex.architecture.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.FirebaseConstants;
import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingGroupDialogDataHolder;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingRowDataHolder;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.view.vehicleinfo.ListItemVehicleSettingGroup;
import com.valberex.architecture.view.vehicleinfo.ListItemVehicleSettingGroup_;
import com.valberex.architecture.view.vehicleinfo.VehicleSettingGroupDialog;
import com.valberex.architecture.view.vehicleinfo.VehicleSettingGroupDialog_;
import com.valberex.architecture.widget.PercentageChanger;
import com.valberex.architecture.widget.PercentageChanger_;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EView
public class AmplerVehicleSettingsFragmentView extends BaseView
    implements AmplerVehicleSettingsFeatureFragmentPresenter
{

    /**
     * These fields are bound by id after inflation and stay null before that, so every method that
     * touches them needs the view to be finished.
     */
    @ViewById
    LinearLayout settingsHolder;
    @ViewById
    View bRestoreDefaults;
    @ViewById
    View bCalibrate;
    @ViewById
    View bResetBike;

    private FirebaseAnalytics firebase;
    private AmplerVehicleSettingsFragmentViewListener listener;
    /**
     * Holds only the most recent group dialog. hideVehicleSettings and setVehicleSettingsDisabled
     * dismiss it. The confirmation dialogs are never stored here.
     */
    private AlertDialog settingsDialog;

    public AmplerVehicleSettingsFragmentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        firebase = FirebaseAnalytics.getInstance(context);
    }

    public void setListener(AmplerVehicleSettingsFragmentViewListener listener)
    {
        this.listener = listener;
    }

    @UiThread
    public void setVehicleSettings( List<VehicleSettingRowDataHolder> dataHolders )
    {
        // Rows are matched by tag, so repeated calls update rows rather than duplicate them. Rows
        // are never removed. For example, after ids [1,2] and then [2,3], row 1 keeps its old
        // text, row 2 is refreshed and row 3 is appended last.
        for( VehicleSettingRowDataHolder vehicleSettingGroupDataHolder: dataHolders )
        {
            ListItemVehicleSettingGroup settingRow = (ListItemVehicleSettingGroup) settingsHolder.findViewWithTag( vehicleSettingGroupDataHolder.id );

            if( settingRow == null )
            {
                settingRow = ListItemVehicleSettingGroup_.build( getContext() );
                settingRow.setTag( vehicleSettingGroupDataHolder.id );
                settingRow.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // The tag holds the holder's id, and it is passed on as groupId. Casting
                        // it back to int requires the stored tag to be an Integer.
                        listener.onVehicleSettingGroupClicked((int) v.getTag());
                    }
                } );
                settingsHolder.addView( settingRow );
            }

            // Runs for both new and reused rows, so existing rows always show the latest title and
            // value.
            settingRow.setTitle( getStringByResId( vehicleSettingGroupDataHolder.titleResId ) );
            settingRow.setValue( vehicleSettingGroupDataHolder.value );
        }
    }

    @UiThread
    public void hideVehicleSettings()
    {
        // The calibrate and reset buttons keep whatever visibility and enabled state they already
        // had.
        settingsHolder.setVisibility( GONE );
        bRestoreDefaults.setVisibility( GONE );
        if(settingsDialog != null && settingsDialog.isShowing() )
        {
            settingsDialog.dismiss();
        }
    }

    @UiThread
    public void setVehicleSettingsDisabled()
    {
        settingsHolder.setVisibility( View.VISIBLE );
        bRestoreDefaults.setVisibility( View.VISIBLE );
        // Controls stay visible but disabled, and any open group dialog is closed, so no pending
        // edit can be saved.
        settingsHolder.setEnabled( false );
        bRestoreDefaults.setEnabled( false );

        if(settingsDialog != null && settingsDialog.isShowing() )
        {
            settingsDialog.dismiss();
        }

        bCalibrate.setEnabled( false );
        bResetBike.setEnabled( false );
    }

    @UiThread
    public void setVehicleSettingsEnabled()
    {
        settingsHolder.setVisibility( View.VISIBLE );
        bRestoreDefaults.setVisibility( View.VISIBLE );
        // Unlike the disabled state, this leaves any dialog alone.
        settingsHolder.setEnabled( true );
        bRestoreDefaults.setEnabled( true );
        bCalibrate.setEnabled( true );
        bResetBike.setEnabled( true );
    }

    @UiThread
    public void showVehicleSettingGroup( final int groupId, String groupNameRes, VehicleSettingGroupDialogDataHolder[] sets )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        VehicleSettingGroupDialog dialogV = VehicleSettingGroupDialog_.build( getContext(), getStringByResId( groupNameRes ) );

        // Keyed by holder so that save can compare each changer's progress with the value the
        // dialog opened with. Iteration follows HashMap order, not the order of sets. If two
        // holders compare equal, only the last changer is kept.
        final Map<VehicleSettingGroupDialogDataHolder, PercentageChanger> percentageChangerHashMap = new HashMap<>();


        for( VehicleSettingGroupDialogDataHolder set: sets )
        {
            PercentageChanger settingView = PercentageChanger_.build( getContext(),
                    getStringByResId( set.nameRes ),
                    set.minValue, set.maxValue, set.currentProgress, set.unit, set.enabled );
            dialogV.addSettingView( settingView );

            percentageChangerHashMap.put( set, settingView );
        }
        builder.setView( dialogV );
        // Overwrites the previous reference without dismissing that dialog.
        settingsDialog = builder.create();
        settingsDialog.show();

        dialogV.setListener( new VehicleSettingGroupDialog.VehicleSettingGroupDialogListener()
        {
            @Override
            public void onSaveClicked()
            {
                settingsDialog.dismiss();

                listener.onSettingsChangeStarted();

                // Only report enabled settings whose value was actually changed
                for( Map.Entry<VehicleSettingGroupDialogDataHolder, PercentageChanger> pc: percentageChangerHashMap.entrySet() )
                {
                    // Disabled holders are skipped. For example, with currentProgress 40 and the
                    // slider at 55, the listener gets (settingId, 55, -1). A slider left at 40
                    // reports nothing, though started and ended are still sent.
                    if(  pc.getKey().enabled && pc.getValue().getCurrentProgress() != pc.getKey().currentProgress)
                    {
                        listener.onSettingChanged( pc.getKey().settingId, pc.getValue().getCurrentProgress(), -1 );
                    }
                }
                listener.onSettingsChangeEnded();

                // Logged on every save, even when no setting changed.
                firebase.logEvent(FirebaseConstants.EVENT_MOTOR_PARAMETERS_SAVE_CLICKED, null);
            }
        } );

    }

    @Click
    void bResetBikeClicked()
    {
        listener.onResetClicked();
    }

    @Click
    void bCalibrateClicked()
    {
        listener.onCalibrateClicked();
    }

    @Click
    void bRestoreDefaultsClicked()
    {
        // The listener runs before the analytics event is logged.
        listener.onRestoreDefaultVehicleSettingsClicked();

        firebase.logEvent(FirebaseConstants.EVENT_MOTOR_PARAMETERS_RESTORE_DEFAULTS_CLICKED, null);
    }

    @UiThread
    public void showCalibrationButton()
    {
        bCalibrate.setVisibility( View.VISIBLE );
    }

    @UiThread
    public void hideCalibrationButton()
    {
        bCalibrate.setVisibility( View.GONE );
    }

    @UiThread
    public void showRestartButton()
    {
        bResetBike.setVisibility( View.VISIBLE );
    }

    @UiThread
    public void hideRestartButton()
    {
        bResetBike.setVisibility( View.GONE );
    }

    @UiThread
    public void showCalibrationConfirmationDialog()
    {
        // This dialog is not kept in settingsDialog, so hiding or disabling the settings leaves it
        // open. Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        builder.setMessage( R.string.text_torque_sensor_dialog );
        builder.setNegativeButton( R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {

            }
        } );
        builder.setPositiveButton( R.string.btn_calibrate, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                listener.onCalibrateConfirmed();
            }
        } );

        builder.create().show();
    }

    @Override
    public void showResetButtonConfirmationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        builder.setMessage( R.string.text_reset_dialog );
        builder.setNegativeButton( R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {

            }
        } );
        builder.setPositiveButton( R.string.btn_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                listener.onResetConfirmed();
            }
        } );

        builder.create().show();
    }

    @Override
    public void showSettingsConsentDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        builder.setMessage( R.string.text_settings_confirmation );
        builder.setNegativeButton( R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                // Unlike the calibration and reset dialogs, cancelling here is reported to the
                // listener.
                listener.onCancelSettingsChangeClicked();
            }
        } );
        builder.setPositiveButton( R.string.btn_agree, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                listener.onAgreeSettingsChangeClicked();
            }
        } );
        // builder.show() creates and shows the dialog in one step. This method is also not marked
        // @UiThread.
        builder.show();
    }

}
