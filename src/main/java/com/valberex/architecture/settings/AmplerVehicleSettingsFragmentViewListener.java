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
     * From the group dialog, settingId is the holder's settingId and the last argument is always
     * -1.
     */
    void onSettingChanged( String settingId, int progress, long unused );

    void onCalibrateConfirmed();

    void onResetConfirmed();

    void onCancelSettingsChangeClicked();

    void onAgreeSettingsChangeClicked();
}
