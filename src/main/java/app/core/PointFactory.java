package app.core;

import android.graphics.PointF;

/**
 * The {@code PointFactory} class provides a set of operations for creating, manipulating,
 * and converting 2D points represented by 64-bit packed values (`long`). Each point is
 * encoded as two {@code float} values (x and y) packed into a single {@code long} using
 * raw floating-point bit manipulation.
 *
 * <h2>Encoding</h2>
 * <ul>
 *   <li>Lower 32 bits of the {@code long} store the raw bits of the x-coordinate.</li>
 *   <li>Upper 32 bits store the raw bits of the y-coordinate.</li>
 * </ul>
 */
public final class PointFactory {

    /**
     * Returns {@code true} if all bits of the packed point are zero.
     *
     * @param point the point to check
     * @return {@code true} if the packed value is zero, {@code false} otherwise
     */
    public static boolean isZero(long point) {
        // Only +0.0f in both coordinates packs to 0L. -0.0f sets a sign bit, so pack(-0.0f, 0f) is
        // not zero.
        return point == 0L;
    }

    /**
     * Packs two {@code float} values into a single {@code long} using raw bits.
     *
     * @param x the x-coordinate
     * @param y the y-coordinate
     * @return the packed {@code long} representation of the point
     */
    public static long pack(float x, float y) {
        // The mask stops the int's sign extension; without it a negative x would set all upper 32
        // bits and overwrite y. Example: pack(1f, 2f) gives 0x400000003F800000.
        return ((long) Float.floatToRawIntBits(x) & 0xFFFFFFFFL)
                | ((long) Float.floatToRawIntBits(y) << 32);
    }

    /**
     * Adds two packed values together by adding their x and y components.
     *
     * @param p the first point
     * @param q the second packed value
     * @return a new packed point representing the sum
     */
    public static long add(long p, long q) {
        // The (int) cast keeps the low 32 bits, which hold x. The sum goes back through pack.
        return pack(
                Float.intBitsToFloat((int) p) + Float.intBitsToFloat((int) q),
                getY(p) + getY(q)
        );
    }

    /**
     * Checks whether two packed points are exactly equal.
     *
     * @param p the first point
     * @param q the second point
     * @return {@code true} if they are identical bit-for-bit, {@code false} otherwise
     */
    public static boolean equal(long p, long q) {
        // This compares raw bits, not float ==. So 0.0f and -0.0f differ, and two NaNs with
        // identical bits are equal.
        return p == q;
    }

    /**
     * Converts a packed {@code long} into an Android {@link PointF} instance.
     *
     * @param point the packed point
     * @return a new {@link PointF} with the same x and y values
     */
    public static PointF toPointF(long point) {
        return new PointF(Float.intBitsToFloat((int) point), getY(point));
    }

    /**
     * Extracts the y-coordinate from a packed point.
     *
     * @param p the packed point
     * @return the y-coordinate as a {@code float}
     */
    public static float getY(long p) {
        // The unsigned shift brings y down. The cast then keeps its sign bit in bit 31.
        return Float.intBitsToFloat((int) (p >>> 32));
    }
}
