package com.valberex.architecture.component.shared.observable;

/**
 * Called when an observed model changes.
 */
public interface ObservableListener {
    void onDataChanged();
}
