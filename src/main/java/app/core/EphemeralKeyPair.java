/*
 * Holds a static and an ephemeral private key, which must share domain parameters.
 */
package app.core;

public final class EphemeralKeyPair implements ConfigMarker {

    private PrivateKeyParams staticKey;
    private PrivateKeyParams ephemeralKey;

    public EphemeralKeyPair(PrivateKeyParams staticKey, PrivateKeyParams ephemeralKey) {
        this.staticKey = staticKey;
        this.ephemeralKey = ephemeralKey;
        // Settings are compared with equals after both fields are set; a mismatch throws
        // DomainMismatchException, and a null key fails on getSettings.
        if (!staticKey.getSettings().equals(ephemeralKey.getSettings())) {
            throw new DomainMismatchException(
                    "Static and ephemeral keys have different domain parameters");
        }
    }

    public final PrivateKeyParams getEphemeralKey() {
        return this.ephemeralKey;
    }

    public final PrivateKeyParams getStaticKey() {
        return this.staticKey;
    }
}
