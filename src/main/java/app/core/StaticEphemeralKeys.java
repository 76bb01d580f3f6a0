/*
 * Pairs a static and an ephemeral EC public key and rejects them at construction when their domain
 * parameters differ.
 */
package app.core;

public final class StaticEphemeralKeys implements ConfigMarker {

    private EcPublicKey ephemeralKey;
    private EcPublicKey staticKey;

    public StaticEphemeralKeys(EcPublicKey staticKey, EcPublicKey ephemeralKey) {
        this.staticKey = staticKey;
        this.ephemeralKey = ephemeralKey;
        // Null keys fail here with NullPointerException, and a mismatch throws, so no instance
        // with mismatched keys is returned.
        if (!staticKey.parameters.equals(ephemeralKey.parameters)) {
            throw new DomainMismatchException("Static and ephemeral keys have different domain parameters");
        }
    }

    public final EcPublicKey getEphemeralKey() {
        return ephemeralKey;
    }

    public final EcPublicKey getStaticKey() {
        return staticKey;
    }
}
