/*
 * Hashes through one java.security.MessageDigest, chosen at construction by an integer id that
 * algorithmName maps to a platform name. update feeds the digest, and doFinal takes the hash,
 * which also resets the digest, so the same object can hash the next message without an explicit
 * reset.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A {@link Signer} on the platform's message digests. Digest ids as {@link CryptoUtil#digestIdOf}
 * gives them: 1 SHA-1, 2 SHA-224, 3 SHA-256, 4 SHA-384, 5 SHA-512, 6 MD2, 7 MD4, 8 MD5.
 */
final class DigestSigner implements Signer {
    private final MessageDigest digest;

    DigestSigner(int digestAlgorithm) {
        try {
            // An id outside 1..8 throws from algorithmName, and a name the platform lacks throws
            // here, both as IllegalStateException.
            this.digest = MessageDigest.getInstance(algorithmName(digestAlgorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unsupported hash algorithm.", e);
        }
    }

    /** The platform name of a digest id; unknown ids throw. */
    static String algorithmName(int digestAlgorithm) {
        switch (digestAlgorithm) {
            case 1:
                return "SHA-1";
            case 2:
                return "SHA-224";
            case 3:
                return "SHA-256";
            case 4:
                return "SHA-384";
            case 5:
                return "SHA-512";
            case 6:
                return "MD2";
            case 7:
                return "MD4";
            case 8:
                return "MD5";
            default:
                throw new IllegalStateException("Unsupported hash algorithm.");
        }
    }

    @Override
    public final void reset() {
        this.digest.reset();
    }

    @Override
    public final void update(byte[] input, int offset, int length) {
        this.digest.update(input, offset, length);
    }

    @Override
    public final int getDigestSize() {
        return this.digest.getDigestLength();
    }

    @Override
    public final int doFinal(byte[] out) {
        byte[] hash = this.digest.digest();
        // out must hold getDigestSize() bytes from index 0, for example 32 for SHA-256; the hash
        // is always written at the start.
        System.arraycopy(hash, 0, out, 0, hash.length);
        return hash.length;
    }
}
