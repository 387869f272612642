package com.valberex.architecture.component.shared.model;

import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A model that computes its data from other models. It is active while it has listeners or
 * dependencies: then its bindings are created and onDataChanged recomputes the data; once nothing
 * needs it any more, its bindings are removed.
 */
public abstract class SmartModel<T> extends Model<T> implements ObservableListener {

    protected final Set<ObservableListener> dependencies = new CopyOnWriteArraySet<>();
    private final ModelListenerBinderImpl modelListenerBinder = new ModelListenerBinderImpl();
    private boolean active;

    protected void afterInject() {
        createBindings();
    }

    protected abstract void createBindings();

    protected void bind(ObservableListener listener, Observable... observables) {
        modelListenerBinder.bind(observables, listener);
    }

    public boolean isActive() {
        return getListenerCount() > 0 || !dependencies.isEmpty();
    }

    /**
     * Keeps this model active for a user that needs its data without being one of its listeners;
     * the user is still told when the data changes.
     */
    public void addDependency(ObservableListener listener) {
        dependencies.add(listener);
        updateActiveState();
    }

    public void removeDependency(ObservableListener listener) {
        dependencies.remove(listener);
        updateActiveState();
    }

    /**
     * Dependencies are told of data changes as listeners are.
     */
    @Override
    protected void notifyListeners() {
        super.notifyListeners();
        for (ObservableListener dependency : dependencies) {
            dependency.onDataChanged();
        }
    }

    @Override
    protected void onListenerCountChanged(int previousListenerCount, int newListenerCount) {
        super.onListenerCountChanged(previousListenerCount, newListenerCount);
        updateActiveState();
    }

    private synchronized void updateActiveState() {
        boolean nowActive = isActive();
        if (nowActive == active) {
            return;
        }
        active = nowActive;
        if (nowActive) {
            modelListenerBinder.createAllBindings();
            onDataChanged();
        } else {
            modelListenerBinder.removeAllBindings();
            onDataChanged();
        }
    }
}
