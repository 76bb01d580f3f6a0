package app.font.cff;

import app.layout.Point;
import app.layout.Size;

/**
 * A rectangle of a mapping: its origin and its extent (which may be negative to flip an axis).
 */
public class Viewport {
    private final Point origin;
    private final Size extent;

    public Viewport(Point origin, Size extent) {
        this.origin = origin;
        this.extent = extent;
    }

    public Point getOrigin() {
        return this.origin;
    }

    public Size getExtent() {
        return this.extent;
    }
}
