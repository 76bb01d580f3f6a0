package app.core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A "random" source that hands out fixed bytes, for known-answer tests: the bytes of its
 * sources, one after the other. Asking for more than they hold throws IllegalStateException.
 */
public class BigNumber extends SecureRandom {

    /** Bytes a BigNumber hands out. */
    public abstract static class Source {
        final byte[] data;

        Source(byte[] data) {
            this.data = data;
        }
    }

    /** The given bytes, as they are. */
    public static class ByteValue extends Source {
        public ByteValue(byte[] data) {
            super(data);
        }
    }

    /** The given bytes, as they are. */
    public static final class ByteSource extends ByteValue {
        public ByteSource(byte[] data) {
            super(data);
        }
    }

    /** The given bytes, as they are. */
    public static final class Bytes extends ByteValue {
        public Bytes(byte[] data) {
            super(data);
        }
    }

    /** The unsigned big-endian bytes of a number written in hexadecimal. */
    public static final class Literal extends Source {
        public Literal(String hex) {
            super(org.bouncycastle.util.BigIntegers.asUnsignedByteArray(new BigInteger(hex, 16)));
        }
    }

    private final byte[] data;
    private int index;

    public BigNumber(Source... sources) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Source source : sources) {
            out.write(source.data, 0, source.data.length);
        }
        this.data = out.toByteArray();
    }

    @Override
    public void nextBytes(byte[] bytes) {
        if (data.length - index < bytes.length) {
            throw new IllegalStateException("fixed randomness exhausted");
        }
        System.arraycopy(data, index, bytes, 0, bytes.length);
        index += bytes.length;
    }

    @Override
    public byte[] generateSeed(int numBytes) {
        byte[] bytes = new byte[numBytes];
        nextBytes(bytes);
        return bytes;
    }
}
