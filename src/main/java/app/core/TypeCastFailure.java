/*
 * ClassCastException subclass that carries only a message, so existing ClassCastException handlers
 * also catch it.
 */
package app.core;

public final class TypeCastFailure extends ClassCastException {
    public TypeCastFailure(String message) {
        super(message);
    }
}
