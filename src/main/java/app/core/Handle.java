package app.core;

/**
 * The ratios a metafile scales the window or viewport extent by (SCALEWINDOWEXT,
 * SCALEVIEWPORTEXT): x times xNum / xDenom, y times yNum / yDenom.
 */
final class Handle {
    private final int xNum;
    private final int xDenom;
    private final int yNum;
    private final int yDenom;

    Handle(int xNum, int xDenom, int yNum, int yDenom) {
        this.xNum = xNum;
        this.xDenom = xDenom;
        this.yNum = yNum;
        this.yDenom = yDenom;
    }

    /** The packed extent (x low, y high) scaled by the two ratios. */
    public final long transform(long extent) {
        float x = Float.intBitsToFloat((int) extent) * xNum / xDenom;
        float y = FloatPacker.highFloat(extent) * yNum / yDenom;
        return FloatPacker.pack(x, y);
    }
}
