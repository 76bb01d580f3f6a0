package app.core;

/**
 * Reader over a {@link DataReader2} that captures the stream position at
 * creation, so that later seeks can be given relative to that position.
 */
final class CffReader {
    private DataReader2 source;
    private long startOffset;

    /**
     * Captures the current absolute stream position as the origin for
     * subsequent {@link #seekRelative(int)} calls.
     */
    public CffReader(DataReader2 source) {
        this.source = source;
        // The origin is taken once, here, so the reader must be built while the stream sits at the
        // start of the data it indexes; moving the stream later does not shift the origin.
        this.startOffset = source.getInput().getPosition();
    }

    public final short readFirstByte() {
        // Masking yields the unsigned value 0 to 255, so a byte 0xFF reads as 255 rather than -1.
        return (short) (source.readByte() & 0xff);
    }

    public final short readFirstShort() {
        return source.readShort();
    }

    public final short readSecondShort() {
        return source.readShort();
    }

    public final short readSecondByte() {
        return (short) (source.readByte() & 0xff);
    }

    /**
     * Reads count offsets, each of width count1 bytes; only widths 1 to 4 are accepted, and
     * anything else throws before a value is stored.
     */
    public final int[] readOffsets(short count1, int count) {
        int[] array = new int[count];
        for (int index = 0; index < count; ++index) {
            switch (count1) {
                case 1:
                    array[index] = source.readByte() & 0xFF;
                    break;
                case 2:
                    // The mask keeps two-byte offsets unsigned, giving 0 to 65535.
                    array[index] = source.readShort() & 0xFFFF;
                    break;
                case 3:
                    array[index] = source.readUInt24();
                    break;
                case 4:
                    array[index] = (int) (source.readInt() & 0xffffffffl);
                    break;
                default:
                    throw new IllegalStateException(("Unexpected offset size."));
            }
        }
        return array;
    }

    /**
     * Repositions the underlying stream to the given offset, counted from
     * the position captured at this object's creation.
     */
    public final void seekRelative(int position) {
        // Example: with an origin of 100, seekRelative(20) moves the stream to absolute position
        // 120.
        source.getInput().seek(startOffset + position);
    }

    public final byte[] readBytes(int length) {
        return source.readByteArray(length);
    }

    public final ByteSink2 getStream() {
        return source.getInput();
    }
}
