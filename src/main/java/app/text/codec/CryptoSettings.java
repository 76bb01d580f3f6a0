package app.text.codec;

/**
 * Process-wide cryptography choices. hashAlgorithm selects the digest and signature method of new
 * XML signatures: 1 SHA-1 (the default), 2 SHA-256.
 */
public final class CryptoSettings {

    public static volatile int hashAlgorithm = 1;

    private CryptoSettings() {
    }
}
