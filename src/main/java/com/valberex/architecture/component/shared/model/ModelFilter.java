package com.valberex.architecture.component.shared.model;

/**
 * Transforms every value set on a model before the model stores it.
 */
public interface ModelFilter<T> {
    T filter(T data);
}
