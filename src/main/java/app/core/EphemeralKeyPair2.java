package app.core;

public final class EphemeralKeyPair2 implements ConfigMarker
{
    public EphemeralKeyPair2(PublicPoint eckeypublicparameters, PublicPoint eckeypublicparameters1)
    {
        staticKey = eckeypublicparameters;
        ephemeralKey = eckeypublicparameters1;
        // Both keys must share domain parameters; a mismatch makes the constructor throw.
        if (!eckeypublicparameters.domainParameters.equals(eckeypublicparameters1.domainParameters))
        {
            throw new DomainMismatchException("Static and ephemeral keys have different domain parameters");
        }
    }

    public final PublicPoint getEphemeralKey()
    {
        return ephemeralKey;
    }

    private PublicPoint staticKey;
    private PublicPoint ephemeralKey;

    public final PublicPoint getStaticKey()
    {
        return staticKey;
    }
}
