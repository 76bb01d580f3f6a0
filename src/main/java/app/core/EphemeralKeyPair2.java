/*
 * Pairs a static and an ephemeral elliptic-curve public key and rejects, at construction, any pair
 * whose domain parameters differ.
 */
package app.core;

public final class EphemeralKeyPair2 implements ConfigMarker
{
    public EphemeralKeyPair2(EcPublicKey staticPublicKey, EcPublicKey ephemeralPublicKey)
    {
        staticKey = staticPublicKey;
        ephemeralKey = ephemeralPublicKey;
        // A null key, or null parameters on the static key, fails here with a NullPointerException
        // instead of the domain mismatch.
        if (!staticPublicKey.parameters.equals(ephemeralPublicKey.parameters))
        {
            throw new DomainMismatchException("Static and ephemeral keys have different domain parameters");
        }
    }

    public final EcPublicKey getEphemeralKey()
    {
        return ephemeralKey;
    }

    private EcPublicKey staticKey;
    private EcPublicKey ephemeralKey;

    public final EcPublicKey getStaticKey()
    {
        return staticKey;
    }
}
