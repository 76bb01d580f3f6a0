package app.core;

public final class PointPacker {
    public static boolean equals(long a, long b) {
        return a == b;
    }

    // x is held in the low 32 bits, y in the high 32 bits.
    public static long add(long pp, int x, int y) {
        // Each coordinate is added as an int, so overflow wraps within its own 32 bits.
        return pack((int) pp + x, (int) (pp >> 32) + y);
    }

    public static long hashCode(long pp) {
        return PackedPoint.pack((int) pp, (int) (pp >> 32));
    }

    /** The int-pair point as a float-pair point ({@link PackedPoint}). */
    public static long packPoint(long pp) {
        return PackedPoint.pack((int) pp, (int) (pp >> 32));
    }

    public static boolean isZero(long pp) {
        return pp == 0;
    }

    public static long pack(int x, int y) {
        // The mask stops a negative x from sign-extending into y. For example, pack(-1, 2) is
        // 0x00000002FFFFFFFF.
        return (long)y << 32 | x & 0xffffffffL;
    }

    static long[] toPackedCoords(BoxElement element) {
        float left = element.getBounds().getLeft();
        float right = element.getBounds().getRight();
        // Both points use half the height as Y. Example: top 10 and bottom 30 give 10.
        float halfHeight = (element.getBounds().getBottom() - element.getBounds().getTop()) / 2.0F;
        return new long[] { PackedPoint.pack(left, halfHeight), PackedPoint.pack(right, halfHeight) };
    }
}
