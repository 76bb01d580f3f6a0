package app.core;

import java.math.BigInteger;

/**
 * An element of the finite field a curve is defined over. Elements are immutable: every operation
 * returns a new element of the same field. Subclasses hold the value in fixed-width words and do
 * the arithmetic modulo their field's prime (FieldElementBase) or reduction polynomial
 * (BinaryElement).
 */
public abstract class FieldElement {

    public abstract BigInteger toBigInteger();

    public abstract int getFieldSize();

    public abstract FieldElement add(FieldElement b);

    public abstract FieldElement addOne();

    public abstract FieldElement subtract(FieldElement b);

    public abstract FieldElement multiply(FieldElement b);

    public abstract FieldElement divide(FieldElement b);

    public abstract FieldElement negate();

    public abstract FieldElement square();

    public abstract FieldElement invert();

    /**
     * The square root, or null when the element has none.
     */
    public abstract FieldElement sqrt();

    public int bitLength() {
        return toBigInteger().bitLength();
    }

    public boolean isOne() {
        return bitLength() == 1;
    }

    public boolean isZero() {
        return toBigInteger().signum() == 0;
    }

    /**
     * this * b - x * y
     */
    public FieldElement multiplyMinusProduct(FieldElement b, FieldElement x, FieldElement y) {
        return multiply(b).subtract(x.multiply(y));
    }

    /**
     * this * b + x * y
     */
    public FieldElement multiplyPlusProduct(FieldElement b, FieldElement x, FieldElement y) {
        return multiply(b).add(x.multiply(y));
    }

    /**
     * this^2 - x * y
     */
    public FieldElement squareMinusProduct(FieldElement x, FieldElement y) {
        return square().subtract(x.multiply(y));
    }

    /**
     * this^2 + x * y
     */
    public FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
        return square().add(x.multiply(y));
    }

    /**
     * Squares the element pow times, i.e. raises it to 2^pow.
     */
    public FieldElement squarePow(int pow) {
        FieldElement r = this;
        for (int i = 0; i < pow; ++i) {
            r = r.square();
        }
        return r;
    }

    /**
     * Whether the lowest bit of the (reduced) value is set; used as the y "sign" in point
     * compression.
     */
    public boolean testBitZero() {
        return toBigInteger().testBit(0);
    }

    /**
     * 2 * this
     */
    public FieldElement twice() {
        return add(this);
    }

    /**
     * 3 * this
     */
    public FieldElement threeTimes() {
        return twice().add(this);
    }

    /**
     * The value as a big-endian byte array of the field's byte length.
     */
    public byte[] getEncoded() {
        return BigIntegers.toFixedLengthBytes((getFieldSize() + 7) / 8, toBigInteger());
    }

    @Override
    public String toString() {
        return toBigInteger().toString(16);
    }

    /**
     * Base of the elements of a prime field GF(p).
     */
    public abstract static class FieldElementBase extends FieldElement {

        /**
         * this / b as this * b^-1.
         */
        @Override
        public FieldElement divide(FieldElement b) {
            return multiply(b.invert());
        }
    }

    /**
     * Base of the elements of a binary field GF(2^m), in polynomial basis. Addition and
     * subtraction are the same operation (xor), and every element is its own negative.
     */
    public abstract static class BinaryElement extends FieldElement {

        @Override
        public FieldElement subtract(FieldElement b) {
            return add(b);
        }

        @Override
        public FieldElement negate() {
            return this;
        }

        @Override
        public FieldElement divide(FieldElement b) {
            return multiply(b.invert());
        }

        /**
         * The absolute trace Tr(x) = x + x^2 + x^4 + ... + x^(2^(m-1)), 0 or 1.
         */
        public int trace() {
            int m = getFieldSize();
            FieldElement fe = this;
            FieldElement tr = fe;
            for (int i = 1; i < m; ++i) {
                fe = fe.square();
                tr = tr.add(fe);
            }
            if (tr.isZero()) {
                return 0;
            }
            if (tr.isOne()) {
                return 1;
            }
            throw new IllegalStateException("Internal error in trace calculation");
        }

        /**
         * The half-trace, for odd m: H(x) = x + x^4 + x^16 + ... + x^(4^((m-1)/2)); solves
         * z^2 + z = x when Tr(x) = 0.
         */
        public FieldElement halfTrace() {
            int m = getFieldSize();
            if ((m & 1) == 0) {
                throw new IllegalStateException("Half-trace only defined for odd m");
            }
            int n = (m + 1) >>> 1;
            FieldElement fe = this;
            FieldElement ht = fe;
            for (int i = 1; i < n; ++i) {
                fe = fe.squarePow(2);
                ht = ht.add(fe);
            }
            return ht;
        }
    }
}
