/*
 * Holds a width, height and depth as ints and compares them by value. Instances come either from a
 * shape's geometry or from a packed long plus a clock reading.
 */
package app.layout2;

final class Dimensions32 {
    private int width;
    private int height;
    private int depth;

    private Dimensions32(int w, int h, int d) {
        this.width = w;
        this.height = h;
        this.depth = d;
    }

    public static Dimensions32 fromReader(ShapeGeometry2 reader) {
        // The int casts truncate the reader's values, and the depth slot takes the transform's
        // millis.
        return new Dimensions32((int)reader.getWidth(), (int)reader.getHeight(), (int)reader.getTransform().getMillis());
    }

    public static Dimensions32 fromBits(long bits, ClockTime clock) {
        // The low 32 bits are read as a float for the width and the high float for the height,
        // each rounded by CoordinateCodec. The depth is the clock's millis truncated to int.
        return new Dimensions32(app.core.CoordinateCodec.roundToInt(Float.intBitsToFloat((int)bits)), app.core.CoordinateCodec.roundToInt(app.core.FloatPacker.highFloat(bits)), (int) clock.getMillis());
    }

    private boolean sameAs(Dimensions32 other) {
        return this.width == other.width && this.height == other.height && this.depth == other.depth;
    }

    @Override
    public final boolean equals(Object obj) {
        if (app.core.ObjectUtils.isSameObject((Object)null, obj)) {
            return false;
        }
        if (app.core.ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        // An exact class test; after the null and identity checks above, the cast below cannot
        // fail.
        if (obj.getClass() != Dimensions32.class) {
            return false;
        }
        return this.sameAs((Dimensions32) obj);
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as sameAs, so equal objects hash alike. For example, 1, 2, 3
        // gives (397 ^ 2) = 399, 399 * 397 = 158403, and 158403 ^ 3 = 158400.
        return (this.width * 397 ^ this.height) * 397 ^ this.depth;
    }
}
