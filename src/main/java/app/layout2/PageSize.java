/*
 * Holds a width and height stored in an 8-byte block with height first (offset 0) and width second
 * (offset 4). fromBytes and toBytes use the same layout, so a round trip keeps both values.
 * Equality and hashing use both fields, and toString adds a hex dump of toBytes and point values.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.BitConverter;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.StringUtils2;

final class PageSize {
    private int width;
    private int height;

    PageSize(int right, int bottom) {
        width = right;
        height = bottom;
    }

    static PageSize fromBytes(byte[] bytes) {
        // bytes needs at least 8 entries.
        int rawWidth = BitConverter.toInt(bytes, 4);
        int rawHeight = BitConverter.toInt(bytes, 0);
        return new PageSize(rawWidth, rawHeight);
    }

    private boolean sameSize(PageSize other) {
        return this.width == other.width && this.height == other.height;
    }

    final byte[] toBytes() {
        byte[] result = new byte[8];
        byte[] widthBytes = BitConverter.getBytes(width);
        BitConverter.getBytes(width);
        // Width goes to bytes 4-7 and height to 0-3, matching fromBytes.
        System.arraycopy(widthBytes, 0, result, 4, 4);
        byte[] heightBytes = BitConverter.getBytes(height);
        BitConverter.getBytes(height);
        System.arraycopy(heightBytes, 0, result, 0, 4);
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) return false;
        if (ObjectUtils.isSameObject(this, obj)) return true;
        if (obj.getClass() != PageSize.class) return false;
        return this.sameSize((PageSize)obj);
    }

    @Override
    public final int hashCode() {
        // Example: width 2 and height 3 give 794 ^ 3 = 793.
        return (width * 397) ^ height;
    }

    @Override
    public final String toString() {
        String raw = ArrayOps.toHexString(this.toBytes());
        // Multiplies by about 0.02835 for the pt figure, e.g. 21000 gives 595.28, rounded to 595.
        int millimeterWidth = MathUtil.round(width * 0.028346456587314606);
        int millimeterHeight = MathUtil.round(height * 0.028346456587314606);
        // Placeholder 0 is the hex of toBytes, 1 and 2 are width and height, 3 and 4 their pt
        // values.
        return StringUtils2.format("Raw: {0}, (T:{1}hm ({3}pt), L:{2}hm ({4}pt))", raw, width, height, millimeterWidth, millimeterHeight);
    }

}
