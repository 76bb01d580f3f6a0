/*
 * Abstract action that subclasses carry out on a RenderContext through apply.
 */
package app.core;

public abstract class Operation {
    protected Operation(ContentVisitor source) {
    }

    public abstract void apply(RenderContext context);
}
