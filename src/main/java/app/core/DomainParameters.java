package app.core;

import java.math.BigInteger;
import java.util.Objects;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class DomainParameters {

    private final   ECCurve curve;
    private final  ECPoint generator;
    private final BigInteger order;
    private final BigInteger cofactor;
    private final byte[] seed;

    /**
     * Not read anywhere in this class.
     */
    private volatile BigInteger cachedValue = null;

    public final byte[] getSeed() {
        return ArrayClear.copyOf(seed);
    }
    public final BigInteger getGenerator() {
        return cofactor;
    }
    public final ECPoint getGenerator2() {
        return generator;
    }
    public final ECCurve getCurve() {
        return curve;
    }
    public final BigInteger getOrder() {
        return order;
    }
    /**
     * No seed. seed is copied with the other fields.
     */
    public DomainParameters(ECCurve curve, ECPoint generator, BigInteger order, BigInteger cofactor) {
        this(curve, generator, order, cofactor, null);
    }

    /**
     * Value constructor
     *
     * @param curve    the curve defining the domain
     * @param g        base point on the {@code curve}
     * @param n the order of the base point {@code g}
     * @param h       the cofactor of the domain
     * @param seed     the seed used to generate the domain parameters
     */
    public DomainParameters(ECCurve curve, ECPoint g, BigInteger n, BigInteger h, byte[] seed) {
        // Only curve and n are checked. cofactor must also be non-null, since equals and hashCode
        // dereference it.
        if (null== curve) {
            throw new NullPointerException("curve");
        }
        if (null == n) {
            throw new NullPointerException("n");
        }

        this.curve = curve;
        this.generator = ECAlgorithms.importPoint(curve, g).normalize();
        this.order = n;
        this.cofactor = h;
        this.seed = ArrayClear.copyOf(seed);
    }

    /**
     * Accepts only EC public key algorithms; anything else throws IllegalArgumentException. The
     * parameters may be a named curve OID, implicit (taken from KeyUtil's default), or an explicit
     * encoding.
     */
    static DomainParameters parseParameters(AlgorithmSpec ai) {
        if (!ai.getAlgorithm().equals(HashAlgorithmOids.EC_PUBLIC_KEY)) {
            throw new IllegalArgumentException("Unknown algorithm type: " + ai.getAlgorithm());
        }
        EncodedContentWrapper wrapper = EncodedContentWrapper.fromObject(ai.getParameters());
        if (wrapper.isNamedCurve()) {
            ObjectIdentifier oid = (ObjectIdentifier) wrapper.getContent();
            CacheEntry entry = CurveTable.lookup(oid);
            // The named curve is looked up in CurveTable first, then in ValueGrid2.
            if (entry == null) {
                // fall back to the secondary curve table
                entry = ValueGrid2.fromOid(oid);
            }
            return new EcDomainParameters(oid, entry.getCurve(), entry.getG(), entry.getN(), entry.getH(), entry.getSeed());
        } else if (wrapper.isImplicit()) {
            return new ImplicitDomainParameters((DomainParameters) KeyUtil.get(KeyUtil.DEFAULT.value));
        } else {
            CacheEntry entry = CacheEntry.fromContent(wrapper.getContent());
            return new DomainParameters(entry.getCurve(), entry.getG(), entry.getN(), entry.getH(), entry.getSeed());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DomainParameters)) {
            return false;
        }

        DomainParameters other = (DomainParameters) o;
        if (!generator.equals(other.generator)) {
            return false;
        }
        if (!curve.equals(other.curve)) {
            return false;
        }
        if (!cofactor.equals(other.cofactor)) {
            return false;
        }
        if (!order.equals(other.order)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 31 * curve.hashCode() + generator.hashCode();
        result = 31 * result + order.hashCode();
        result = 31 * result + cofactor.hashCode();
        return result;
    }
}
