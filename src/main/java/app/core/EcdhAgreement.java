package app.core;

import app.core.jc0;
import app.core.qc0;
import java.math.BigInteger;

final class EcdhAgreement {
    EcPrivateKey keyPair;

    public final BigInteger computeSharedSecret(ConfigMarker publicKey)
    {
        final var pubKey = (EcPublicKey)publicKey;
        final var params = this.keyPair.getParameters();
        if (!(params.equals(pubKey.getParameters())))
        {
            throw new DomainMismatchException("ECDH public key has wrong domain parameters");
        }

        BigInteger hd = keyPair.getValue();

        // Always perform calculations on the exact curve specified by our private key's parameters
        jc0 pubPoint = qc0.a(params.getCurve(), pubKey.getPoint());
        if (pubPoint.o())
        {
            throw new IllegalStateException("Infinity is not a valid public key for ECDHC");
        }

        BigInteger h = params.getCofactor();
        // Multiply the point by the cofactor and compensate in the scalar
        if (!h.equals(BigIntConstants.ONE))
        {
            BigInteger hInv = params.getCofactorInverse().multiply(hd).mod(params.getOrder());
            pubPoint = qc0.c(pubPoint, h);
            hd = hInv;
        }

        final var P = pubPoint.b(hd).p();
        if (P.o())
        {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDH");
        }

        return P.y().e();
    }

    public final void setKeyPair(ConfigMarker keyPair) {
        this.keyPair = (EcPrivateKey)keyPair;
    }
}
