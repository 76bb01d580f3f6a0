/*
 * Pairs CurveParameters with IndexedValues to act as a ParameterHolder. The value comes from the
 * first part alone, the bit length scales the first part's bit length by the second part's count,
 * and equality and hashing use both parts.
 */
package app.core;

import java.math.BigInteger;

final class PairedValue implements ParameterHolder {
    protected final CurveParameters numerator;
    protected final IndexedValues denominator;

    PairedValue(CurveParameters first, IndexedValues second) {
        this.numerator = first;
        this.denominator = second;
    }

    @Override
    public final BigInteger getValue() {
        return this.numerator.getValue();
    }

    @Override
    public final int getBitLength() {
        // For example, a 256-bit first part and a count of 3 give 768.
        return this.numerator.getBitLength() * this.denominator.getCount();
    }

    @Override
    public final IndexedValues getIndexedValues() {
        return this.denominator;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairedValue)) {
            return false;
        }
        PairedValue that = (PairedValue) obj;
        return this.numerator.equals(that.numerator) && this.denominator.equals(that.denominator);
    }

    @Override
    public final int hashCode() {
        // Rotating the second hash by 16 bits before the XOR keeps two equal part hashes from
        // cancelling to zero.
        return this.numerator.hashCode() ^ Integer.rotateLeft(this.denominator.hashCode(), 16);
    }
}
