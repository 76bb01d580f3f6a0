/*
 * A generic subclass of IntList that declares no members of its own.
 */
package app.core;

public final class TypedHolder<T> extends IntList {

}
