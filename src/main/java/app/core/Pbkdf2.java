/*
 * Derives a key of dkLen bytes with the PBKDF2 construction, using as the pseudo-random function
 * what CryptoUtil.hashBytes returns for the password.
 */
package app.core;

public final class Pbkdf2 {
    // big-endian encoding of the block index
    private static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) (value / 16777216),
                (byte) (value / 65536),
                (byte) (value / 256),
                (byte) value
        };
    }

    /**
     * XORs source into target over the length of target, so source must be at least as long.
     */
    private static void xorInto(byte[] target, byte[] source) {
        for (int i = 0; i < target.length; i++) {
            target[i] ^= source[i];
        }
    }

    // XOR of the chained PRF outputs, starting from salt || blockIndex
    private static byte[] computeBlock(PseudoRandomFunction prf, byte[] salt, int iterations, int blockIndex) {
        byte[] result = new byte[prf.getLength()];
        byte[] buf = new byte[salt.length + 4];
        int length = salt.length;
        int j = 0;
        ArrayUtils.arrayCopyConverting(salt, 0, buf, 0, length);
        ArrayUtils.arrayCopyConverting(intToBytes(blockIndex), 0, buf, salt.length, 4);
        // Each pass feeds the previous output back into the PRF. With zero iterations, the block
        // stays all zero.
        for (; j < iterations; j++) {
            buf = prf.doFinal(buf);
            xorInto(result, buf);
        }
        return result;
    }

    public static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int dkLen) {
        return deriveBlocks(CryptoUtil.hashBytes(password), salt, iterations, dkLen);
    }

    private static byte[] deriveBlocks(PseudoRandomFunction prf, byte[] salt, int iterations, int dkLen) {
        int blockSize = prf.getLength();
        // For example, dkLen 40 with 32-byte blocks gives blockCount 2 and lastLen 8: a 64-byte
        // buffer is filled, then trimmed to 40 bytes. A dkLen of 0 gives an empty array.
        int blockCount = (int) Math.ceil((double) dkLen / blockSize);
        int lastLen = dkLen - (blockCount - 1) * blockSize;
        byte[] out = new byte[blockCount * blockSize];
        // Block indexes start at one, as PBKDF2 requires.
        for (int block = 1; block <= blockCount; block++) {
            byte[] blockBytes = computeBlock(prf, salt, iterations, block);
            ArrayUtils.arrayCopyConverting(blockBytes, 0, out, (block - 1) * blockSize, blockBytes.length);
        }
        if (lastLen < blockSize) {
            byte[] trimmed = new byte[dkLen];
            ArrayUtils.arrayCopyConverting(out, 0, trimmed, 0, dkLen);
            return trimmed;
        }
        return out;
    }
}
