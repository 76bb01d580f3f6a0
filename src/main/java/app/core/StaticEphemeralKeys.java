package app.core;

public final class StaticEphemeralKeys implements ConfigMarker {

    private PublicPoint ephemeralKey;
    private PublicPoint staticKey;

    public StaticEphemeralKeys(PublicPoint staticKey, PublicPoint ephemeralKey) {
        this.staticKey = staticKey;
        this.ephemeralKey = ephemeralKey;
        // The domain check runs after both fields are set. A null key throws NullPointerException
        // here instead of DomainMismatchException.
        if (!staticKey.domain.equals(ephemeralKey.domain)) {
            throw new DomainMismatchException("Static and ephemeral keys have different domain parameters");
        }
    }

    public final PublicPoint getEphemeralKey() {
        return ephemeralKey;
    }

    public final PublicPoint getStaticKey() {
        return staticKey;
    }
}
