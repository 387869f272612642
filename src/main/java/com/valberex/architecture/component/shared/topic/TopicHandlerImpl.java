/*
 * Delivers topic events to listeners held per topic in an enum map whose lists are created on
 * first use.
 */
package com.valberex.architecture.component.shared.topic;

import org.androidannotations.annotations.EBean;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one event bus of the app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TopicHandlerImpl implements TopicHandler {

    private final Map<Topic, List<TopicListener>> subscribers = new EnumMap<>(Topic.class);

    @Override
    public void publish(Topic topic) {
        publish(topic, null);
    }

    @Override
    public void publish(Topic topic, Object data) {
        // Iterates a snapshot of the copy-on-write list, so listeners may unsubscribe while being
        // called.
        for (TopicListener listener : listenersOf(topic)) {
            listener.onTopicPublished(topic, data);
        }
    }

    @Override
    public void subscribe(Topic topic, TopicListener listener) {
        // A listener subscribed twice to one topic is kept once and called once per publish.
        List<TopicListener> listeners = listenersOf(topic);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unsubscribe(Topic topic, TopicListener listener) {
        listenersOf(topic).remove(listener);
    }

    private synchronized List<TopicListener> listenersOf(Topic topic) {
        // Synchronized only around the map lookup; the returned list handles its own concurrent
        // use.
        return subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
    }
}
