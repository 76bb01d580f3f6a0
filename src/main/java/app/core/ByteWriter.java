/*
 * Wraps a PrimitiveWriter around a ByteSink2 and offers typed writes of single bytes, byte arrays,
 * and 16-, 24-, 32- and 64-bit values. Each integer method picks its byte order through a BitUtil
 * conversion before handing the value to the writer.
 */
package app.core;

public final class ByteWriter
{
    private PrimitiveWriter out;

    public ByteWriter(ByteSink2 stream)
    {
        out = new PrimitiveWriter(stream);
    }

    public final void writeByte(byte value) { out.writeByte(value); }

    public final void writeBytes(byte[] values) { out.writeBytesRange(values, 0, values.length); }

    public final void writeLong(long value) {
        out.writeLong(BitUtil.toBigEndianLong(value));
    }

    public final void writeBytesLength(byte[] values, int length) { out.writeBytesRange(values, 0, length); }

    /**
     * Writes only the low 24 bits, most significant byte first: 0x123456 gives 0x12, 0x34, 0x56,
     * and any bits above bit 23 are masked off.
     */
    public final void write24(int value)
    {
        out.writeByte((byte)((value & 0xff0000) >> 16));
        out.writeByte((byte)((value & 0x00ff00) >> 8));
        out.writeByte((byte) (value & 0x0000ff));
    }

    public final void writeShort(int value)
    {
        out.writeLittleEndianShort(BitUtil.toBigEndianShort((short) value));
    }

    public final void writeShortLe(int value)
    {
        out.writeLittleEndianShort(BitUtil.toLittleEndianShort((short) value));
    }

    public final void writeInt(int value) { out.writeLittleEndianInt((int)(BitUtil.toBigEndianInt(value) & 0xffffffffL)); }

    public final void writeIntLe(int value) {
        out.writeLittleEndianInt(BitUtil.toLittleEndianInt(value));
    }

    public final ByteSink2 getStream() { return out.getStream(); }
}
