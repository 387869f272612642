package com.valberex.architecture.settings;

public interface AmplerVehicleSettingsFragmentViewListener
{
    void onVehicleSettingGroupClicked( int groupId );

    void onResetClicked();

    void onCalibrateClicked();

    void onRestoreDefaultVehicleSettingsClicked();

    void onSettingsChangeStarted();

    void onSettingsChangeEnded();

    /**
     * From the group dialog, setting is the holder's settingId and progress is always -1.
     */
    void onSettingChanged( String setting, int newValue, long progress );

    void onCalibrateConfirmed();

    void onResetConfirmed();

    void onCancelSettingsChangeClicked();

    void onAgreeSettingsChangeClicked();
}
