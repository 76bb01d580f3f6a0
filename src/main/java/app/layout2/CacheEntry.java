package app.layout2;

import app.core.Options;
import app.core.Rectangle;

/**
 * What rendering a shape leaves behind for later layout: the rendered drawing, its bounds, the
 * clip (content) rectangle and the contour text wraps around. Kept per shape in
 * Document.getPropertyMap().
 */
final class CacheEntry {
    private final Options options;
    private Rectangle bounds;
    private Rectangle clip;
    private Polygon shape;

    CacheEntry(Options options) {
        this.options = options;
    }

    /** The rendered drawing of the shape. */
    final Options getOptions() {
        return this.options;
    }

    /** The bounds of the rendered shape (its frame). */
    final Rectangle getBounds() {
        return this.bounds;
    }

    final void setBounds(Rectangle value) {
        this.bounds = value;
    }

    /** The content (clip) rectangle of the rendered shape. */
    final Rectangle getClip() {
        return this.clip;
    }

    final void setClip(Rectangle value) {
        this.clip = value;
    }

    /** The contour that text wraps around; null when the shape has none. */
    final Polygon getShape() {
        return this.shape;
    }

    final void setShape(Polygon value) {
        this.shape = value;
    }
}
