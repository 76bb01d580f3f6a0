/*
 * Static helpers that run byte arrays through a digest-style algorithm and compute an int hash of
 * a string.
 */
package app.core;

import java.util.Objects;

public final class CryptoUtils {
    public static ByteArrayKey wrapInput(byte[] input) {
        return new ByteArrayKey(input);
    }

    public static byte[] processByAlgorithm(int algorithmType, byte[] input, int signatureLength) {
        // Hashes only the first signatureLength bytes of input, using a signer made for the
        // algorithm type.
        return processRange(CryptoUtil.newSigner(algorithmType), input, 0, signatureLength);
    }

    public static byte[] processAll(DigestAlgorithm algorithm, byte[] bytes) {
        return processRange(algorithm, bytes, 0, bytes.length);
    }

    public static byte[] processRange(DigestAlgorithm algorithm, byte[] input, int offset, int length) {
        Objects.requireNonNull(input, "input");
        // The reset comes first so that earlier state on the algorithm object does not carry into
        // this result.
        algorithm.reset();
        algorithm.update(input, offset, length);

        byte[] buf = new byte[algorithm.getDigestSize()];
        algorithm.doFinal(buf);
        return buf;
    }

    public static int hashString(String s) {
        int magic = 352654597;
        int r1 = magic;
        int r2 = magic;
        char c0 = 0;
        char c1 = 0;
        char c2 = 0;
        char c3 = 0;
        // Each round takes four chars and pads past the end with zeros, packing each pair into one
        // int with the first char in the low half. r1 absorbs every round, but r2 only absorbs
        // rounds with three or more chars left, e.g. length 5 gives two r1 updates and one r2
        // update.
        for (int len = s.length(), i = 0; len > 0; len -= 4, i+=4) {
            c0  = s.charAt(i);
            c1 =  len > 1 ? s.charAt(i + 1) : 0;
            c2 =  len > 2 ? s.charAt(i + 2) : 0;
            c3 =  len > 3 ? s.charAt(i + 3) : 0;
            final int firstPair = c0 + (c1 << 16);
            final int secondPair = c2 + (c3 << 16);
            // The additions bind before the XOR.
            r1 = (r1 << 5) + r1 + (r1 >> 27) ^ firstPair;
            if (len <= 2) break;
            r2 = (r2 << 5) + r2 + (r2 >> 27) ^ secondPair;
        }
       return r1 + r2 * 1566083941;
    }
}
