package com.valberex.architecture.component.shared.topic;

/**
 * Events published through the TopicHandler.
 */
public enum Topic {
    ROUTE_HIGHLIGHTED,
    ROUTE_CALCULATION_COMPLETE,
    NAVIGATION_STARTED,
    NAVIGATION_STOPPED
}
