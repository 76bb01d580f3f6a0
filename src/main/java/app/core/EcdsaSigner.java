/*
 * Signs and verifies ECDSA signatures over a message digest. init must run first. It sets the key:
 * a private key plus randomness for signing, or a public key for verifying. generateSignature and
 * verify then read the domain order and base point from that key. Both turn the message into an
 * integer with calculateE.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;

/**
 * EC-DSA signature generation and verification.
 */
final class EcdsaSigner implements BigIntConstants, SignatureVerifier {
    private final KeyGenerator kGenerator;
    private SecureRandom random;
    private ParameterHolder2 key;

    public EcdsaSigner()
    {
        this.kGenerator = new RandomBigIntegerSource();
    }

    /**
     * Turns the message bytes into an integer and drops low bits so that it is no longer than the
     * order. Example: a 32-byte message is 256 bits, so with a 160-bit n it is shifted right by
     * 96.
     */
    private static BigInteger calculateE(BigInteger n, byte[] message)
    {
        int messageBitLength = message.length * 8;
        BigInteger trunc = new BigInteger(1, message);

        if (n.bitLength() < messageBitLength)
        {
            trunc = trunc.shiftRight(messageBitLength - n.bitLength());
        }

        return trunc;
    }

    @Override
    public final boolean verify(byte[] message, BigInteger r, BigInteger s) {
        EcDomainParams params = key.getParameters();
        BigInteger n = params.getOrder();
        BigInteger e = calculateE(n, message);

        // r and s must lie in [1, n-1]; anything else is rejected before the inverse is taken.
        if (r.compareTo(ONE) < 0 || r.compareTo(n) >= 0)
        {
            return false;
        }
        if (s.compareTo(ONE) < 0 || s.compareTo(n) >= 0)
        {
            return false;
        }

            BigInteger sInv = s.modInverse(n);

        BigInteger u1 = e.multiply(sInv).mod(n);
        BigInteger u2 = r.multiply(sInv).mod(n);

        ECPoint g = params.getGenerator();
        ECPoint q = ((EcPublicKey) key).getPoint();

        // Computes u1*G + u2*Q in one pass. The signature holds when the x coordinate of this
        // point, reduced mod n, equals r.
        ECPoint point = ECAlgorithms.sumOfTwoMultiplies(g, u1, q, u2).normalize();

        if (point.isInfinity())
        {
            return false;
        }

        BigInteger v = point.getAffineXCoord().toBigInteger().mod(n);

        return v.equals(r);
    }

    public final BigInteger[] generateSignature(byte[] message)
    {
        EcDomainParams params = key.getParameters();
        BigInteger n = params.getOrder();

        BigInteger e = calculateE(n, message);
        BigInteger d = ((EcPrivateKey)key).getValue();

        this.kGenerator.init(n, random);

        ECMultiplier basePointMultiplier = new FixedPointCombMultiplier();

        // Draws a fresh k until both r and s are nonzero, since a zero value gives an invalid
        // signature.
        for (;;)
        {
            BigInteger k = this.kGenerator.getValue();

            ECPoint p = basePointMultiplier.multiply(params.getGenerator(), k).normalize();

            BigInteger r = p.getAffineXCoord().toBigInteger().mod(n);

            if (r.equals(ZERO))
            {
                continue;
            }

            // s = k^-1 (e + d*r) mod n, the signing equation that verify inverts.
            BigInteger s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);

            if (s.equals(ZERO))
            {
                continue;
            }

            return new BigInteger[]{ r, s };
        }
    }

    public final void init(boolean forSigning, ConfigMarker param)
    {
        if (forSigning)
        {
            if (param instanceof RandomWrapper)
            {
                RandomWrapper rParam = (RandomWrapper)param;
                this.random = rParam.getRandom();
                this.key = (EcPrivateKey)rParam.getDelegate();
            }
            else
            {
                // kGenerator is always a RandomBigIntegerSource, so signing without a
                // RandomWrapper always throws here.
                if (this.kGenerator instanceof RandomBigIntegerSource)
                {
                    throw new IllegalArgumentException("No random provided where one required.");
                }
                this.key = (EcPrivateKey)param;
            }
        }
        else
        {
            this.key = (EcPublicKey)param;
        }

    }
}
