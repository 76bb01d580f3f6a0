/*
 * Text layout header read from a stream, with default values for a header that is constructed
 * directly. read consumes thirteen ints in a fixed order, keeping flags, width, height, both
 * scales, spacing and mode and skipping the rest, so the order must match the stream. Each flag
 * getter tests one bit of flags.
 */
package app.core;

final class StyleHeader {
    private long flags;
    private int width = 0;
    private int height = 0;
    private float scaleX = 0.16666667f;
    private float scaleY = 0.16666667f;
    private float spacing = 1.03f;
    private int mode = 1;

    public static StyleHeader read(DataReader3 stream) {
        StyleHeader header = new StyleHeader();
        stream.readInt();
        // The mask keeps the int as an unsigned 32-bit value, so a negative int does not
        // sign-extend into the high bits.
        header.flags = stream.readInt() & 4294967295L;
        stream.readInt();
        header.width = stream.readInt();
        header.height = stream.readInt();
        stream.readInt();
        stream.readInt();
        stream.readInt();
        stream.readInt();
        // Floats arrive as raw IEEE 754 bit patterns.
        header.scaleX = Float.intBitsToFloat(stream.readInt());
        header.scaleY = Float.intBitsToFloat(stream.readInt());
        header.spacing = Float.intBitsToFloat(stream.readInt());
        header.mode = stream.readInt();
        return header;
    }

    public final float getScaleY() {
        return this.scaleY;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Masks 16384, 8192, 4096, 2 and 1 test bits 14, 13, 12, 1 and 0 respectively.
     */
    public final boolean isFlag14() {
        return (this.flags & 16384) != 0;
    }

    public final boolean isFlag13() {
        return (this.flags & 8192) != 0;
    }

    public final boolean isFlag12() {
        return (this.flags & 4096) != 0;
    }

    public final boolean isFlag2() {
        return (this.flags & 2) != 0;
    }

    public final boolean isFlag1() {
        return (this.flags & 1) != 0;
    }

    /** Same as {@link #isFlag1()}: StringFormatFlagsDirectionRightToLeft. */
    public final boolean isRightToLeft() {
        return isFlag1();
    }

    /** Same as {@link #isFlag2()}: StringFormatFlagsDirectionVertical. */
    public final boolean isVertical() {
        return isFlag2();
    }

    /** Same as {@link #isFlag12()}: StringFormatFlagsNoWrap, the text is not wrapped to the layout box. */
    public final boolean isUnbounded() {
        return isFlag12();
    }

    /** Same as {@link #isFlag14()}: StringFormatFlagsNoClip. */
    public final boolean isNoClip() {
        return isFlag14();
    }

    public final int getMode() {
        return this.mode;
    }

    public final float getSpacing() {
        return this.spacing;
    }
}
