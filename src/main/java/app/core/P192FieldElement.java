package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat192;

/**
 * Element of the P-192 prime field (p = 2^192 - 2^64 - 1), held in six 32-bit words with
 * words[0] least significant; the arithmetic is FieldArithmetic2's (whose add does the modular
 * subtraction, subtract the addition, multiplyWide the multiplication and twice the increment).
 */
final class P192FieldElement extends FieldElement.FieldElementBase {

    public static final BigInteger Q = Nat192.toBigInteger(FieldArithmetic2.prime);

    /**
     * p = 3 (mod 4), so a square root of x is x^((p + 1) / 4).
     */
    private static final BigInteger SQRT_EXPONENT = Q.add(BigInteger.ONE).shiftRight(2);

    protected int[] words;

    public P192FieldElement() {
        this.words = Nat192.create();
    }

    /**
     * Only values in [0, Q) are accepted, so the words start reduced.
     */
    public P192FieldElement(BigInteger x) {
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP192R1FieldElement");
        }
        this.words = FieldArithmetic2.fromBigInteger(x);
    }

    /**
     * The array itself is kept, not copied; callers must not change it afterwards.
     */
    protected P192FieldElement(int[] words) {
        this.words = words;
    }

    @Override
    public int getFieldSize() {
        return Q.bitLength();
    }

    @Override
    public boolean isZero() {
        return Nat192.isZero(this.words);
    }

    @Override
    public boolean isOne() {
        return Nat192.isOne(this.words);
    }

    @Override
    public boolean testBitZero() {
        return Nat192.getBit(this.words, 0) == 1;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat192.toBigInteger(this.words);
    }

    @Override
    public FieldElement add(FieldElement b) {
        int[] z = Nat192.create();
        FieldArithmetic2.subtract(this.words, ((P192FieldElement) b).words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement addOne() {
        int[] z = Nat192.create();
        FieldArithmetic2.twice(this.words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement subtract(FieldElement b) {
        int[] z = Nat192.create();
        FieldArithmetic2.add(this.words, ((P192FieldElement) b).words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        int[] z = Nat192.create();
        FieldArithmetic2.multiplyWide(this.words, ((P192FieldElement) b).words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement divide(FieldElement b) {
        int[] z = Nat192.create();
        Mod.checkedModOddInverse(FieldArithmetic2.prime, ((P192FieldElement) b).words, z);
        FieldArithmetic2.multiplyWide(z, this.words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement negate() {
        int[] z = Nat192.create();
        FieldArithmetic2.negate(this.words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement square() {
        int[] z = Nat192.create();
        FieldArithmetic2.square(this.words, z);
        return new P192FieldElement(z);
    }

    @Override
    public FieldElement invert() {
        int[] z = Nat192.create();
        Mod.checkedModOddInverse(FieldArithmetic2.prime, this.words, z);
        return new P192FieldElement(z);
    }

    /**
     * The square root, or null when the element is not a square: the candidate
     * x^((p + 1) / 4) is returned only if it squares back to x.
     */
    @Override
    public FieldElement sqrt() {
        if (isZero() || isOne()) {
            return this;
        }
        P192FieldElement root = new P192FieldElement(toBigInteger().modPow(SQRT_EXPONENT, Q));
        return Nat192.eq(this.words, ((P192FieldElement) root.square()).words) ? root : null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof P192FieldElement)) {
            return false;
        }
        return Nat192.eq(this.words, ((P192FieldElement) other).words);
    }

    @Override
    public int hashCode() {
        return Q.hashCode() ^ ArrayClear.hashInts(this.words, 6);
    }
}
