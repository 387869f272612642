package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

/**
 * The screen that hosts DfuFragment: told when the firmware update is done.
 */
public interface DfuFragmentListener {
    void onUpdateDone();
}
