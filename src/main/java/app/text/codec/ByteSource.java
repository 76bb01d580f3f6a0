package app.text.codec;

/**
 * A read-only run of bytes held in memory, read from any position.
 */
public abstract class ByteSource {

    public abstract int getLength();

    /**
     * Copies up to count bytes from position into buffer and returns how many were copied,
     * 0 at or past the end.
     */
    public abstract int read(long position, byte[] buffer, int offset, int count);

    /**
     * A new array holding all the bytes.
     */
    public byte[] toByteArray() {
        byte[] copy = new byte[getLength()];
        read(0, copy, 0, copy.length);
        return copy;
    }
}
