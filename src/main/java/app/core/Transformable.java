/*
 * Abstract base holding a mutable Rectangle transform and an index; subclasses supply a count and
 * a copy.
 */
package app.core;

public abstract class Transformable{
    private Rectangle transform = Rectangle.IDENTITY;
    private int index;

    protected Transformable(Rectangle transform) {
        // This replaces the IDENTITY default, so a null argument leaves the transform null.
        this.transform = transform;
    }

    public abstract int getCount();

    public final int getIndex() {
        return index;
    }

    public final Rectangle getTransform() {
        return transform;
    }

    public abstract Transformable copy();

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setTransform(Rectangle transform) {
        this.transform = transform;
    }

}
