package app.layout2;

import app.core.Rectangle;

/**
 * Where a floating shape stands relative to the laid-out line that anchors it, for writers that
 * place shapes absolutely (wrap type 3): the shape's bounds relative to the anchor, and the
 * position of the anchor within its paragraph as a packed point (x in the low 32 bits, y in the
 * high 32 bits, each the bits of a float).
 */
final class AnchorPlacement {
    private final Rectangle bounds;
    private final long packedOffset;

    AnchorPlacement(Rectangle bounds, long packedOffset) {
        this.bounds = bounds;
        this.packedOffset = packedOffset;
    }

    /** The shape's bounds, measured from the anchor, in points. */
    final Rectangle getBounds() {
        return this.bounds;
    }

    /** The anchor's position in its paragraph: x (low 32 bits) and y (high 32 bits) as float bits. */
    final long getPackedOffset() {
        return this.packedOffset;
    }
}
