package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve cofactor Diffie-Hellman: like plain ECDH, but the private scalar is first
 * multiplied by the curve's cofactor, so points of small order cannot leak bits of the key.
 */
final class EcCdhKeyAgreement {
    private EcPrivateKey privateKey;

    /** Sets our private key; it must be an {@link EcPrivateKey}. */
    public final void setKeyPair(KeyHolder key) {
        this.privateKey = (EcPrivateKey) key;
    }

    public final BigInteger computeSharedSecret(KeyHolder key) {
        EcPublicKey publicKey = (EcPublicKey) key;
        EcDomainParams params = privateKey.getParameters();
        if (!params.equals(publicKey.getParameters())) {
            throw new IllegalStateException("ECDHC public key has wrong domain parameters");
        }
        BigInteger hd = params.getCofactor().multiply(privateKey.getValue()).mod(params.getOrder());
        ECPoint p = publicKey.getPoint().multiply(hd).normalize();
        if (p.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDHC");
        }
        return p.getAffineXCoord().toBigInteger();
    }
}
