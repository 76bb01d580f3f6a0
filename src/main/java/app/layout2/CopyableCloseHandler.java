package app.layout2;

import app.layout.Path2;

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
     * Marks the given path as closed.
     *
     * @param state the current drawing state
     * @param part  the path to update
     */
    @Override
    public final void applyTo(RenderContext2 state, Path2 part) {
        // The handler holds no state and only sets the closed flag on the path.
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
