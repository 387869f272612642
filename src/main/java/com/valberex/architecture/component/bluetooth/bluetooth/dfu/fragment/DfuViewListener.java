package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

/**
 * What the view of DfuFragment can ask of it; it asks nothing yet.
 */
public interface DfuViewListener {
}
