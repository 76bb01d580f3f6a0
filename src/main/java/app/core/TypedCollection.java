/*
 * An iterable collection of T that can add values and test membership.
 */
package app.core;

public interface TypedCollection<T>
extends Iterable<T>
{
    boolean add(T value);
    boolean contains(T value);
}
