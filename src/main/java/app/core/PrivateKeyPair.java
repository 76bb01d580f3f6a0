package app.core;

/**
 * The private side of an MQV agreement: the static private key and the ephemeral private key,
 * with the ephemeral public key derived from it (generator ^ secret mod prime). All three share
 * one set of domain parameters.
 */
public final class PrivateKeyPair implements PublicKey {
    private final PrivateKeyParams2 staticKey;
    private final PrivateKeyParams2 ephemeralKey;
    private final PrivateKeyParams ephemeralPublicKey;

    public PrivateKeyPair(PrivateKeyParams2 staticKey, PrivateKeyParams2 ephemeralKey) {
        DsaDomainParameters domain = ephemeralKey.getSettings();
        this.staticKey = staticKey;
        this.ephemeralKey = ephemeralKey;
        this.ephemeralPublicKey = new PrivateKeyParams(
                domain.getGenerator().modPow(ephemeralKey.getSecret(), domain.getPrime()), domain);
        if (!staticKey.getSettings().equals(domain)) {
            throw new IllegalArgumentException("Static and ephemeral private keys have different domain parameters");
        }
    }

    public final PrivateKeyParams2 getStaticKey() {
        return staticKey;
    }

    public final PrivateKeyParams2 getEphemeralKey() {
        return ephemeralKey;
    }

    public final PrivateKeyParams getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }
}
