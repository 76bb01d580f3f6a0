package app.core;

import java.math.BigInteger;

/**
 * Finite-field unified Diffie-Hellman (NIST SP 800-56A, dhHybrid1): a static-static and an
 * ephemeral-ephemeral agreement; the result is the ephemeral value followed by the static value,
 * each as an unsigned big-endian number of the prime's length.
 */
final class DhuAgreement {
    private KeyAgreementPair2 key;

    DhuAgreement() {
    }

    /** Takes the own static (first) and ephemeral (second) private keys. */
    final void init(KeyAgreementPair2 privateKeys) {
        this.key = privateKeys;
    }

    /** The agreed bytes with the peer's static and ephemeral public keys. */
    final byte[] calculate(KeyAgreementPair peerKeys) {
        DhAgreement staticAgreement = new DhAgreement();
        staticAgreement.init(key.getOwnKey());
        BigInteger staticValue = staticAgreement.calculate(peerKeys.getStaticKey());

        DhAgreement ephemeralAgreement = new DhAgreement();
        ephemeralAgreement.init(key.getPeerKey());
        BigInteger ephemeralValue = ephemeralAgreement.calculate(peerKeys.getEphemeralKey());

        int size = staticAgreement.getFieldSize();
        byte[] result = new byte[2 * size];
        copyUnsigned(ephemeralValue, result, 0, size);
        copyUnsigned(staticValue, result, size, size);
        return result;
    }

    /** Writes value as an unsigned big-endian number of exactly length bytes at offset. */
    private static void copyUnsigned(BigInteger value, byte[] out, int offset, int length) {
        byte[] bytes = value.toByteArray();
        int start = bytes.length > length ? bytes.length - length : 0;
        int count = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + length - count, count);
    }
}
