/*
 * Holds a color as four channels and converts to and from a packed int: red in the low byte, then
 * green, then blue, with alpha in the high byte. Equality and hashing use all four channels.
 */
package app.layout2;

import app.core.ObjectUtils;
import app.core.StringUtils2;

final class Color2 {

    private int red, green, blue, alpha;

    private Color2(int r, int g, int b, int a)
    {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    private boolean equalTo(Color2 other) {
        return alpha == other.alpha && red == other.red && green == other.green && blue == other.blue;
    }

    static Color2 fromRaw(int rawValue)
    {
        // Masking into a long keeps the sign bit out of the shifts; raw 0x80FF0010 gives red 0x10,
        // green 0x00, blue 0xFF and alpha 0x80.
        long lv = 0xFFFFFFFFL & rawValue;
        return new Color2((int) (0xFFL & lv), (int) ((0xFF00L & lv) >> 8),
                (int) ((0xFF0000L & lv) >> 16), (int) ((0xFF000000 & lv) >> 24));
    }

    final int toRaw()
    {
        long lv = red & 0xFF;
        lv |= ((green & 0xFF) << 8) & 0xFFFFFFFFL;
        lv |= ((blue & 0xFF) << 16) & 0xFFFFFFFFL;
        // Alpha is cut to one byte, as the other channels are by their masks, so toRaw returns the
        // value fromRaw took apart.
        lv |= (((byte) alpha & 0xFF) << 24) & 0xFFFFFFFFL;
        return (int) lv;
    }

    @Override
    public final boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) return false;
        else if (ObjectUtils.isSameObject(this, obj)) return true;
        else if (obj.getClass() != Color2.class) return false;
        else return equalTo((Color2)obj);
    }

    @Override
    public final int hashCode() {
        return ((alpha * 397 ^ red) * 397 ^ green)* 397 ^ blue;
    }

    @Override
    public final String toString()
    {
        return StringUtils2.format("Raw:0x{0:X8}, RGB:({1}, R:0x{2:x2}, G:0x{3:x2}, B:0x{4:x2})",
                toRaw(), alpha, red & 0xFF, green & 0xFF, blue & 0xFF);
    }

}
