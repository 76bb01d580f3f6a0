/*
 * Forwards primitives to a PrimitiveWriter, writing ints and shorts little-endian and compound
 * values as float sequences in a fixed order. writeFloats puts a length before the data, and
 * padTo4 adds zero bytes up to the next multiple of four.
 */
package app.core;

final class StreamWriter2
{
    private PrimitiveWriter output;

    public StreamWriter2(final PrimitiveWriter output)
    {
        this.output = output;
    }

    public final void writeByte(final byte value)
    {
        output.writeByte(value);
    }

    public final void writeBytes(final byte[] value)
    {
        output.writeBytes(value);
    }

    public final void writeFloat(final float value)
    {
        output.writeFloat(value);
    }

    /**
     * An empty array writes only the int 0.
     */
    public final void writeFloats(final float[] value)
    {
        writeInt(value.length);

        for (final float e: value) writeFloat(e);
    }

    public final void writeInt(final int value)
    {
        output.writeLittleEndianInt(value);
    }

    public final void writeShort(final short value)
    {
        output.writeLittleEndianShort(value);
    }

    public final void writeBounds(final Rectangle bounds)
    {
        writeFloat(bounds.getLeft());
        writeFloat(bounds.getTop());
        writeFloat(bounds.getRight());
        writeFloat(bounds.getBottom());
    }

    /**
     * Writes six floats in this order: scale x, skew y, skew x, scale y, then translation x and y.
     */
    public final void writeFontHeader(final FloatMatrix matrix)
    {
        writeFloat(matrix.getScaleX());
        writeFloat(matrix.getSkewY());
        writeFloat(matrix.getSkewX());
        writeFloat(matrix.getScaleY());
        writeFloat(matrix.getTransX());
        writeFloat(matrix.getTransY());
    }

    public final void writeTag(final Color2 tag)
    {
        output.writeLittleEndianInt(tag.getArgb());
    }

    /**
     * A fixed int constant, written little-endian like every int here.
     */
    public final void writeMagic()
    {
        output.writeLittleEndianInt(0xDBC01002);
    }

    /**
     * Writes the same bytes as writeShort.
     */
    public final void writeUnsignedShort(final short value)
    {
        output.writeLittleEndianShort(value);
    }

    public final void writeBytesRange(
            final byte[] data,
            final int start,
            final int length)
    {
        output.writeBytesRange(data, start, length);
    }

    /**
     * Pads from size up to a multiple of four; e.g. 5 adds 3 zero bytes and 8 adds none. A
     * negative size gives a negative remainder, so -1 adds 5.
     */
    public final void padTo4(int size)
    {
        final int mod = size % 4;
        final int padding;

        if (mod == 0) {padding = 0;}
        else          {padding = (4 - mod);}

        for (int i = 0; i < padding; i++) writeByte((byte)0);
    }

    public final void writeCount(final int value)
    {
        output.writeLittleEndianInt(value);
    }

    /**
     * The low 32 bits are read as the x float and PackedPoint.getY gives y, so one packed point
     * takes eight bytes.
     */
    public final void writeLong(final long value)
    {
        writeFloat(Float.intBitsToFloat((int)value));
        writeFloat(PackedPoint.getY(value));
    }
}
