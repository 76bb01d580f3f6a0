package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The DSA signature scheme (FIPS 186): signs a message hash with the private key x and checks
 * a signature (r, s) with the public key y, both over the domain (p, q, g).
 */
final class DsaEngine implements SignatureVerifier {
    private FontOptions key;
    private SecureRandom random;

    /**
     * For signing, param is a {@link RandomWrapper} around the private key (a {@link PointScalar})
     * or the private key itself; for verifying, the public key (a {@link BigIntegerParameter}).
     */
    public final void init(boolean forSigning, ConfigMarker param) {
        if (forSigning && param instanceof RandomWrapper) {
            RandomWrapper wrapper = (RandomWrapper) param;
            this.key = (PointScalar) wrapper.getDelegate();
            this.random = wrapper.getRandom();
        } else if (forSigning) {
            this.key = (PointScalar) param;
            this.random = new SecureRandom();
        } else {
            this.key = (BigIntegerParameter) param;
            this.random = null;
        }
    }

    /** Returns { r, s } for the hash. */
    public final BigInteger[] generateSignature(byte[] message) {
        BigIntegerTriple params = key.getConfig();
        BigInteger p = params.getSecond();
        BigInteger q = params.getThird();
        BigInteger g = params.getFirst();
        BigInteger x = ((PointScalar) key).getValue();
        BigInteger m = toNumber(q, message);
        while (true) {
            BigInteger k = nextK(q);
            BigInteger r = g.modPow(k, p).mod(q);
            if (r.signum() == 0) {
                continue;
            }
            BigInteger s = k.modInverse(q).multiply(m.add(x.multiply(r))).mod(q);
            if (s.signum() != 0) {
                return new BigInteger[] { r, s };
            }
        }
    }

    /** Same as {@link #verify(byte[], BigInteger, BigInteger)}. */
    public final boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        return verify(message, r, s);
    }

    @Override
    public final boolean verify(byte[] message, BigInteger r, BigInteger s) {
        BigIntegerTriple params = key.getConfig();
        BigInteger p = params.getSecond();
        BigInteger q = params.getThird();
        BigInteger g = params.getFirst();
        if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0) {
            return false;
        }
        BigInteger y = ((BigIntegerParameter) key).getValue();
        BigInteger w = s.modInverse(q);
        BigInteger u1 = toNumber(q, message).multiply(w).mod(q);
        BigInteger u2 = r.multiply(w).mod(q);
        BigInteger v = g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q);
        return v.equals(r);
    }

    /** The leftmost bits of the hash, as many as q has. */
    private static BigInteger toNumber(BigInteger q, byte[] message) {
        int bits = q.bitLength();
        BigInteger m = new BigInteger(1, message);
        if (message.length * 8 > bits) {
            m = m.shiftRight(message.length * 8 - bits);
        }
        return m;
    }

    private BigInteger nextK(BigInteger q) {
        int bits = q.bitLength();
        byte[] bytes = new byte[(bits + 7) / 8];
        while (true) {
            random.nextBytes(bytes);
            int excess = bytes.length * 8 - bits;
            bytes[0] &= (byte) (0xFF >>> excess);
            BigInteger k = new BigInteger(1, bytes);
            if (k.signum() > 0 && k.compareTo(q) < 0) {
                return k;
            }
        }
    }
}
