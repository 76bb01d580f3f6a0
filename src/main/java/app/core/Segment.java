package app.core;

/**
 * A drawing command that holds an index, a parent reference and a length.
 */
public final class Segment extends DrawCommand2 {
    /**
     * The segment index.
     */
    private int index;

    /**
     * A link to the parent of this segment.
     */
    private RectOffset parent;

    /**
     * The object's segment length.
     */
    private int length;

    /**
     * Creates a new instance of {@link Segment}.
     *
     * @param index  The segment index.
     * @param parent The parent of this segment.
     * @param length The object's segment length.
     */
    public Segment(final int index, final RectOffset parent, final int length) {
        // Values are set once here; the class has no setters, so a segment keeps them for its
        // lifetime.
        this.index = index;
        this.parent = parent;
        this.length = length;
    }

    /**
     * Accepts a visitor, notifying it before and after the base implementation.
     *
     * @param visitor The visitor which should accept.
     */
    @Override
    public final void accept(final ContentVisitor visitor) {
        // The visitor sees this segment before and after the base traversal, in that order.
        visitor.visitBefore(this);
        super.accept(visitor);
        visitor.visitAfter(this);
    }

    /**
     * Gets segment length.
     *
     * @return Segment length.
     */
    public final int getLength() {
        return length;
    }

    /**
     * Gets the parent.
     *
     * @return A link to the parent.
     */
    public final RectOffset getParent() {
        return parent;
    }

    /**
     * Gets the segment index.
     *
     * @return Segment index.
     */
    public final int getIndex() {
        return index;
    }
}
