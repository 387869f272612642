/*
 * Keeps observable–listener pairs so a component can declare its subscriptions once and switch
 * them all on or off together. The two lists are parallel: index i of each forms one pair, and the
 * same pair may be recorded twice. The bound flag decides whether a newly recorded pair is
 * attached at once.
 */
package com.valberex.architecture.component.shared.model;

import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records (observable, listener) pairs. createAllBindings adds each listener to its observable,
 * removeAllBindings takes them off again, notifyAllListeners calls each bound listener once.
 */
@EBean
public class ModelListenerBinderImpl {

    /**
     * Kept in step with listeners; bind is the only method that adds, and it adds to both.
     */
    private final List<Observable> observables = new ArrayList<>();
    private final List<ObservableListener> listeners = new ArrayList<>();
    private boolean bound;

    public synchronized void bind(Observable observable, ObservableListener listener) {
        observables.add(observable);
        listeners.add(listener);
        // A pair recorded while the bindings are live takes effect at once.
        if (bound) {
            observable.addListener(listener);
        }
    }

    public void bind(Observable[] observables, ObservableListener listener) {
        for (Observable observable : observables) {
            bind(observable, listener);
        }
    }

    public void bind(Observable observable, ObservableListener[] listeners) {
        for (ObservableListener listener : listeners) {
            bind(observable, listener);
        }
    }

    public synchronized void createAllBindings() {
        bound = true;
        // Each pair is added again; an observable that ignores duplicates, as Model does, is
        // unaffected by a repeated call.
        for (int i = 0; i < observables.size(); i++) {
            observables.get(i).addListener(listeners.get(i));
        }
    }

    public synchronized void removeAllBindings() {
        bound = false;
        for (int i = 0; i < observables.size(); i++) {
            observables.get(i).removeListener(listeners.get(i));
        }
    }

    public void notifyAllListeners() {
        Set<ObservableListener> once;
        synchronized (this) {
            // Copied under the lock and called outside it; the set drops duplicates in first-bound
            // order, so a listener bound to two observables is called once.
            once = new LinkedHashSet<>(listeners);
        }
        for (ObservableListener listener : once) {
            listener.onDataChanged();
        }
    }
}
