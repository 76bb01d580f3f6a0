package app.core;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * A native region (pixel-aligned rectangles) built from a rectangle or a path, combined in place
 * by the metafile region modes.
 */
public final class Region2 {
    /**
     * Bounds of the "infinite" region and of the clip used to turn paths into regions.
     */
    private static final Rect HUGE = new Rect(-(1 << 22), -(1 << 22), 1 << 22, 1 << 22);

    private Region region;

    public Region2() {
        this.region = new Region();
    }

    /**
     * The rectangle, rounded outwards to whole units.
     */
    public Region2(Rectangle bounds) {
        this.region = new Region((int) Math.floor(bounds.getX()), (int) Math.floor(bounds.getY()),
                (int) Math.ceil(bounds.getX() + bounds.getWidth()), (int) Math.ceil(bounds.getY() + bounds.getHeight()));
    }

    /**
     * The area the path encloses.
     */
    public Region2(Path path) {
        this.region = new Region();
        this.region.setPath(path, new Region(HUGE));
    }

    public final void makeEmpty() {
        this.region.setEmpty();
    }

    public final void makeInfinite() {
        this.region.set(HUGE);
    }

    public final void intersect(Region2 other) {
        this.region.op(other.region, Region.Op.INTERSECT);
    }

    public final void union(Region2 other) {
        this.region.op(other.region, Region.Op.UNION);
    }

    public final void xor(Region2 other) {
        this.region.op(other.region, Region.Op.XOR);
    }

    /**
     * This region without other.
     */
    public final void exclude(Region2 other) {
        this.region.op(other.region, Region.Op.DIFFERENCE);
    }

    /**
     * Other without this region.
     */
    public final void complement(Region2 other) {
        this.region.op(other.region, Region.Op.REVERSE_DIFFERENCE);
    }

    public final Region getNativeRegion() {
        return this.region;
    }

    /**
     * Drops the native region; the object is empty afterwards.
     */
    public final void release() {
        this.region = new Region();
    }
}
