/*
 * Tests the Model base class, SmartModel and ModelListenerBinderImpl. setData notifies listeners,
 * and getData hands out copies made by clone. Filters transform a value before it is stored, and
 * listener-count listeners see each change in count. A SmartModel recomputes from its source only
 * while it has a dependency or listener, and the binder attaches its listeners only between
 * createAllBindings and removeAllBindings. Three small models serve as fixtures.
 */
package com.valberex.architecture.component.shared.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.valberex.architecture.component.shared.observable.ObservableListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ModelTest {

    /**
     * clone copies the list, so changes to what getData returns do not reach the stored data; null
     * initial data means no data is available.
     */
    static class ListModel extends Model<List<String>> {
        @Override
        protected List<String> clone(List<String> data) {
            return new ArrayList<>(data);
        }

        @Override
        protected List<String> getInitialData() {
            return null;
        }
    }

    /**
     * Integer is immutable, so clone can return the same value; data starts at 1.
     */
    static class Source extends Model<Integer> {
        @Override
        protected Integer clone(Integer data) {
            return data;
        }

        @Override
        protected Integer getInitialData() {
            return 1;
        }
    }

    /** A smart model that doubles its source while something needs it. */
    static class Doubled extends SmartModel<Integer> {
        final Source source = new Source();

        @Override
        protected Integer clone(Integer data) {
            return data;
        }

        @Override
        protected Integer getInitialData() {
            return null;
        }

        @Override
        protected void createBindings() {
            // Ties this model to its source so a source change calls onDataChanged.
            bind(this, source);
        }

        @Override
        public void onDataChanged() {
            // Recomputes only while active; source changes while inactive are picked up when the
            // model becomes active again.
            if (isActive()) {
                setData(source.getData() * 2);
            }
        }
    }

    @Test
    public void setDataNotifiesEveryTimeAndHandsOutCopies() {
        ListModel model = new ListModel();
        AtomicInteger calls = new AtomicInteger();
        ObservableListener listener = calls::incrementAndGet;
        // The same listener is added twice but registered once: two setData calls below give two
        // calls, not four.
        model.addListener(listener);
        model.addListener(listener);
        assertFalse(model.isDataAvailable());

        List<String> data = new ArrayList<>();
        data.add("a");
        model.setData(data);
        List<String> copy = model.getData();
        // The edit goes to a copy, so the stored list still has one element.
        copy.add("b");
        assertEquals(1, model.getData().size());
        // Setting the edited copy back notifies again, once per listener.
        model.setData(copy);
        assertEquals(2, calls.get());
        assertEquals(2, model.getData().size());
        // Every getData call returns a new copy.
        assertNotSame(model.getData(), model.getData());

        // One removal is enough, so setting null notifies nobody; null data counts as unavailable.
        model.removeListener(listener);
        model.setData(null);
        assertEquals(2, calls.get());
        assertFalse(model.isDataAvailable());
    }

    @Test
    public void filtersRunInOrderBeforeTheValueIsStored() {
        Source model = new Source();
        // Filters run in the order added: 2 becomes 3, then 30.
        model.addModelFilter(value -> value + 1);
        model.addModelFilter(value -> value * 10);
        model.setData(2);
        assertEquals(Integer.valueOf(30), model.getData());
    }

    @Test
    public void listenerCountListenersSeePreviousAndNewCount() {
        Source model = new Source();
        List<String> changes = new ArrayList<>();
        model.addListenerCountListener((previous, now) -> changes.add(previous + ">" + now));
        ObservableListener a = () -> { };
        ObservableListener b = () -> { };
        model.addListener(a);
        model.addListener(b);
        model.removeListener(a);
        // Removing a listener that is no longer registered changes no count, so only three changes
        // are recorded.
        model.removeListener(a);
        assertEquals(List.of("0>1", "1>2", "2>1"), changes);
    }

    @Test
    public void smartModelFollowsItsInputsOnlyWhileNeeded() {
        Doubled doubled = new Doubled();
        // afterInject is called by hand because the model is built with new; with nothing
        // depending on it the model stays inactive and ignores the source.
        doubled.afterInject();
        doubled.source.setData(5);
        assertFalse(doubled.isDataAvailable());

        AtomicInteger told = new AtomicInteger();
        ObservableListener dependency = told::incrementAndGet;
        // Adding a dependency activates the model, which computes 5 × 2 = 10 at once; the
        // dependency is told of both 10 and 14.
        doubled.addDependency(dependency);
        assertTrue(doubled.isActive());
        assertEquals(Integer.valueOf(10), doubled.getData());
        doubled.source.setData(7);
        assertEquals(Integer.valueOf(14), doubled.getData());
        assertEquals(2, told.get());

        // Removing the last dependency deactivates it, so 9 is ignored and 14 stays.
        doubled.removeDependency(dependency);
        doubled.source.setData(9);
        assertEquals(Integer.valueOf(14), doubled.getData());

        AtomicInteger calls = new AtomicInteger();
        // A listener activates it too: it recomputes 9 × 2 = 18 and notifies once.
        doubled.addListener(calls::incrementAndGet);
        assertEquals(Integer.valueOf(18), doubled.getData());
        assertEquals(1, calls.get());
        // clear drops the computed value, so no data is available afterwards.
        doubled.clear();
        assertFalse(doubled.isDataAvailable());
    }

    @Test
    public void binderAddsListenersOnlyBetweenCreateAndRemove() {
        Source first = new Source();
        Source second = new Source();
        AtomicInteger calls = new AtomicInteger();
        ObservableListener listener = calls::incrementAndGet;
        ModelListenerBinderImpl binder = new ModelListenerBinderImpl();
        // Binding only records the pair; nothing is attached until createAllBindings, so
        // setData(2) gives no call.
        binder.bind(new Source[]{first, second}, listener);

        first.setData(2);
        assertEquals(0, calls.get());
        binder.createAllBindings();
        first.setData(3);
        second.setData(3);
        // One call each from first and second.
        assertEquals(2, calls.get());
        // A listener bound to two models is notified once.
        binder.notifyAllListeners();
        assertEquals(3, calls.get());
        // After removeAllBindings, changes reach the listener no more.
        binder.removeAllBindings();
        first.setData(4);
        assertEquals(3, calls.get());
    }
}
