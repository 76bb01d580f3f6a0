package app.layout2;

import app.core.Path2;
import app.core.Rectangle;

/**
 * The crop/clip area of a top-level DrawingML frame's text page: the rectangle the rendered
 * content is cut to, and its outline as a closed figure for renderers that clip by path.
 * Shapes inside a group have none (their group clips them).
 *
 * @see ShapeLayout2
 */
final class ClipRegion {

    private final Rectangle bounds;

    private Path2 outline;

    ClipRegion(Rectangle bounds) {
        this.bounds = bounds;
    }

    /** The clip rectangle. */
    final Rectangle getBounds() {
        return this.bounds;
    }

    /** The clip rectangle as a closed figure, built once. */
    final Path2 getPath() {
        if (this.outline == null) {
            this.outline = Path2.fromRect(this.bounds);
        }
        return this.outline;
    }

    /** True when the clip area has no extent, so nothing drawn inside it shows. */
    final boolean isEmpty() {
        return this.bounds.getRight() <= this.bounds.getLeft() || this.bounds.getBottom() <= this.bounds.getTop();
    }
}
