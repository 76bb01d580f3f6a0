package app.core;

/**
 * A colour as four 8-bit channels, alpha, red, green and blue, packed as in an Android colour
 * int. Channel values given to the constructors keep their low eight bits.
 */
final class Argb {
    private final int value;

    /** From a packed ARGB int. */
    Argb(int argb) {
        this.value = argb;
    }

    Argb(int alpha, int red, int green, int blue) {
        this.value = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    /** The colour's red, green and blue with another alpha. */
    Argb(Argb color, byte alpha) {
        this(alpha, color.getRed(), color.getGreen(), color.getBlue());
    }

    int getAlpha() {
        return value >>> 24;
    }

    int getRed() {
        return (value >> 16) & 0xFF;
    }

    int getGreen() {
        return (value >> 8) & 0xFF;
    }

    int getBlue() {
        return value & 0xFF;
    }

    /** Same as {@link #getAlpha()}. */
    int alpha() {
        return getAlpha();
    }

    /** Same as {@link #getRed()}. */
    int red() {
        return getRed();
    }

    /** Same as {@link #getGreen()}. */
    int green() {
        return getGreen();
    }

    /** Same as {@link #getBlue()}. */
    int blue() {
        return getBlue();
    }

    /** Red, green and blue all zero, whatever the alpha. */
    boolean isBlack() {
        return (value & 0xFFFFFF) == 0;
    }

    /** Red, green and blue all 255, whatever the alpha. */
    boolean isWhite() {
        return (value & 0xFFFFFF) == 0xFFFFFF;
    }

    /** The packed ARGB int. */
    int toInt() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Argb && ((Argb) obj).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
