/*
 * Adds and checks block padding in which every pad byte holds the pad length, and init ignores its
 * random source. padCount takes the length from the last byte and checks the whole block without
 * stopping early. It throws when the length is zero, longer than the block, or when any pad byte
 * differs.
 */
package app.core;

import java.security.SecureRandom;

public final class Pkcs7Padding implements Padding {

    @Override
    public final void init(SecureRandom random) {
    }

    @Override
    public final int addPadding(byte[] in, int inOff) {
        // e.g. a 16-byte block with inOff 10 gets six bytes of value 6.
        byte code = (byte) (in.length - inOff);

        while (inOff < in.length) {
            in[inOff] = code;
            ++inOff;
        }

        return code;
    }

    @Override
    public final int padCount(byte[] in) {
        try {
            int padLen = in[in.length - 1] & 0xff;
            byte code = (byte) padLen;

            // checked in constant time over the whole block
            int failed = (padLen > in.length ? 1 : 0) | (padLen == 0 ? 1 : 0);

            for (int i = 0; i < in.length; ++i) {
                failed |= (in.length - i <= padLen ? 1 : 0) & (in[i] != code ? 1 : 0);
            }

            if (failed != 0) {
                throw new FontFormatException("pad block corrupted");
            }

            return padLen;
        } catch (Throwable e) {
            // Passes any failure on unchanged, including the index error an empty array raises at
            // the first read.
            throw rethrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
