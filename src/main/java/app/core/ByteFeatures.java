package app.core;

import java.util.Arrays;

/**
 * A font's classification bytes, such as its PANOSE numbers. Two are equal when their bytes
 * are.
 */
public final class ByteFeatures {
    private final byte[] bytes;

    public ByteFeatures(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The bytes themselves, not a copy. */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ByteFeatures && Arrays.equals(((ByteFeatures) obj).bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
