package app.text.codec;

/**
 * The bytes of an array. With copy false the array itself is kept, so the caller must not change
 * it afterwards; with copy true a private copy is taken.
 */
public class ByteArrayData extends ByteSource {

    private final byte[] data;

    private final int length;

    public ByteArrayData(byte[] data, boolean copy) {
        this(copy ? data.clone() : data, data.length);
    }

    /**
     * The first length bytes of data, kept without copying.
     */
    ByteArrayData(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int read(long position, byte[] buffer, int offset, int count) {
        if (position >= length) {
            return 0;
        }
        int n = (int) Math.min(count, length - position);
        System.arraycopy(data, (int) position, buffer, offset, n);
        return n;
    }
}
