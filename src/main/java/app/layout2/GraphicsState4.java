package app.layout2;

import app.core.Rectangle;

/**
 * Cloneable state holding a transform rectangle, lazily created paint and
 * text states, and a dirty flag.
 */
final class GraphicsState4 implements Cloneable {
    /**
     * Set by {@link #markDirty()}.
     */
    private boolean dirty;

    /**
     * The transform rectangle; defaults to {@link app.core.Rectangle#EMPTY}.
     */
    private Rectangle transform = Rectangle.EMPTY;

    /**
     * Lazily created paint state; {@code null} until first accessed
     * via {@link #getPaintState()}.
     */
    private ShapeGeometry2 paintState;

    /**
     * Lazily created text state; {@code null} until first accessed
     * via {@link #getTextState()}.
     */
    private ContainerNode4 textState;

    /**
     * clone() copies the fields shallowly. This class implements Cloneable, so the checked
     * exception is not expected and is rethrown unchecked.
     */
    private Object copyObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the transform rectangle.
     */
    final void setTransform(Rectangle rectangle) {
        this.transform = rectangle;
    }

    /**
     * Replaces the text state.
     */
    final void setTextState(ContainerNode4 containerNode4) {
        this.textState = containerNode4;
    }

    /**
     * Replaces the paint state.
     */
    final void setPaintState(ShapeGeometry2 shapeGeometry2) {
        this.paintState = shapeGeometry2;
    }

    /** Same as {@link #getTextState()}: the shape's text body (cdr:txBody, dsp:txBody). */
    final ContainerNode4 getTextBody() {
        return getTextState();
    }

    /**
     * Returns the text state, creating it on demand if it has not
     * been initialised yet.
     */
    final ContainerNode4 getTextState() {
        // Created on first read. A state whose text state was never read keeps null, and copy()
        // then leaves it null.
        if (this.textState == null) {
            this.textState = new ContainerNode4();
        }
        return this.textState;
    }

    /**
     * Returns the paint state, creating it on demand if it has not
     * been initialised yet.
     */
    final ShapeGeometry2 getPaintState() {
        if (this.paintState == null) {
            this.paintState = new ShapeGeometry2();
        }
        return this.paintState;
    }

    /**
     * Returns the current transform rectangle.
     */
    final Rectangle getTransform() {
        return this.transform;
    }

    /**
     * Only set here; nothing in this class clears it, and copy() carries it over.
     */
    final void markDirty() {
        this.dirty = true;
    }

    final boolean isDirty() {
        return this.dirty;
    }

    /**
     * Returns a copy of this state in which {@link #paintState} and
     * {@link #textState}, when present, are copied as well.
     */
    final GraphicsState4 copy() {
        // The clone shares the transform rectangle. Paint and text states are replaced by their
        // own copies, so changes to them do not reach this state.
        GraphicsState4 state = (GraphicsState4) copyObject();
        if (this.paintState != null) {
            state.paintState = this.paintState.copy();
        }
        if (this.textState != null) {
            state.textState = this.textState.copy();
        }
        return state;
    }
}
