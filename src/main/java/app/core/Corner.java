package app.core;

/**
 * A point whose coordinates are each absolute or relative to a bounding box, such as a gradient's
 * start or end point.
 */
public final class Corner {
    private final Extent x;
    private final Extent y;

    public Corner(float x, boolean xRelative, float y, boolean yRelative) {
        this.x = new Extent(x, xRelative);
        this.y = new Extent(y, yRelative);
    }

    /**
     * An absolute point from a packed point: x in the low 32 bits, y in the high 32 bits, as
     * FloatPacker.pack lays them out.
     */
    public Corner(long packedPoint) {
        this(Float.intBitsToFloat((int) packedPoint), false, FloatPacker.highFloat(packedPoint), false);
    }

    public final Extent getX() {
        return this.x;
    }

    public final Extent getY() {
        return this.y;
    }

    /**
     * The coordinate values packed as FloatPacker.pack(x, y); whether they are relative is dropped.
     */
    public final long toPackedPoint() {
        return FloatPacker.pack(this.x.getValue(), this.y.getValue());
    }
}
