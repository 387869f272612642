package com.valberex.architecture.component.shared.observable;

/**
 * Told when the number of listeners on an observable changes.
 */
public interface ObservableListenerCountListener {
    void onListenerCountChanged(int previousListenerCount, int newListenerCount);
}
