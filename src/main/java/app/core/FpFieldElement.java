package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP256K1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP256K1Field;
import org.bouncycastle.math.raw.Nat256;

/**
 * Element of the secp256k1 prime field (p = 2^256 - 2^32 - 977), held in eight 32-bit limbs with
 * f[0] least significant; the arithmetic is bcprov's SecP256K1Field.
 */
final class FpFieldElement extends FieldElement.FieldElementBase {

    public static final BigInteger Q = SecP256K1Curve.q;

    /**
     * p = 3 (mod 4), so a square root of x is x^((p + 1) / 4).
     */
    private static final BigInteger SQRT_EXPONENT = Q.add(BigInteger.ONE).shiftRight(2);

    protected int[] f;

    public FpFieldElement() {
        this.f = Nat256.create();
    }

    /**
     * Only values in [0, Q) are accepted, so the limbs start reduced.
     */
    public FpFieldElement(BigInteger x) {
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP256K1FieldElement");
        }
        this.f = SecP256K1Field.fromBigInteger(x);
    }

    /**
     * The array itself is kept, not copied; callers must not change it afterwards.
     */
    protected FpFieldElement(int[] f) {
        this.f = f;
    }

    @Override
    public int getFieldSize() {
        return Q.bitLength();
    }

    @Override
    public boolean isZero() {
        return Nat256.isZero(this.f);
    }

    @Override
    public boolean isOne() {
        return Nat256.isOne(this.f);
    }

    @Override
    public boolean testBitZero() {
        return Nat256.getBit(this.f, 0) == 1;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat256.toBigInteger(this.f);
    }

    @Override
    public FieldElement add(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.add(this.f, ((FpFieldElement) b).f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement addOne() {
        int[] z = Nat256.create();
        SecP256K1Field.addOne(this.f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement subtract(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.subtract(this.f, ((FpFieldElement) b).f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.multiply(this.f, ((FpFieldElement) b).f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement divide(FieldElement b) {
        int[] z = Nat256.create();
        SecP256K1Field.inv(((FpFieldElement) b).f, z);
        SecP256K1Field.multiply(z, this.f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement negate() {
        int[] z = Nat256.create();
        SecP256K1Field.negate(this.f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement square() {
        int[] z = Nat256.create();
        SecP256K1Field.square(this.f, z);
        return new FpFieldElement(z);
    }

    @Override
    public FieldElement invert() {
        int[] z = Nat256.create();
        SecP256K1Field.inv(this.f, z);
        return new FpFieldElement(z);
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
        FpFieldElement root = new FpFieldElement(toBigInteger().modPow(SQRT_EXPONENT, Q));
        return Nat256.eq(this.f, ((FpFieldElement) root.square()).f) ? root : null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FpFieldElement)) {
            return false;
        }
        return Nat256.eq(this.f, ((FpFieldElement) other).f);
    }

    @Override
    public int hashCode() {
        return Q.hashCode() ^ ArrayClear.hashInts(this.f, 8);
    }
}
