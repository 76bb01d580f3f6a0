/*
 * Computes an elliptic-curve Diffie–Hellman shared secret as the affine x coordinate of the
 * private scalar times the peer's public point. setKeyPair must be called first. Both keys must
 * carry equal domain parameters. An infinite input point or result is rejected with an exception.
 */
package app.core;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.ECAlgorithms;
import java.math.BigInteger;

final class EcdhAgreement {
    EcPrivateKey keyPair;

    public final BigInteger computeSharedSecret(ConfigMarker publicKey)
    {
        // A public key of another type fails with ClassCastException here.
        final var pubKey = (EcPublicKey)publicKey;
        final var params = this.keyPair.getParameters();
        if (!(params.equals(pubKey.getParameters())))
        {
            throw new DomainMismatchException("ECDH public key has wrong domain parameters");
        }

        BigInteger hd = keyPair.getValue();

        // Always perform calculations on the exact curve specified by our private key's parameters
        ECPoint pubPoint = ECAlgorithms.cleanPoint(params.getCurve(), pubKey.getPoint());
        if (pubPoint.isInfinity())
        {
            throw new IllegalStateException("Infinity is not a valid public key for ECDHC");
        }

        BigInteger h = params.getCofactor();
        // Multiply the point by the cofactor and compensate in the scalar
        if (!h.equals(BigIntConstants.ONE))
        {
            BigInteger hInv = params.getCofactorInverse().multiply(hd).mod(params.getOrder());
            pubPoint = ECAlgorithms.referenceMultiply(pubPoint, h);
            hd = hInv;
        }

        final var P = pubPoint.multiply(hd).normalize();
        if (P.isInfinity())
        {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDH");
        }

        return P.getAffineXCoord().toBigInteger();
    }

    /**
     * The argument must be an EcPrivateKey, or the cast throws.
     */
    public final void setKeyPair(ConfigMarker keyPair) {
        this.keyPair = (EcPrivateKey)keyPair;
    }
}
