package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * The domain of an EC key: curve, base point G, its order n and the cofactor h, taken from a
 * {@link DomainParameters}.
 */
public class EcDomainParams {

    private final ECCurve curve;
    private final ECPoint g;
    private final BigInteger n;
    private final BigInteger h;
    private final byte[] seed;

    public EcDomainParams(DomainParameters domain) {
        this.curve = domain.getCurve();
        // DomainParameters hands out the base point as getGenerator2 and the cofactor as getGenerator.
        this.g = validatePoint(this.curve, domain.getGenerator2());
        this.n = domain.getOrder();
        this.h = domain.getGenerator();
        this.seed = domain.getSeed();
    }

    public final ECCurve getCurve() {
        return this.curve;
    }

    public final ECPoint getG() {
        return this.g;
    }

    public final ECPoint getGenerator() {
        return this.g;
    }

    public final BigInteger getOrder() {
        return this.n;
    }

    public final BigInteger getCofactor() {
        return this.h;
    }

    private BigInteger hInv;

    /**
     * The inverse of the cofactor modulo the order, computed on first use.
     */
    public final synchronized BigInteger getCofactorInverse() {
        if (this.hInv == null) {
            this.hInv = this.h.modInverse(this.n);
        }
        return this.hInv;
    }

    public final byte[] getSeed() {
        return ArrayClear.copyOf(this.seed);
    }

    /**
     * A private scalar must lie in [1, n - 1].
     */
    final BigInteger validateScalar(BigInteger d) {
        if (d == null) {
            throw new NullPointerException("Scalar cannot be null");
        }
        if (d.signum() <= 0 || d.compareTo(this.n) >= 0) {
            throw new IllegalArgumentException("Scalar is not in the interval [1, n - 1]");
        }
        return d;
    }

    /**
     * Brings the point onto the curve's own representation, normalized, and rejects infinity and
     * points that are not on the curve.
     */
    static ECPoint validatePoint(ECCurve c, ECPoint q) {
        if (q == null) {
            throw new NullPointerException("Point cannot be null");
        }
        q = ECAlgorithms.importPoint(c, q).normalize();
        if (q.isInfinity()) {
            throw new IllegalArgumentException("Point at infinity");
        }
        if (!q.isValid()) {
            throw new IllegalArgumentException("Point not on curve");
        }
        return q;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EcDomainParams)) {
            return false;
        }
        EcDomainParams other = (EcDomainParams) obj;
        return this.curve.equals(other.curve) && this.g.equals(other.g) && this.n.equals(other.n);
    }

    @Override
    public int hashCode() {
        int hc = 4;
        hc = hc * 257 ^ this.curve.hashCode();
        hc = hc * 257 ^ this.g.hashCode();
        return hc * 257 ^ this.n.hashCode();
    }
}
