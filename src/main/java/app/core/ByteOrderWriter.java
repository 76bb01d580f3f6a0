/*
 * Encodes primitive values and arrays as bytes in a ByteSink2, using a byte order fixed at
 * construction; any order other than BIG_ENDIAN is treated as little-endian. Single bytes, byte
 * arrays, shorts and ints are handed to one of two helper writers, and only the helper that
 * matches the order is created. Longs and the char, short, int, float and double array methods
 * build a temporary byte array with shifts and masks instead, and pass it to the sink in one write
 * call. Position, seek and writeRange also work on the sink directly, so every path shares its one
 * position.
 */
package app.core;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Writes
 * bytes in the specified order to a data output stream.
 */
public class ByteOrderWriter {

    /**
     * Writer used for big-endian output.
     */
    protected BigEndianWriter bigWriter;

    /**
     * Writer used for little-endian output.
     */
    protected PrimitiveWriter littleWriter;

    /**
     * The byte order to write the data.
     */
    protected final ByteOrder byteOrder;

    /**
     * The sink given to the helper at construction, and the one that the non-delegating methods
     * write to; it is never replaced.
     */
    protected final ByteSink2 stream;

    /**
     * Decides which helper the single-value methods call; the array methods compare byteOrder
     * instead, which picks the same branch.
     */
    private final boolean bigEndian;  // as opposed to "little-endian"

