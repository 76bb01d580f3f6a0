/*
 * Computes an ECMQV shared value: init stores our static and ephemeral key material, and
 * calculateAgreement combines it with the peer's static and ephemeral public keys, returning the
 * affine x coordinate of the resulting point. init must run first, and both static keys must share
 * domain parameters.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

final class EcMqvAgreement {
    KeyAgreementPair3 privateKey;

    public final BigInteger calculateAgreement(ConfigMarker unilateralKey) {
        StaticEphemeralKeys staticKey = (StaticEphemeralKeys)unilateralKey;
        EcPrivateKey priv = this.privateKey.getStaticKey();
        EcDomainParams params = priv.getParameters();
        if (!params.equals(staticKey.getStaticKey().getParameters())) {
            throw new DomainMismatchException("ECMQV public key components have wrong domain parameters");
        } else {
            // Normalizing first gives affine coordinates for the infinity check and for
            // getAffineXCoord.
            ECPoint agreement = computeMqvValue(params, priv, this.privateKey.getEphemeralKey(), this.privateKey.getAgreement(), staticKey.getStaticKey(), staticKey.getEphemeralKey()).normalize();
            if (agreement.isInfinity()) {
                throw new IllegalStateException("Infinity is not a valid agreement value for MQV");
            } else {
                return agreement.getAffineXCoord().toBigInteger();
            }
        }
    }

    public final void init(ConfigMarker parameter) {
        this.privateKey = (KeyAgreementPair3)parameter;
    }

    private static ECPoint computeMqvValue(EcDomainParams domainParams, EcPrivateKey d1, EcPrivateKey d2, EcPublicKey epk1, EcPublicKey spk2, EcPublicKey epk2) {
        BigInteger n = domainParams.getOrder();
        // e is half the order's bit length rounded up, e.g. a 256-bit order gives 257 / 2 = 128.
        int e = (n.bitLength() + 1) / 2;
        BigInteger pow2e = BigIntConstants.ONE.shiftLeft(e);
        ECCurve curve = domainParams.getCurve();
        ECPoint epk1Pt = ECAlgorithms.cleanPoint(curve, epk1.getPoint());
        ECPoint spk2Pt = ECAlgorithms.cleanPoint(curve, spk2.getPoint());
        ECPoint epk2Pt = ECAlgorithms.cleanPoint(curve, epk2.getPoint());
        // Keeps the low e bits of the x coordinate and sets bit e, so the result lies in [2^e,
        // 2^(e+1)).
        BigInteger x1 = epk1Pt.getAffineXCoord().toBigInteger().mod(pow2e).setBit(e);
        // Combines our static and ephemeral private values; after the cofactor is folded into x4,
        // the returned point is x5 * spk2 + x4 * epk2.
        BigInteger x2 = d1.getValue().multiply(x1).add(d2.getValue()).mod(n);
        BigInteger x3 = epk2Pt.getAffineXCoord().toBigInteger().mod(pow2e).setBit(e);
        BigInteger x4 = domainParams.getCofactor().multiply(x2).mod(n);
        BigInteger x5 = x3.multiply(x4).mod(n);
        return ECAlgorithms.sumOfTwoMultiplies(spk2Pt, x5, epk2Pt, x4);
    }
}
