package app.core;

/**
 * The digest a signature or key derivation hashes with; {@link CryptoUtil#newSigner(int)} makes
 * one from a digest id.
 */
public interface Signer extends DigestAlgorithm {

    /** Same as {@link #getDigestSize()}. */
    default int getOutputLength() {
        return getDigestSize();
    }
}
