package com.valberex.architecture.component.shared.observable;

/**
 * Something whose changes listeners can follow.
 */
public interface Observable {
    void addListener(ObservableListener listener);

    void removeListener(ObservableListener listener);
}
