package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

/**
 * The view of DfuFragment: the device and the state and progress of its firmware update.
 */
public interface DfuPresenter {
    void showDeviceInfo(String name, String address);

    void showDfuStarting();

    void showDfuStarted();

    void showDfuCompleted();

    void setDfuProgress(int percent);
}
