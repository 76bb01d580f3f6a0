/*
 * Base for types that accept a Visitor through accept.
 */
package app.core;

public abstract class Visitable {
    public abstract void accept(Visitor visitor);
}
