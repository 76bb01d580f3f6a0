/*
 * Keeps a layer outline that a subclass builds on demand, and caches it until clearBounds runs.
 * getCurrentBounds asks createBounds for an id list and takes its extent shape. If any edge of
 * that shape lies too far from the origin, it rebuilds the shape against the layer's rectangle
 * instead. notifyListeners calls start on each registered listener, in the order they were added.
 */
package app.core;

import java.util.ArrayList;

abstract class AbstractLayer implements Layer
{
    private PathSegments bounds;
    protected Rectangle extent;
    private ArrayList<Lifecycle> listeners;

    protected AbstractLayer(final Rectangle extent) {
        this.listeners = new ArrayList<Lifecycle>();
        this.extent = extent;
    }

    protected abstract IdList createBounds();

    /**
     * True when any edge of the list's bounding rectangle is more than 4,000,000 units from zero;
     * a right edge of -4,000,001 counts, one of 3,999,999 does not.
     */
    private static boolean isOutOfBounds(final PathSegments list) {
        final Rectangle t = BoundsCalculator.getBounds(list);
        return Math.abs(t.getLeft()) > 4000000.0f
                || Math.abs(t.getTop()) > 4000000.0f
                || Math.abs(t.getRight()) > 4000000.0f
                || Math.abs(t.getBottom()) > 4000000.0f;
    }

    /**
     * Only non-null bounds with zero segments count as empty; when createBounds yields null or an
     * empty list, this returns false.
     */
    @Override
    public final boolean isEmpty() {
        return this.getCurrentBounds() != null
                && this.getCurrentBounds().segmentCount() == 0;
    }

    @Override
    public final PathSegments getCurrentBounds() {
        if (this.bounds != null) {
            return this.bounds;
        }
        final IdList createBounds = this.createBounds();
        // Null or empty results are not cached, so createBounds runs again on every call until it
        // yields something.
        if (createBounds == null || createBounds.isEmpty()) {
            return null;
        }
        this.bounds = createBounds.getExtentShape();
        // An out-of-range shape is dropped and replaced by the shape of the id list resolved
        // against extent.
        if (isOutOfBounds(this.bounds)) {
            this.bounds = createBounds.resolveWith(this.extent)
                    .getExtentShape();
        }
        return this.bounds;
    }

    @Override
    public final void addListener(final Lifecycle lifecycle) {
        Lists.addAndGetIndex(this.listeners, lifecycle);
    }

    /**
     * The next getCurrentBounds call rebuilds from createBounds.
     */
    protected final void clearBounds() {
        this.bounds = null;
    }

    protected final void notifyListeners() {
        for (final Lifecycle lifecycle : this.listeners) {
            lifecycle.start();
        }
    }

    protected final PathSegments getBounds() {
        return this.bounds;
    }

    protected final void setBounds(final PathSegments bounds) {
        this.bounds = bounds;
    }
}
