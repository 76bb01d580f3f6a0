package app.core;

import java.math.BigInteger;

/**
 * Finite-field MQV (NIST SP 800-56A, dhMQV2): from the own static and ephemeral private keys and
 * the peer's static and ephemeral public keys, with w = ceil(bitlen(q) / 2):
 * S = (r + (T_own mod 2^w + 2^w) x) mod q and Z = (T_peer * Y_peer ^ (T_peer mod 2^w + 2^w)) ^ S
 * mod p, where x, r are the own static and ephemeral secrets and T the ephemeral public values.
 */
final class MqvAgreement {
    private PrivateKeyPair key;

    MqvAgreement() {
    }

    final void init(PrivateKeyPair privateKeys) {
        this.key = privateKeys;
    }

    /** The agreed value with the peer's static and ephemeral public keys. */
    final BigInteger calculate(EphemeralKeyPair peerKeys) {
        DsaDomainParameters domain = key.getStaticKey().getSettings();
        if (!peerKeys.getStaticKey().getSettings().equals(domain)) {
            throw new IllegalArgumentException("MQV public key components have wrong domain parameters");
        }
        BigInteger p = domain.getPrime();
        BigInteger q = domain.getSubgroupOrder();
        int w = (q.bitLength() + 1) / 2;
        BigInteger twoW = BigInteger.valueOf(2).pow(w);

        BigInteger ownT = key.getEphemeralPublicKey().getSecret().mod(twoW).add(twoW);
        BigInteger s = key.getEphemeralKey().getSecret().add(ownT.multiply(key.getStaticKey().getSecret())).mod(q);

        BigInteger peerEphemeral = peerKeys.getEphemeralKey().getSecret();
        BigInteger peerT = peerEphemeral.mod(twoW).add(twoW);
        BigInteger z = peerEphemeral.multiply(peerKeys.getStaticKey().getSecret().modPow(peerT, p)).modPow(s, p);
        if (z.equals(BigInteger.ONE)) {
            throw new IllegalStateException("1 is not a valid agreement value for MQV");
        }
        return z;
    }
}
