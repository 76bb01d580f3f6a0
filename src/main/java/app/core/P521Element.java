package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP521R1Curve;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat;

/**
 * Element of the P-521 prime field (p = 2^521 - 1), held in seventeen 32-bit limbs with limbs[0]
 * least significant and only the low 9 bits of limbs[16] in use; the arithmetic is
 * P521FieldElement's.
 */
final class P521Element extends FieldElement.FieldElementBase {

    public static final BigInteger Q = SecP521R1Curve.q;

    protected int[] limbs;

    public P521Element() {
        this.limbs = Nat.create(17);
    }

    /**
     * Only values in [0, Q) are accepted, so the limbs start reduced.
     */
    public P521Element(BigInteger x) {
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP521R1FieldElement");
        }
        this.limbs = P521FieldElement.fromBigInteger(x);
    }

    /**
     * The array itself is kept, not copied; callers must not change it afterwards.
     */
    protected P521Element(int[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public int getFieldSize() {
        return Q.bitLength();
    }

    @Override
    public boolean isZero() {
        return Nat.isZero(17, this.limbs);
    }

    @Override
    public boolean isOne() {
        return Nat.isOne(17, this.limbs);
    }

    @Override
    public boolean testBitZero() {
        return Nat.getBit(this.limbs, 0) == 1;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat.toBigInteger(17, this.limbs);
    }

    @Override
    public FieldElement add(FieldElement b) {
        int[] z = Nat.create(17);
        P521FieldElement.multiplyAndAdd(this.limbs, ((P521Element) b).limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement addOne() {
        int[] z = Nat.create(17);
        P521FieldElement.add(this.limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement subtract(FieldElement b) {
        int[] z = Nat.create(17);
        P521FieldElement.subtract(this.limbs, ((P521Element) b).limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        int[] z = Nat.create(17);
        P521FieldElement.multiply(this.limbs, ((P521Element) b).limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement divide(FieldElement b) {
        int[] z = Nat.create(17);
        Mod.checkedModOddInverse(P521FieldElement.MODULUS, ((P521Element) b).limbs, z);
        P521FieldElement.multiply(z, this.limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement negate() {
        int[] z = Nat.create(17);
        P521FieldElement.negate(this.limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement square() {
        int[] z = Nat.create(17);
        P521FieldElement.square(this.limbs, z);
        return new P521Element(z);
    }

    @Override
    public FieldElement invert() {
        int[] z = Nat.create(17);
        Mod.checkedModOddInverse(P521FieldElement.MODULUS, this.limbs, z);
        return new P521Element(z);
    }

    /**
     * p + 1 = 2^521, so a square root of x is x^(2^519), kept only if it squares back to x;
     * null means x is not a square.
     */
    @Override
    public FieldElement sqrt() {
        int[] x1 = this.limbs;
        if (Nat.isZero(17, x1) || Nat.isOne(17, x1)) {
            return this;
        }
        int[] t1 = Nat.create(17);
        int[] t2 = Nat.create(17);
        P521FieldElement.squareTimes(x1, 519, t1);
        P521FieldElement.square(t1, t2);
        return Nat.eq(17, x1, t2) ? new P521Element(t1) : null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof P521Element)) {
            return false;
        }
        return Nat.eq(17, this.limbs, ((P521Element) other).limbs);
    }

    @Override
    public int hashCode() {
        return Q.hashCode() ^ ArrayClear.hashInts(this.limbs, 17);
    }
}
