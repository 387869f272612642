package com.valberex.architecture.component.shared.topic;

/**
 * An event bus for Topic events: what is published reaches every subscriber of that topic.
 */
public interface TopicHandler {
    void publish(Topic topic);

    void publish(Topic topic, Object data);

    void subscribe(Topic topic, TopicListener listener);

    void unsubscribe(Topic topic, TopicListener listener);

    interface TopicListener {
        void onTopicPublished(Topic topic, Object data);
    }
}
