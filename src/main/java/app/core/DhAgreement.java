package app.core;

import java.math.BigInteger;

/**
 * Finite-field Diffie-Hellman: the agreed value is the peer's public value raised to the own
 * private secret, mod the prime. The peer value must lie in 2 .. p - 2 and the result must not
 * be 1.
 */
final class DhAgreement {
    private PrivateKeyParams2 key;

    DhAgreement() {
    }

    /** Takes the own private key. */
    final void init(KeyHolder privateKey) {
        this.key = (PrivateKeyParams2) privateKey;
    }

    final void init(PrivateKeyParams2 privateKey) {
        this.key = privateKey;
    }

    /** The agreed value with the peer's public key. */
    final BigInteger calculate(KeyHolder publicKey) {
        return calculate((PrivateKeyParams) publicKey);
    }

    final BigInteger calculate(PrivateKeyParams publicKey) {
        if (!publicKey.getSettings().equals(key.getSettings())) {
            throw new IllegalArgumentException("Diffie-Hellman public key has wrong domain parameters");
        }
        BigInteger p = key.getSettings().getPrime();
        BigInteger peerY = publicKey.getSecret();
        if (peerY == null || peerY.compareTo(BigInteger.ONE) <= 0 || peerY.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
            throw new IllegalArgumentException("Diffie-Hellman public key is weak");
        }
        BigInteger result = peerY.modPow(key.getSecret(), p);
        if (result.equals(BigInteger.ONE)) {
            throw new IllegalStateException("Shared key can't be 1");
        }
        return result;
    }

    /** Same as {@link #calculate(PrivateKeyParams)}. */
    final BigInteger calculateAgreement(PrivateKeyParams publicKey) {
        return calculate(publicKey);
    }

    /** The length in bytes of an agreed value: the prime's length. */
    final int getFieldSize() {
        return (key.getSettings().getPrime().bitLength() + 7) / 8;
    }
}
