/*
 * Pairs an own and a peer private key and requires them to share domain parameters. The public
 * constructor derives g^secret mod p from the peer key's settings and secret, checks its domain as
 * well, then discards it; only the two keys are kept.
 */
package app.core;

public final class KeyAgreementPair2 implements PublicKey {
    private PrivateKeyParams2 ownKey;
    private PrivateKeyParams2 peerKey;
    /**
     * peerKey must be non-null, because its settings and secret are read before any check runs.
     */
    public KeyAgreementPair2(PrivateKeyParams2 ownKey, PrivateKeyParams2 peerKey) {
        this(ownKey,
                peerKey,
                new PrivateKeyParams(peerKey.getSettings().getGenerator().modPow(
                        peerKey.getSecret(),
                        peerKey.getSettings().getPrime()), peerKey.getSettings()));
    }

    private KeyAgreementPair2(PrivateKeyParams2 ownKey,
                             PrivateKeyParams2 peerKey,
                             PrivateKeyParams ephemeralKey) {
        this.ownKey = ownKey;
        this.peerKey = peerKey;
        if (!ownKey.getSettings().equals(peerKey.getSettings()) ||
                !ownKey.getSettings().equals(ephemeralKey.getSettings())) {
            throw new DomainMismatchException(
                    "Static and ephemeral keys have different domain parameters");
        }
    }

    public final PrivateKeyParams2 getPeerKey() {
        return peerKey;
    }

    public final PrivateKeyParams2 getOwnKey() {
        return ownKey;
    }


}
