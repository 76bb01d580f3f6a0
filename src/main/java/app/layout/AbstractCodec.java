package app.layout;

/**
 * Abstract block codec: subclasses supply the block encoding, counts, offsets and raw byte reads
 * and writes.
 */
abstract class AbstractCodec extends IndexSet {
    abstract int encodeBlock(int i, int i2, int i3, int i4, int i5);

    abstract int encodeBlockFlagged(int i, int i2, int i3, int flags, int key, boolean flip);

    abstract int getCount();

    abstract int getLength(int i);

    abstract int getOffset(int i);

    abstract byte[] readBytes(int i);

    abstract int writeBytes(byte[] bArr);

    AbstractCodec() {
    }
}
