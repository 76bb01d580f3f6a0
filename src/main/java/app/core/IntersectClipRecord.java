package app.core;

/**
 * EMR_INTERSECTCLIPRECT: the rectangle (RECTL, logical units) the current clip region is
 * intersected with.
 */
final class IntersectClipRecord extends AbstractLoader {
    private Rectangle bounds;

    @Override
    protected final void init() {
        this.bounds = getContext().readBox();
    }

    /** The rectangle, with its corners ordered (left <= right, top <= bottom). */
    public final Rectangle getBounds() {
        return this.bounds;
    }
}
