/*
 * Holds the parameters of an elliptic-curve domain: curve, base point, order, an optional cofactor
 * and an optional seed. The constructors check the curve and order, then re-import the base point
 * into the curve and normalize it. parseParameters turns an X.509 AlgorithmIdentifier for
 * id_ecPublicKey into a named, implicit or explicit domain. equals and hashCode both use curve,
 * base point, order and cofactor, and the seed takes no part in either.
 */
package app.core;

import java.math.BigInteger;
import java.util.Objects;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class DomainParameters {

    private final   ECCurve curve;
    private final  ECPoint generator;
    private final BigInteger order;
    private final BigInteger cofactor;
    private final byte[] seed;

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
     * Convenience form for domains without a seed; the seed is passed on as null.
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
        // Only curve and n are checked. cofactor may be null, since it is optional in explicit
        // parameters.
        if (null== curve) {
            throw new NullPointerException("curve");
        }
        if (null == n) {
            throw new NullPointerException("n");
        }

        this.curve = curve;
        // importPoint maps g onto this curve instance, and normalize puts it in affine form, so
        // base points from another curve object or in projective coordinates still compare equal
        // in equals.
        this.generator = ECAlgorithms.importPoint(curve, g).normalize();
        this.order = n;
        // The cofactor is stored as given and may be null; equals and hashCode handle that case
        // through Objects.
        this.cofactor = h;
        this.seed = ArrayClear.copyOf(seed);
    }

    /**
     * Only id_ecPublicKey is accepted, and any other algorithm throws IllegalArgumentException.
     * The X9.62 parameters choose the branch: named curve, implicitlyCA, or explicit curve data.
     */
    static DomainParameters parseParameters(AlgorithmIdentifier ai) {
        if (!ai.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            throw new IllegalArgumentException("Unknown algorithm type: " + ai.getAlgorithm());
        }
        X962Parameters wrapper = X962Parameters.getInstance(ai.getParameters());
        if (wrapper.isNamedCurve()) {
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) wrapper.getParameters();
            // The named curve is looked up in the table of all curves bcprov knows.
            X9ECParameters entry = ECNamedCurveTable.getByOID(oid);
            if (entry == null) {
                throw new IllegalArgumentException("Unknown named curve: " + oid);
            }
            // Named curves come back as EcDomainParameters carrying the curve OID as an
            // ObjectIdentifier, so the name is kept alongside the looked-up values.
            return new EcDomainParameters(new ObjectIdentifier(oid.getId()), entry.getCurve(), entry.getG(), entry.getN(), entry.getH(), entry.getSeed());
        } else if (wrapper.isImplicitlyCA()) {
            // implicitlyCA carries no curve data, so the domain comes from KeyUtil's default entry
            // and is wrapped as ImplicitDomainParameters.
            return new ImplicitDomainParameters((DomainParameters) KeyUtil.get(KeyUtil.DEFAULT.value));
        } else {
            X9ECParameters entry = X9ECParameters.getInstance(wrapper.getParameters());
            return new DomainParameters(entry.getCurve(), entry.getG(), entry.getN(), entry.getH(), entry.getSeed());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Because instanceof is used, the named and implicit subtypes compare equal to a plain
        // instance that has the same values.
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
        if (!Objects.equals(cofactor, other.cofactor)) {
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
        result = 31 * result + Objects.hashCode(cofactor);
        return result;
    }
}
