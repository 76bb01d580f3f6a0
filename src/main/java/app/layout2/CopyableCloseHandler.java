package app.layout2;

import app.core.Path2;

/**
 * Stateless behavior that marks a path as closed.
 */
final class CopyableCloseHandler implements Copyable, Cloneable {
    @Override
    public final void writeTo(AttributeWriter segment) {
        // Writes a:close with a null value.
        segment.writeAttribute("a:close", null);
    }

    /**
     * Closes the current figure of the given path.
     *
     * @param state the current drawing state
     * @param part  the path to update
     */
    @Override
    public final void applyTo(ShapePathContext state, Path2 part) {
        // The handler holds no state and only closes the current figure of the path.
        part.setClosed(true);
    }

    /**
     * Creates a clone of this {@link CopyableCloseHandler} instance.
     *
     * @return a new {@link CopyableCloseHandler} instance as a {@link Copyable}
     */
    @Override
    public final Copyable copy() { return (CopyableCloseHandler)cloneSelf(); }

    /**
     * The class implements Cloneable, so clone is not expected to throw here. The checked
     * exception is rethrown unchecked.
     */
    private Object cloneSelf() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
