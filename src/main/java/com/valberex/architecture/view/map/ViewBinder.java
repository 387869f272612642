package com.valberex.architecture.view.map;

/**
 * Told when a view made for the map is destroyed.
 */
public interface ViewBinder {
    void notifyDestroyed();
}
