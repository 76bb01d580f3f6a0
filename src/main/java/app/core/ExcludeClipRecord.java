package app.core;

/**
 * EMR_EXCLUDECLIPRECT: the rectangle (RECTL, logical units) taken out of the current clip region.
 */
final class ExcludeClipRecord extends AbstractLoader {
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
