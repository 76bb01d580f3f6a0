/*
 * Supplies a value of type T on each call to get.
 */
package app.core;

public interface Provider2<T> {
    T get();
}
