/*
 * Holds a static and an ephemeral private key for key agreement and rejects the pair at
 * construction unless their domain settings are equal; getters return both keys unchanged.
 */
package app.core;

/**
 * Pair of static and ephemeral keys that share the same domain parameters.
 */
public final class KeyAgreementPair
    implements PublicKey
{
    private PrivateKeyParams staticKey;
    private PrivateKeyParams ephemeralKey;

    public KeyAgreementPair(final PrivateKeyParams staticKey, final PrivateKeyParams ephemeralKey)
    {
        this.staticKey = staticKey;
        this.ephemeralKey = ephemeralKey;

        // When the settings differ under equals, DomainMismatchException is thrown and no instance
        // is returned.
        if (!staticKey.getSettings()
            .equals(ephemeralKey
                .getSettings()))
        {
            throw new DomainMismatchException("Static and ephemeral keys have different domain parameters");
        }
    }

    public final PrivateKeyParams getEphemeralKey()
    {
        return ephemeralKey;
    }

    public final PrivateKeyParams getStaticKey()
    {
        return staticKey;
    }
}
