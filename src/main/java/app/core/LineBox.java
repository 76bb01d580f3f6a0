package app.core;

/**
 * Represents line bounds for a segment of text content.
 */
final class LineBox
    implements BoundingBox {
    /**
     * Constructs new instance of the object.
     */
    public LineBox() {
    }

    /**
     * Gets width of segment.
     */
    @Override
    public final double getWidth() {
        return this.width;
    }

    /**
     * Gets top height of segment.
     */
    @Override
    public final double getAscent() {
        return this.ascent;
    }

    /**
     * Gets full height of segment.
     */
    @Override
    public final double getHeight() {
        // Full height is ascent plus descent. Example: ascent 7 and descent 2 give 9.
        return this.ascent +
                this.descent;
    }

    /**
     * Gets bottom height of segment.
     */
    @Override
    public final double getDescent() {
        return this.descent;
    }

    private double width;
    private double ascent;
    private double descent;

    /**
     * Resets (clears) the boundaries.
     */
    public final void reset() {
        this.ascent = 0;
        this.descent = 0;
        this.width = 0;
    }

    public final void setWidth(double value) {
        this.width = value;
    }

    /**
     * Updates content bounds with boundaries of segment.
     */
    public final void includeBounds(BoundingBox b) {
        // A null segment leaves the bounds unchanged.
        if (b == null) {
            return;
        }

        // Each value grows independently to the largest value seen, and width is not summed.
        // Example: (w 10, a 5, d 2) plus (w 8, a 7, d 1) gives w 10, a 7, d 2.
        this.ascent = Math.max(this.ascent, b.getAscent());
        this.descent = Math.max(this.descent, b.getDescent());

        this.width = Math.max(this.width, b.getWidth());
    }

    public final void setDescent(double value) {
        this.descent = value;
    }

    public final void setAscent(double value) {
        this.ascent = value;
    }

}
