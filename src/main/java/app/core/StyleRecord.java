package app.core;

/**
 * Base of the clipping state of a metafile device context: the region that bounds all drawing
 * (the page, as a path) and the clip built from it, rebuilt on {@link #update()} after
 * {@link #invalidate()} marks it stale.
 */
abstract class StyleRecord {
    /** The region that bounds all drawing, as a path. */
    protected PathSegments transform;
    private IdList clip;
    private boolean valid;

    protected StyleRecord(PathSegments transform) {
        this.transform = transform;
    }

    public final PathSegments getTransform() {
        return transform;
    }

    public final void setTransform(PathSegments transform) {
        this.transform = transform;
        invalidate();
    }

    /** The clip to draw through, or null when drawing is not clipped. */
    public final IdList getClip() {
        update();
        return clip;
    }

    /** Marks the clip stale; the next {@link #update()} rebuilds it. */
    protected final void invalidate() {
        valid = false;
    }

    /** Rebuilds the clip when it is stale. */
    protected final void update() {
        if (!valid) {
            clip = buildTree();
            valid = true;
        }
    }

    /** Builds the clip from the current state; null for none. */
    protected abstract IdList buildTree();
}
