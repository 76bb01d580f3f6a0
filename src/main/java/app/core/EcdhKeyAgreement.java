package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Plain elliptic curve Diffie-Hellman: the shared secret is the x coordinate of the other
 * party's public point multiplied by our private scalar.
 */
final class EcdhKeyAgreement {
    private EcPrivateKey privateKey;

    /** Sets our private key; it must be an {@link EcPrivateKey}. */
    public final void setKeyPair(KeyHolder key) {
        this.privateKey = (EcPrivateKey) key;
    }

    public final BigInteger computeSharedSecret(KeyHolder key) {
        EcPublicKey publicKey = (EcPublicKey) key;
        if (!privateKey.getParameters().equals(publicKey.getParameters())) {
            throw new IllegalStateException("ECDH public key has wrong domain parameters");
        }
        ECPoint p = publicKey.getPoint().multiply(privateKey.getValue()).normalize();
        if (p.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDH");
        }
        return p.getAffineXCoord().toBigInteger();
    }
}
