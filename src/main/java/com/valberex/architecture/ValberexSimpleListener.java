package com.valberex.architecture;

/**
 * A callback with one value.
 */
public interface ValberexSimpleListener<T> {
    void call(T value);
}