    /**
     * Constructs a new {@code ByteOrderWriter} with the specified output
     * stream and byte order.
     */
    public ByteOrderWriter(ByteOrder byteOrder, ByteSink2 stream) {
        this.byteOrder = byteOrder;
        // Exactly one helper is created and the other stays null, so each delegating method must
        // branch on bigEndian before it touches a helper.
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            bigWriter = new BigEndianWriter(stream);
        } else {
            littleWriter = new PrimitiveWriter(stream);
        }
        this.bigEndian = (byteOrder == ByteOrder.BIG_ENDIAN);
        this.stream = stream;
    }


    /**
     * Reads the sink position and narrows it from long to int with a cast.
     */
    public final int position() {
        return (int) stream.getPosition();
    }

    public final void seek(long position) {
        // Moves the sink itself; nothing here checks the value against the sink's length.
        stream.setPosition(position);
    }


    /**
     * Copies byteCount bytes, starting at offset, straight to the sink with no reordering.
     */
    public final void writeRange(byte[] buffer, int offset, int byteCount) throws IOException {
        try {
            stream.write(buffer, offset, byteCount);
        } catch (Exception e) {
            // Any exception from the sink, checked or runtime, reaches the caller wrapped as an
            // IOException.
            throw new IOException(e);
        }
    }


    /**
     * The cast keeps only the low 8 bits, so 0x1FF writes 0xFF; byte order does not matter for one
     * byte, but the branch is still needed because only one helper exists.
     */
    public final void writeByte(int aByte) {
        if (bigEndian) {
            bigWriter.writeByte((byte) aByte);
        } else {
            littleWriter.writeByte((byte) aByte);
        }
    }


    /**
     * Writes the array as it is; the branch only picks the helper that was created.
     */
    public final void writeAll(byte[] buffer) {
        if (bigEndian) {
            bigWriter.write(buffer);
        } else {
            littleWriter.writeBytes(buffer);
        }
    }

    /**
     * The byte layout is left entirely to the helper chosen at construction.
     */
    public final void writeInt(int aInt) {
        if (bigEndian) {
            bigWriter.writeInt(aInt);
        } else {
            littleWriter.writeInt(aInt);
        }
    }


    /**
     * Only the little-endian path narrows the value to short first, which keeps the low 16 bits
     * (0x12345 becomes 0x2345); the big-endian helper receives the full int.
     */
    public final void writeShortValue(int aShort) {
        if (bigEndian) {
            bigWriter.writeShort(aShort);
        } else {
            littleWriter.writeShort((short) aShort);
        }
    }

    /**
     * Builds the eight bytes here instead of using a helper: byte i takes shift 56 - 8i for
     * big-endian or 8i for little-endian, so 0x0102030405060708 becomes 01 02 .. 08 or 08 07 ..
     * 01.
     */
    public final void writeLong(long aLong) {
        byte[] writebuffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            int shift = bigEndian ? 56 - 8 * i : 8 * i;
            // The unsigned shift moves the wanted byte to the bottom, and the 0xff mask drops the
            // rest before the narrowing cast.
            writebuffer[i] = (byte) (0xff & (aLong >>> shift));
        }
        stream.write(writebuffer, 0, writebuffer.length);
    }

    /**
     * Always reads from index 0 of c; a count below 0 or above c.length throws
     * IndexOutOfBoundsException before anything is written, and a count of 0 writes an empty
     * range.
     */
    public final void writeChars(char[] c, int count) {
        if (count < 0 || (0 + count > c.length) || 0 + count < 0) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > c.length!");
        }
        // Two bytes per char: 'A' (0x0041) becomes 00 41 big-endian and 41 00 little-endian.
        byte[] writebuffer = new byte[count * 2];
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = c[0 + i];
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
            }
        } else {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = c[0 + i];
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
            }
        }
        stream.write(writebuffer, 0, writebuffer.length);
    }


    /**
     * Each float is written as its floatToIntBits pattern, which maps every NaN to one canonical
     * value; 1.0f (0x3F800000) becomes 3F 80 00 00 big-endian and 00 00 80 3F little-endian.
     */
    public final void writeFloats(float[] f, int count) {
        if (count < 0 || (0 + count > f.length) || 0 + count < 0) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > f.length!");
        }
        // The whole run is assembled in one buffer, so the sink sees a single write of count * 4
        // bytes.
        byte[] writebuffer = new byte[count * 4];
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = Float.floatToIntBits(f[0 + i]);
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 24));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 16));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
            }
        } else {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = Float.floatToIntBits(f[0 + i]);
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 16));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 24));
            }
        }
        stream.write(writebuffer, 0, writebuffer.length);
    }

    /**
     * Same scheme as writeFloats, applied to the raw values: 0x01020304 becomes 01 02 03 04
     * big-endian and 04 03 02 01 little-endian.
     */
    public final void writeInts(int[] integers, int count) {
        if (count < 0 || (0 + count > integers.length) || 0 + count < 0) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > i.length!");
        }
        byte[] writebuffer = new byte[count * 4];
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = integers[0 + i];
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 24));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 16));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
            }
        } else {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = integers[0 + i];
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 16));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 24));
            }
        }
        stream.write(writebuffer, 0, writebuffer.length);
    }

    /**
     * Uses doubleToLongBits, which also canonicalises NaN, and writes eight bytes per value; 1.0
     * (0x3FF0000000000000) becomes 3F F0 00 00 00 00 00 00 big-endian and the reverse
     * little-endian.
     */
    public final void writeDoubles(double[] doubles, int count) {
        if (count < 0 || (0 + count > doubles.length) || 0 + count < 0) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > d.length!");
        }
        byte[] writebuffer = new byte[count * 8];
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                long v = Double.doubleToLongBits(doubles[0 + i]);
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 56));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 48));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 40));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 32));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 24));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 16));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
            }
        } else {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                long v = Double.doubleToLongBits(doubles[0 + i]);
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 16));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 24));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 32));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 40));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 48));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 56));
            }
        }
        stream.write(writebuffer, 0, writebuffer.length);
    }

    public final void writeShorts(short[] shorts, int count) {
        if (count < 0 || (0 + count > shorts.length) || 0 + count < 0) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > s.length!");
        }
        byte[] writebuffer = new byte[count * 2];
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                // Widening to int sign-extends the short, but only bits 0 to 15 are extracted, so
                // -2 (0xFFFE) still writes FF FE big-endian and FE FF little-endian.
                int v = shorts[0 + i];
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
            }
        } else {
            int bufferOffset = 0;
            for (int i = 0; i < count; i++) {
                int v = shorts[0 + i];
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 0));
                writebuffer[bufferOffset++] = (byte) (0xff & (v >>> 8));
            }
        }
        stream.write(writebuffer, 0, writebuffer.length);
    }

    /** Same as {@link #position()}. */
    public final int getPosition() {
        return position();
    }

    /** Same as {@link #writeShortValue(int)}: two bytes in the writer's byte order. */
    public final void writeShort(int aShort) {
        writeShortValue(aShort);
    }

    /**
     * Returns the shared sink, so any write made through it moves the same position that this
     * writer uses.
     */
    public final ByteSink2 getStream() {
        return stream;
    }

}
