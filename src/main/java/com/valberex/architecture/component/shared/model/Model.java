/*
 * Holds one value for observers. setData passes it through the filters in the order they were
 * added, stores it and calls each listener, while reads load the initial data lazily and return
 * copies made by clone. Adding or removing a listener reports the old and new count to count
 * listeners and to subclasses that override onListenerCountChanged.
 */
package com.valberex.architecture.component.shared.model;

import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.observable.ObservableListenerCountListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An observable data holder. setData runs the model filters, stores the result and notifies every
 * listener, also when the same instance is set again. getData hands out a copy made by clone.
 */
public abstract class Model<T> implements Observable {

    private final List<ObservableListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ModelFilter<T>> modelFilters = new CopyOnWriteArrayList<>();
    private final List<ObservableListenerCountListener> listenerCountListeners = new CopyOnWriteArrayList<>();
    private T data;
    /**
     * False until the first read or write; once true, getInitialData is not used again, so after
     * clear() the model stays empty rather than falling back to the initial value.
     */
    private boolean initialised;

    protected abstract T clone(T data);

    protected abstract T getInitialData();

    public T getData() {
        T current = currentData();
        // Null is passed through as is, so clone never receives null.
        return current == null ? null : clone(current);
    }

    public void setData(T data) {
        for (ModelFilter<T> modelFilter : modelFilters) {
            data = modelFilter.filter(data);
        }
        // Set before storing so a later currentData() does not overwrite this value with
        // getInitialData().
        initialised = true;
        this.data = data;
        notifyListeners();
    }

    /**
     * Sets the data back to none.
     */
    public void clear() {
        setData(null);
    }

    public boolean isDataAvailable() {
        return currentData() != null;
    }

    protected T currentData() {
        if (!initialised) {
            initialised = true;
            data = getInitialData();
        }
        return data;
    }

    protected void notifyListeners() {
        // Iterates a snapshot: a listener added during this loop is not called until the next
        // change.
        for (ObservableListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    @Override
    public void addListener(ObservableListener listener) {
        // Null and an already registered listener are ignored, so a count is reported only for a
        // real change.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Example: adding the first listener reports (0, 1).
        onListenerCountChanged(listeners.size() - 1, listeners.size());
    }

    @Override
    public void removeListener(ObservableListener listener) {
        if (listeners.remove(listener)) {
            // Reported only when the listener was registered; removing the last one reports (1,
            // 0).
            onListenerCountChanged(listeners.size() + 1, listeners.size());
        }
    }

    protected int getListenerCount() {
        return listeners.size();
    }

    protected void onListenerCountChanged(int previousListenerCount, int newListenerCount) {
        for (ObservableListenerCountListener listener : listenerCountListeners) {
            listener.onListenerCountChanged(previousListenerCount, newListenerCount);
        }
    }

    public void addModelFilter(ModelFilter<T> modelFilter) {
        modelFilters.add(modelFilter);
    }

    public void addListenerCountListener(ObservableListenerCountListener listener) {
        listenerCountListeners.add(listener);
    }
}
