package app.core;

/**
 Represents key agreement parameters built from a static and an 
 ephemeral key.
 */
public final class KeyAgreementPair3
    implements ConfigMarker {

    private EcPrivateKey staticKey;
    private EcPrivateKey ephemeralKey;
    private EcPublicKey agreementKey;

    /**
     Creates new instance of the object; the agreement point is derived 
     from the ephemeral key.
     */
    public KeyAgreementPair3(
        EcPrivateKey staticKey,
        EcPrivateKey ephemeralKey) {
        // The agreement point is the generator G of the ephemeral key's parameters multiplied by
        // the ephemeral key's value.
        this(staticKey,
            ephemeralKey,
            new EcPublicKey(
                ephemeralKey.parameters.getG().multiply(
                    ephemeralKey.value),
                ephemeralKey.parameters));
    }

    /**
     * Private, so every instance gets its agreement point from the derivation in the public
     * constructor.
     */
    private KeyAgreementPair3(
        EcPrivateKey staticKey,
        EcPrivateKey ephemeralKey,
        EcPublicKey agreementKey) {
        this.staticKey = staticKey;
        this.ephemeralKey = ephemeralKey;
        this.agreementKey = agreementKey;

        // All three keys must have equal domain parameters. Otherwise the constructor throws
        // DomainMismatchException, even though the fields are already assigned.
        if (!staticKey.parameters.equals(ephemeralKey.parameters) ||
            !staticKey.parameters.equals(agreementKey.parameters)) {
            throw new DomainMismatchException("Static and ephemeral keys " +
                "have different domain parameters");
        }
    }

    /**
     Gets the agreement point.
     */
    public final EcPublicKey getAgreement() {
        return this.agreementKey;
    }

    /**
     Gets ephemeral key parameters.
     */
    public final EcPrivateKey getEphemeralKey() {
        return this.ephemeralKey;
    }

    /**
     Gets static key parameters.
     */
    public final EcPrivateKey getStaticKey() {
        return this.staticKey;
    }
}
