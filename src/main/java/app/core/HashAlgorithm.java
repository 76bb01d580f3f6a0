package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest algorithm, named by its digest id as {@link CryptoUtil#digestIdOf} gives it
 * (1 SHA-1, 2 SHA-224, 3 SHA-256, 4 SHA-384, 5 SHA-512, 6 MD2, 7 MD4, 8 MD5). The signature
 * parameters (DSA, ECDSA, RSA) carry one to say which digest hashes the signed data.
 */
public final class HashAlgorithm {
    public static final HashAlgorithm SHA1 = new HashAlgorithm(1);

    private final int id;

    private HashAlgorithm(int id) {
        this.id = id;
    }

    /** The algorithm of a digest id; unknown ids throw. */
    public static HashAlgorithm of(int id) {
        DigestSigner.algorithmName(id);
        return id == 1 ? SHA1 : new HashAlgorithm(id);
    }

    public int getId() {
        return this.id;
    }

    /** The platform name, e.g. "SHA-256". */
    public String getName() {
        return DigestSigner.algorithmName(this.id);
    }

    /** A new, empty digest of this algorithm. */
    public Digest createDigest() {
        try {
            return new PlatformDigest(MessageDigest.getInstance(getName()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unsupported hash algorithm.", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HashAlgorithm && ((HashAlgorithm) other).id == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public String toString() {
        return getName();
    }

    /** {@link Digest} over a platform message digest. */
    private static final class PlatformDigest implements Digest {
        private final MessageDigest digest;

        PlatformDigest(MessageDigest digest) {
            this.digest = digest;
        }

        @Override
        public String getAlgorithmName() {
            return this.digest.getAlgorithm();
        }

        @Override
        public int doFinal(byte[] out, int outOff) {
            byte[] hash = this.digest.digest();
            System.arraycopy(hash, 0, out, outOff, hash.length);
            return hash.length;
        }

        @Override
        public void update(byte[] in, int inOff, int len) {
            this.digest.update(in, inOff, len);
        }

        @Override
        public void updateByte(byte in) {
            this.digest.update(in);
        }

        @Override
        public int getDigestSize() {
            return this.digest.getDigestLength();
        }

        @Override
        public void reset() {
            this.digest.reset();
        }
    }
}
