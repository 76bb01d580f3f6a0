/*
 * Builds an EC public key from certificate key info: the domain parameters come from the algorithm
 * identifier, the encoded point is decoded on that curve, and a point off the curve is rejected.
 * The point is kept normalized, and equality and hashing look only at domain and point.
 */
package app.core;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.math.ec.ECPoint;

/**
 * An EC public key read from a certificate: the point and its domain parameters.
 */
final class Matcher2 implements GlyphSource {
    private final KeyParameters algorithm;
    private final DomainParameters domain;
    private final ECPoint point;

    Matcher2(KeyParameters algorithm, SubjectPublicKeyInfo info) {
        this.algorithm = algorithm;
        this.domain = DomainParameters.parseParameters(info.getAlgorithm());
        ECPoint q = domain.getCurve().decodePoint(info.getPublicKeyData().getBytes());
        if (!q.isValid()) {
            throw new IllegalArgumentException("EC public key point is not on the curve");
        }
        this.point = q.normalize();
    }

    @Override
    public final KeyParameters getContext() {
        return algorithm;
    }

    public final DomainParameters getDomain() {
        return domain;
    }

    public final ECPoint getPoint() {
        return point;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Matcher2)) {
            return false;
        }
        Matcher2 other = (Matcher2) o;
        // The algorithm parameters are left out, so keys with the same domain and point are equal
        // even when their KeyParameters differ; hashCode uses the same two fields to stay
        // consistent.
        return domain.equals(other.domain) && point.equals(other.point);
    }

    @Override
    public int hashCode() {
        return domain.hashCode() * 31 + point.hashCode();
    }
}
