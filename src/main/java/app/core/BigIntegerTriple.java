/*
 * Holds three BigInteger values as a PublicKey with value-based equality. Each getter returns one
 * value as stored; equals and hashCode both use all three.
 */
package app.core;

import java.math.BigInteger;

public final class BigIntegerTriple implements PublicKey {
    private BigInteger first;
    private BigInteger second;
    private BigInteger third;

    /**
     * Arguments arrive as second, third, first, not in field order, so callers must pass them in
     * that order.
     */
    public BigIntegerTriple(BigInteger second, BigInteger third, BigInteger first) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public BigInteger getFirst() {
        return this.first;
    }

    public BigInteger getSecond() {
        return this.second;
    }

    public BigInteger getThird() {
        return this.third;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BigIntegerTriple)) {
            return false;
        }
        BigIntegerTriple o = (BigIntegerTriple) obj;
        // Expects all three fields non-null; a null or non-triple obj returns false.
        return o.second.equals(this.second) && o.third.equals(this.third) && o.first.equals(this.first);
    }

    @Override
    public int hashCode() {
        // XOR does not depend on order, so the same three values in different slots give the same
        // hash.
        return ((this.second.hashCode() ^ this.third.hashCode()) ^ this.first.hashCode());
    }
}
