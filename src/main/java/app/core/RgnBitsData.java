package app.core;

/**
 * A DirectBitsRgn record of a PICT picture (opcode 0x9B): a direct pixel map drawn like
 * {@link StateHolder2}, with the mask region it is clipped to (kept as the region's bounds; the
 * picture reader does not clip by it).
 */
final class RgnBitsData extends StateHolder2 {
    private Rectangle region = Rectangle.EMPTY;

    final void setRegion(Rectangle region) {
        this.region = region;
    }
}
