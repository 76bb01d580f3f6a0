/*
 * Reads primitives from a seekable byte source in the byte order chosen at construction. Exactly
 * one of the two readers is created, and every read method tests which one is non-null. Both
 * readers and the seek and skip methods share the same stream, so any call moves a single common
 * position.
 */
package app.core;

import java.nio.ByteOrder;

public final class ByteOrderReader
{
    private ByteSink2 stream;
    private BinaryReader bigEndianReader;
    private DataReader littleEndianReader;

    public ByteOrderReader(ByteOrder byteOrder, ByteSink2 stream)
    {
        this.stream = stream;
        if (byteOrder == ByteOrder.BIG_ENDIAN)
        {
            this.bigEndianReader = new BinaryReader(stream);
        }
        else
        {
            this.littleEndianReader = new DataReader(stream);
        }
    }

    public final int read(byte[] buffer, int i, int i1)
    {
        return this.bigEndianReader != null
                ? this.bigEndianReader.readBytes(buffer, i, i1)
                : this.littleEndianReader.read(buffer, i, i1);
    }

    public final double readDouble()
    {
        // Two ints are combined into 64 bits, the first read forming the high half; Java's
        // left-to-right evaluation fixes that order, and the mask stops the second int's sign from
        // spreading.
        return this.bigEndianReader != null
                ? Double.longBitsToDouble(((long) this.bigEndianReader.readInt() << 32)
                        | (this.bigEndianReader.readInt() & 0xffffffffL))
                : this.littleEndianReader.readDouble();
    }

    public final float readFloat()
    {
        return this.bigEndianReader != null
                ? Float.intBitsToFloat(this.bigEndianReader.readInt())
                : this.littleEndianReader.readFloat();
    }

    public final void readFully(byte[] buffer)
    {
        readFullyRange(buffer, 0, buffer.length);
    }

    public final void readFullyRange(byte[] buffer, int off, int len) {
        // Rejects negative arguments, a range past the array end, and int overflow of off + len.
        if (off < 0 || len < 0 || ((off + len) > buffer.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > b.length!");
        }

        // Stops at the first read that returns 0 or less, so a short source leaves the rest of the
        // range unfilled without reporting it.
        while (len > 0) {
            int count = this.read(buffer, off, len);
            if (count <= 0)
                break;
            off += count;
            len -= count;
        }
    }

    public final int readInt()
    {
        return this.bigEndianReader != null
                ? this.bigEndianReader.readInt()
                : this.littleEndianReader.readInt();
    }

    public final short readShort()
    {
        return this.bigEndianReader != null
                ? this.bigEndianReader.readShort()
                : this.littleEndianReader.readShort();
    }

    public final int readUnsignedShort()
    {
        // The mask turns a negative short into 0 to 65535; for example, -1 becomes 65535.
        return (this.bigEndianReader != null
                ? this.bigEndianReader.readShort()
                : this.littleEndianReader.readShort()) & 0xffff;
    }

    public final void seek(long pos)
    {
        this.stream.seek(pos);
    }

    public final void skip(int count)
    {
        // Skipping is a relative seek on the shared stream.
        this.stream.seek(this.stream.getPosition() + count);
    }

    public final long getPosition()
    {
        return this.stream.getPosition();
    }

    public final long readUnsignedInt()
    {
        return (this.bigEndianReader != null
                ? this.bigEndianReader.readInt()
                : this.littleEndianReader.readInt()) & 0xffffffffL;
    }
}
