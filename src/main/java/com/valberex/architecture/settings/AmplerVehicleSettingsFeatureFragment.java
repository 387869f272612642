/*
 * Controls the vehicle-settings screen: it turns slider positions into Bluetooth write requests,
 * gathers them in a transaction list and sends the batch through
 * valberexUserVehicleDataParserComponent. A change runs onSettingsChangeStarted, then
 * onSettingChanged per slider move, then onSettingsChangeEnded. At the end, if a speed or power
 * request is above its threshold and consent is not yet given, the consent dialog appears and the
 * list stays open until its cancel or agree callback commits it. Values pass between raw form,
 * display form within a setting's min and max, and 0–100 progress. Listener fields push rows,
 * enablement and button visibility to the presenter.
 */
package com.valberex.architecture.settings;

import android.util.Log;

import androidx.annotation.NonNull;

import com.valberex.architecture.R;
import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.bluetooth.dataparser.domain.BluetoothWriteRequest;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingGroupDialogDataHolder;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingRowDataHolder;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingsFeatureFragmentListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.ampler_fragment_vehicle_settings)
public class AmplerVehicleSettingsFeatureFragment extends
        BaseControllerFragment<VehicleSettingsFeatureFragmentListener, AmplerVehicleSettingsFeatureFragmentPresenter> implements AmplerVehicleSettingsFragmentViewListener {

    /**
     * Thresholds compared with a request's literalValue; 25 applies to the two speed
     * characteristics and 250 to the two power ones.
     */
    private static final int SPEED_TRESHOLD = 25;
    private static final int POWER_TRESHOLD = 250;
    /**
     * Characteristic identifiers of the four limited settings, matched with equals against a
     * request's characteristic id and used as switch labels in type().
     */
    private static final String BOOST_MODE_MAX_SPEED = "00001559121" +
            "" +
            "2efde1523785feabcd12330xFF";
    private static final String NORMAL_MODE_MAX_SPEED = "00001559121" +
            "" +
            "2efde1523785feabcd12300xFF";
    private static final String BOOST_MODE_MAX_POWER = "00001559" +
            "1212efde1523785feabcd12340xFF";
    private static final String NORMAL_MODE_MAX_POWER = "00001559" +
            "1212efde1523785feabcd12310xFF";
    /**
     * Set once the user agrees in the consent dialog and never reset by this class, so later
     * over-threshold changes commit without asking again.
     */
    private boolean consentAgreed = false;

    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;

    @Bean
    VehicleConfigModel vehicleConfigModel;

    @Bean
    VehicleSettingsValueModel vehicleSettingsValueModel;

    @Bean
    ValberexUserVehicleDataParserComponent valberexUserVehicleDataParserComponent;

    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;

    /**
     * The open batch of write requests; null before the first open and after each commit, so
     * adding to it requires an earlier openSettingChangeTransaction().
     */
    private List<BluetoothWriteRequest> bluetoothChangeTransaction;

    @Bean
    ValberexUserVehicleDataParserComponent userVehicleDataParserComponent;

    @Override
    protected void bindModels() {
        // Each listener is handed over together with the models it reads; the listener bodies
        // below query exactly these models.
        bind(vehicleSettingsBinder, vehicleConfigModel, vehicleSettingsValueModel);
        bind(vehicleSettingsStateBinder, vehicleConfigModel, bluetoothAuthenticationStateModel);
        bind(stmFirmwareVersionNumberModel, calibrationButtonBinder);
        bind(stmFirmwareVersionNumberModel, resetButtonBinder);
    }

    /**
     * The root view is cast to AmplerVehicleSettingsFragmentView, so the layout's root must be
     * that type; it then reports user actions back to this fragment.
     */
    @AfterViews
    void afterViews() {
        ((AmplerVehicleSettingsFragmentView) getView()).setListener(this);
    }

    @Override
    public void onVehicleSettingGroupClicked(int groupId) {
        showVehicleSettingsGroup(groupId);
    }

    @Override
    public void onRestoreDefaultVehicleSettingsClicked() {
        restoreDefaults();
    }

    @Override
    public void onSettingsChangeStarted() {
        openSettingChangeTransaction();
    }

    @Override
    public void onSettingChanged(String settingId, int progress, long unused) {
        changeSetting(settingId, progress, unused);
    }

    @Override
    public void onSettingsChangeEnded() {
        // When the dialog is shown the transaction stays open; onCancelSettingsChangeClicked or
        // onAgreeSettingsChangeClicked commits it.
        if (isAnyOfTheSettingsOverTreshold() && !consentAgreed) {
            getPresenter().showSettingsConsentDialog();
        } else {
            commitSettingChangeTransaction();
        }
    }

    @Override
    public void onResetClicked() {
        // Confirmation relies on the vehicle config to find the assist-level characteristic, so
        // clicks are ignored until its data is available.
        if(!vehicleConfigModel.isDataAvailable()){
            return;
        }
        getPresenter().showResetButtonConfirmationDialog();
    }

    @Override
    public void onCalibrateClicked() {
        if(!vehicleConfigModel.isDataAvailable()){
            return;
        }
        getPresenter().showCalibrationConfirmationDialog();
    }

    @Override
    public void onCalibrateConfirmed() {
        // Sends one request built from 6 and the identifier of the assist_level metric's
        // characteristic, directly and outside the settings transaction.
        userVehicleDataParserComponent.handleWriteRequest(new BluetoothWriteRequest(6, vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level).getUniqueIdentifier()));
    }

    @Override
    public void onResetConfirmed() {
        // Same path as calibration, with 9 in place of 6.
        userVehicleDataParserComponent.handleWriteRequest(new BluetoothWriteRequest(9, vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level).getUniqueIdentifier()));
    }

    @Override
    public void onCancelSettingsChangeClicked() {
        // Clamps over-threshold requests before sending, so the batch still goes out, only with
        // capped values.
        setSettingsToMaximumAllowed();
        commitSettingChangeTransaction();
    }

    @Override
    public void onAgreeSettingsChangeClicked() {
        // The flag is set before committing so any later change ending above a threshold skips the
        // dialog.
        consentAgreed = true;
        commitSettingChangeTransaction();
    }

    private void setSettingsToMaximumAllowed() {
        // Each of the four characteristics is checked; a request whose literalValue exceeds its
        // threshold gets a new raw value for the threshold itself. Requests for other
        // characteristics pass through unchanged.
        for (BluetoothWriteRequest b : bluetoothChangeTransaction) {
            if (b.getBluetoothCharacteristicId().equals(NORMAL_MODE_MAX_SPEED) && b.literalValue > SPEED_TRESHOLD) {
                b.setNewValue(rawValueOf(b, SPEED_TRESHOLD));
            }
            if (b.getBluetoothCharacteristicId().equals(NORMAL_MODE_MAX_POWER) && b.literalValue > POWER_TRESHOLD) {
                b.setNewValue(rawValueOf(b, POWER_TRESHOLD));
            }
            if (b.getBluetoothCharacteristicId().equals(BOOST_MODE_MAX_SPEED) && b.literalValue > SPEED_TRESHOLD) {
                b.setNewValue(rawValueOf(b, SPEED_TRESHOLD));
            }
            if (b.getBluetoothCharacteristicId().equals(BOOST_MODE_MAX_POWER) && b.literalValue > POWER_TRESHOLD) {
                b.setNewValue(rawValueOf(b, POWER_TRESHOLD));
            }
        }
    }

    /**
     * The raw value that stands for the given display value of the request's setting.
     */
    private long rawValueOf(BluetoothWriteRequest b, long displayValue) {
        VehicleSetting setting = vehicleConfigModel.getVehicleSettingByUniqueIdentifier(b.getBluetoothCharacteristicId());
        // Inverse of getNormalizedValueForVehicleSetting: for example min 10, multiplier 0.5,
        // offset 0 and display value 25 give round(15 / 0.5) + 0 = 30.
        return Math.round((displayValue - setting.getMinValue()) / setting.getMultiplier()) + setting.getValueOffset();
    }

    private boolean isAnyOfTheSettingsOverTreshold() {
        Long val;
        // Returns at the first request above its threshold; an empty transaction yields false.
        for (BluetoothWriteRequest b : bluetoothChangeTransaction) {
            Log.d("KLTest", "setSettingsToMaximumAllowed: " + type(b) + " value : " + b.getNewValue());
            val = b.literalValue;
            if ((b.getBluetoothCharacteristicId().equals(NORMAL_MODE_MAX_SPEED) && val > SPEED_TRESHOLD)
                    || (b.getBluetoothCharacteristicId().equals(NORMAL_MODE_MAX_POWER) && val > POWER_TRESHOLD)
                    || (b.getBluetoothCharacteristicId().equals(BOOST_MODE_MAX_SPEED) && val > SPEED_TRESHOLD)
                    || (b.getBluetoothCharacteristicId().equals(BOOST_MODE_MAX_POWER) && val > POWER_TRESHOLD)) {
                return true;
            }
        }

        return false;
    }

    private String type(BluetoothWriteRequest b) {
        // Maps a characteristic id to the constant's name for the debug log; unknown ids give a
        // question mark.
        switch (b.getBluetoothCharacteristicId()) {
            case NORMAL_MODE_MAX_SPEED:
                return "NORMAL_MODE_MAX_SPEED";
            case NORMAL_MODE_MAX_POWER:
                return "NORMAL_MODE_MAX_POWER";
            case BOOST_MODE_MAX_SPEED:
                return "BOOST_MODE_MAX_SPEED";
            case BOOST_MODE_MAX_POWER:
                return "BOOST_MODE_MAX_POWER";
            default:
                return "?";
        }
    }

    private void restoreDefaults() {
        // Builds and commits its own transaction, replacing any open one, and does not go through
        // the threshold and consent check.
        openSettingChangeTransaction();
        VehicleSettingsGroup[] groups = vehicleConfigModel.getSettings();
        int groupCount = groups.length;

        for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
            VehicleSettingsGroup group = groups[groupIndex];
            VehicleSetting[] settings = group.getVehicleSettings();
            int settingCount = settings.length;

            for (int settingIndex = 0; settingIndex < settingCount; ++settingIndex) {
                VehicleSetting setting = settings[settingIndex];
                // Only settings whose current display value differs from the default get a
                // request. The default goes from display value to progress and back through
                // getBluetoothWriteRequestForVehicleSetting, so it is rounded to a whole percent
                // of the range.
                if (getNormalizedValueForVehicleSetting(setting) != setting.getDefaultValue()) {
                    bluetoothChangeTransaction.add(getBluetoothWriteRequestForVehicleSetting(setting, calculateProgressForVehicleSetting(setting, setting.getDefaultValue())));
                }
            }
        }

        // Commits even when no setting differs, sending an empty list.
        commitSettingChangeTransaction();
    }

    private void showVehicleSettingsGroup(int groupIndex) {
        // Groups open only while bluetoothAuthenticationStateModel reports true; otherwise the
        // click is dropped.
        if (!bluetoothAuthenticationStateModel.getData()) {
            return;
        }
        // groupIndex is the row id from getVehicleSettingRowDataHolders, which numbers rows in the
        // order of getSettings(), so it indexes that array directly.
        VehicleSettingsGroup group = vehicleConfigModel.getSettings()[groupIndex];
        getPresenter()
                .showVehicleSettingGroup(groupIndex, group.getNameRes(),
                        createVehicleSettingsGroupDialogDataHolder(group, unitPrinter));
    }

    private void changeSetting(String settingId, int progress, long unused) {
        // The slider's progress is turned into a request and appended to the open transaction;
        // nothing is sent until the transaction is committed.
        addBluetoothWriteToTransaction(getBluetoothWriteRequestForVehicleSetting(
                vehicleConfigModel.getVehicleSettingByUniqueIdentifier(settingId), progress));
    }

    private void openSettingChangeTransaction() {
        bluetoothChangeTransaction = new ArrayList<>();
    }

    private void commitSettingChangeTransaction() {
        valberexUserVehicleDataParserComponent.handleWriteRequest(bluetoothChangeTransaction);
        // After a commit the transaction must be reopened before further changes are added.
        bluetoothChangeTransaction = null;
    }

    @NonNull
    private List<VehicleSettingRowDataHolder> getVehicleSettingRowDataHolders(
            UnitPrinterBuilder.UnitPrinter unitPrinter) {
        // Builds one summary row per group; each row's value joins its settings' texts with a
        // comma: the localized value, a space and the localized unit when data exists, otherwise
        // two dashes.
        List<VehicleSettingRowDataHolder> rowHolders = new ArrayList();
        int id = 0;

        for (VehicleSettingsGroup group : vehicleConfigModel.getSettings()) {
            VehicleSettingRowDataHolder vehicleSettingRowDataHolder = new VehicleSettingRowDataHolder();
            vehicleSettingRowDataHolder.titleResId = group.getNameRes();
            // Row ids count up from 0 in group order, matching the index showVehicleSettingsGroup
            // uses.
            vehicleSettingRowDataHolder.id = id++;
            vehicleSettingRowDataHolder.value = "";
            for (VehicleSetting setting : group.getVehicleSettings()) {
                if (vehicleSettingsValueModel.isDataForVehicleSettingAvailable(setting.getUniqueIdentifier())) {

                    vehicleSettingRowDataHolder.value +=
                            unitPrinter
                                    .convertToLocalizedValue(getNormalizedValueForVehicleSetting(setting),
                                            setting.getUnit());
                    vehicleSettingRowDataHolder.value += " " + unitPrinter
                            .printLocalizedUnit(setting.getUnit());
                } else {
                    vehicleSettingRowDataHolder.value += "--";
                }
                // indexOf finds the setting's position so the separator is left off the last one.
                int index = Arrays.asList(group.getVehicleSettings()).indexOf(setting);
                if (index != group.getVehicleSettings().length - 1) {
                    vehicleSettingRowDataHolder.value += ", ";
                }
            }

            rowHolders.add(vehicleSettingRowDataHolder);
        }

        return rowHolders;
    }

    private long getNormalizedValueForVehicleSetting(VehicleSetting setting) {
        long minValue = setting.getMinValue();
        double value = vehicleSettingsValueModel.getValueForVehicleSetting(setting.getUniqueIdentifier());
        double multiplier = setting.getMultiplier();
        double offset = setting.getValueOffset();
        // Converts a stored raw value to display form: for example raw 40, multiplier 0.5, offset
        // 0 and min 10 give 10 + round(20 - 0) = 30.
        return minValue + Math.round(value * multiplier - offset);
    }

    private VehicleSettingGroupDialogDataHolder[] createVehicleSettingsGroupDialogDataHolder(
            VehicleSettingsGroup group, UnitPrinterBuilder.UnitPrinter unitPrinter) {
        // One dialog holder per setting, in the group's order.
        VehicleSettingGroupDialogDataHolder[] holders =
                new VehicleSettingGroupDialogDataHolder[
                        group.getVehicleSettings().length];
        VehicleSetting[] vehicleSettings = group.getVehicleSettings();

        for (int i = 0; i < vehicleSettings.length; i++) {
            holders[i] = vehicleSettingGroupDialogDataHolderFromVehicleSetting(vehicleSettings[i],
                    unitPrinter);
        }
        return holders;
    }

    private VehicleSettingGroupDialogDataHolder vehicleSettingGroupDialogDataHolderFromVehicleSetting(
            VehicleSetting setting, UnitPrinterBuilder.UnitPrinter unitPrinter) {
        VehicleSettingGroupDialogDataHolder vehicleSettingGroupDialogDataHolder =
                new VehicleSettingGroupDialogDataHolder();
        vehicleSettingGroupDialogDataHolder.nameRes = setting.getNameRes();
        vehicleSettingGroupDialogDataHolder.unit = unitPrinter.printLocalizedUnit(setting.getUnit());
        vehicleSettingGroupDialogDataHolder.settingId = setting.getUniqueIdentifier();
        // Settings without a read value are marked disabled, and their progress and limits are
        // left unset.
        if (vehicleSettingsValueModel.isDataForVehicleSettingAvailable(setting.getUniqueIdentifier())) {
            vehicleSettingGroupDialogDataHolder.enabled = true;
            vehicleSettingGroupDialogDataHolder.currentProgress =
                    getCurrentProgressForVehicleSetting(setting);
            vehicleSettingGroupDialogDataHolder.minValue =
                    unitPrinter.convertToLocalizedValue(setting.getMinValue(), setting.getUnit());
            vehicleSettingGroupDialogDataHolder.maxValue =
                    unitPrinter.convertToLocalizedValue(setting.getMaxValue(), setting.getUnit());
        } else {
            vehicleSettingGroupDialogDataHolder.enabled = false;
        }

        return vehicleSettingGroupDialogDataHolder;
    }

    private int getCurrentProgressForVehicleSetting(VehicleSetting setting) {
        return calculateProgressForVehicleSetting(setting, getNormalizedValueForVehicleSetting(setting));
    }

    /**
     * Maps a display value to a 0–100 slider position: for example min 0, max 50 and value 25 give
     * round(25 * 100 / 50) = 50. The range must not be zero.
     */
    private int calculateProgressForVehicleSetting(VehicleSetting setting, long displayValue) {
        long range = setting.getMaxValue() - setting.getMinValue();
        double position = displayValue - setting.getMinValue();
        return (int) Math.round(position * 100.0D / range);
    }

    private BluetoothWriteRequest getBluetoothWriteRequestForVehicleSetting(VehicleSetting setting,
                                                                            int progress) {
        // Two values come out of one progress. For min 10, max 60, progress 40, multiplier 0.5 and
        // offset 0, the distance above min is round(50 * 40 / 100) = 20 and the raw value is
        // round(20 / 0.5) + 0 = 40, while the display value is 10 + round(50 / 100.0 * 40) = 30.
        // The raw value encodes only the distance above min, which
        // getNormalizedValueForVehicleSetting adds back.
        double rangeVal = (setting.getMaxValue() - setting.getMinValue()) * progress;
        double newValue = rangeVal / 100.0D;
        newValue = (int) Math.round(newValue);
        double multiplier = setting.getMultiplier();
        long rawValue = Math.round(newValue / multiplier) + setting.getValueOffset();

        long displayValue = setting.getMinValue();
        double displayOffset = (setting.getMaxValue() - setting.getMinValue()) / 100.0D * progress;

        displayValue += Math.round(displayOffset);
        Log.d("KLTest", "KLTest getBluetoothWriteRequestForVehicleSetting: " + displayValue);
        // Arguments are the raw value, the characteristic id and the display value.
        return new BluetoothWriteRequest(rawValue, setting.getUniqueIdentifier(), displayValue);
    }

    private void addBluetoothWriteToTransaction(BluetoothWriteRequest bluetoothChangeRequest) {
        // Requires an open transaction; the list is null outside one.
        bluetoothChangeTransaction.add(bluetoothChangeRequest);
    }

    private ObservableListener calibrationButtonBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The calibration button shows only when the firmware number is known and at least
            // 180302; otherwise it is hidden.
            if(stmFirmwareVersionNumberModel.isDataAvailable() && stmFirmwareVersionNumberModel.getData()>=180302){
                getPresenter().showCalibrationButton();
            }else{
                getPresenter().hideCalibrationButton();
            }
        }
    };

    private ObservableListener resetButtonBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Same rule for the restart button, with 160927 as the lower bound.
            if(stmFirmwareVersionNumberModel.isDataAvailable() && stmFirmwareVersionNumberModel.getData()>=160927){
                getPresenter().showRestartButton();
            }else{
                getPresenter().hideRestartButton();
            }
        }
    };

    private ObservableListener vehicleSettingsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Rows are pushed only once config data with a non-null settings list exists;
            // otherwise nothing is sent.
            if (vehicleConfigModel.isDataAvailable() && vehicleConfigModel.getData().getVehicleSettings() != null) {
                getPresenter().setVehicleSettings(
                        getVehicleSettingRowDataHolders(unitPrinter));
            }
        }
    };

    private ObservableListener vehicleSettingsStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Three states: settings present and authenticated enables them, present but not
            // authenticated disables them, and no settings hides the section.
            if (vehicleConfigModel.hasSettings()
                    && bluetoothAuthenticationStateModel.getData()) {
                getPresenter().setVehicleSettingsEnabled();
            } else if (vehicleConfigModel.hasSettings()
                    && !bluetoothAuthenticationStateModel.getData()) {
                getPresenter().setVehicleSettingsDisabled();
            } else {
                getPresenter().hideVehicleSettings();
            }
        }
    };

}
