/*
 * Implements point arithmetic in projective form, working directly on 7-limb arrays through
 * ModularFieldOps and Nat224. The add and twice methods carry the limb arithmetic, threeTimes and
 * twicePlus are built from them, and negate only flips y. Each method settles the infinity and
 * zero-y cases first and builds new results as fresh ProjectivePoint objects with a single z
 * value.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat224;

/**
 * Coordinates are 7 32-bit limbs, or 224 bits, cast to Secp224k1FieldElement, with a single z coordinate
 * in zs[0]. Both operands must use this field.
 */
final class ProjectivePoint extends ECPoint.ECPointBase {
    ProjectivePoint(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    ProjectivePoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    @Override
    public final ECPoint threeTimes() {
        // Infinity and a zero-y point are returned unchanged; otherwise 3P is formed as 2P + P.
        if (!this.isInfinity() && !this.y.isZero()) {
            return this.twice().add(this);
        }
        return this;
    }

    @Override
    public final ECPoint twicePlus(ECPoint other) {
        // Shortcuts: P with itself gives 3P, and an infinite operand reduces to the other side or
        // to a doubling. A zero y makes 2P infinity, so only the other point remains.
        if (this == other) {
            return this.threeTimes();
        }
        if (this.isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this.twice();
        }
        if (this.y.isZero()) {
            return other;
        }
        return this.twice().add(other);
    }

    @Override
    public final ECPoint add(ECPoint other) {
        if (this.isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }
        // Identity is checked by reference only; equal coordinates held in different objects are
        // caught later by the zero test on h.
        if (this == other) {
            return this.twice();
        }
        ECCurve curve = this.getCurve();
        Secp224k1FieldElement x1 = (Secp224k1FieldElement) this.x;
        Secp224k1FieldElement y1 = (Secp224k1FieldElement) this.y;
        Secp224k1FieldElement x2 = (Secp224k1FieldElement) other.getXCoord();
        Secp224k1FieldElement y2 = (Secp224k1FieldElement) other.getYCoord();
        Secp224k1FieldElement z1 = (Secp224k1FieldElement) this.zs[0];
        Secp224k1FieldElement z2 = (Secp224k1FieldElement) other.getZCoord(0);
        // tt1 is twice the usual width so it can also hold an unreduced product, as at the
        // Nat224.mul call.
        int[] tt1 = new int[14];
        int[] t1 = new int[7];
        int[] t2 = new int[7];
        int[] t3 = new int[7];
        boolean z1IsOne = z1.isOne();
        int[] u2;
        int[] s2;
        // A z of one lets the other point's coordinates be used as they are, saving four field
        // operations. Otherwise t2 becomes z1 squared and t1 its product with x2, and t2 is then
        // multiplied by z1 and by y2 in place.
        if (z1IsOne) {
            u2 = x2.limbs;
            s2 = y2.limbs;
        } else {
            ModularFieldOps.square(z1.limbs, t2);
            ModularFieldOps.mulThenReduce(t2, x2.limbs, t1);
            ModularFieldOps.mulThenReduce(t2, z1.limbs, t2);
            ModularFieldOps.mulThenReduce(t2, y2.limbs, t2);
            u2 = t1;
            s2 = t2;
        }
        boolean z2IsOne = z2.isOne();
        int[] u1;
        int[] s1;
        // Same scaling with the roles swapped, using z2 and this point's coordinates, kept in tt1
        // and t3 so they do not overwrite u2 and s2.
        if (z2IsOne) {
            u1 = x1.limbs;
            s1 = y1.limbs;
        } else {
            ModularFieldOps.square(z2.limbs, t3);
            ModularFieldOps.mulThenReduce(t3, x1.limbs, tt1);
            ModularFieldOps.mulThenReduce(t3, z2.limbs, t3);
            ModularFieldOps.mulThenReduce(t3, y1.limbs, t3);
            u1 = tt1;
            s1 = t3;
        }
        int[] h = new int[7];
        ModularFieldOps.multiplyWide(u1, u2, h);
        ModularFieldOps.multiplyWide(s1, s2, t1);
        // A zero h means both inputs share an x in the common scale. If t1 is zero as well it is
        // the same point, which is doubled; otherwise the points are treated as opposites and
        // infinity is returned.
        if (Nat224.isZero(h)) {
            if (Nat224.isZero(t1)) {
                return this.twice();
            }
            return curve.getInfinity();
        }
        ModularFieldOps.square(h, t2);
        int[] g = new int[7];
        ModularFieldOps.mulThenReduce(t2, h, g);
        ModularFieldOps.mulThenReduce(t2, u1, t2);
        ModularFieldOps.inverse(g, g);
        Nat224.mul(s1, g, tt1);
        ModularFieldOps.mulByIntReduce(Nat224.addBothTo(t2, t2, g), g);
        Secp224k1FieldElement x3 = new Secp224k1FieldElement(t3);
        ModularFieldOps.square(t1, x3.limbs);
        ModularFieldOps.multiplyWide(x3.limbs, g, x3.limbs);
        Secp224k1FieldElement y3 = new Secp224k1FieldElement(g);
        ModularFieldOps.multiplyWide(t2, x3.limbs, y3.limbs);
        ModularFieldOps.subtract(y3.limbs, t1, tt1);
        ModularFieldOps.multiplyReduce(tt1, y3.limbs);
        Secp224k1FieldElement z3 = new Secp224k1FieldElement(h);
        // z3 starts from h and is multiplied by each input z that is not one, matching the scaling
        // skipped above.
        if (!z1IsOne) {
            ModularFieldOps.mulThenReduce(z3.limbs, z1.limbs, z3.limbs);
        }
        if (!z2IsOne) {
            ModularFieldOps.mulThenReduce(z3.limbs, z2.limbs, z3.limbs);
        }
        FieldElement[] zs = {z3};
        return new ProjectivePoint(curve, x3, y3, zs);
    }

    @Override
    public final ECPoint twice() {
        if (this.isInfinity()) {
            return this;
        }
        ECCurve curve = this.getCurve();
        Secp224k1FieldElement y1 = (Secp224k1FieldElement) this.y;
        // Doubling a point with zero y gives infinity.
        if (y1.isZero()) {
            return curve.getInfinity();
        }
        Secp224k1FieldElement x1 = (Secp224k1FieldElement) this.x;
        Secp224k1FieldElement z1 = (Secp224k1FieldElement) this.zs[0];
        int[] y1Squared = new int[7];
        ModularFieldOps.square(y1.limbs, y1Squared);
        int[] t = new int[7];
        ModularFieldOps.square(y1Squared, t);
        int[] m = new int[7];
        ModularFieldOps.square(x1.limbs, m);
        ModularFieldOps.mulByIntReduce(Nat224.addBothTo(m, m, m), m);
        ModularFieldOps.mulThenReduce(y1Squared, x1.limbs, y1Squared);
        ModularFieldOps.mulByIntReduce(Nat.shiftUpBits(7, y1Squared, 2, 0), y1Squared);
        int[] t1 = new int[7];
        ModularFieldOps.mulByIntReduce(Nat.shiftUpBits(7, t, 3, 0, t1), t1);
        Secp224k1FieldElement x3 = new Secp224k1FieldElement(t);
        ModularFieldOps.square(m, x3.limbs);
        ModularFieldOps.multiplyWide(x3.limbs, y1Squared, x3.limbs);
        ModularFieldOps.multiplyWide(x3.limbs, y1Squared, x3.limbs);
        Secp224k1FieldElement y3 = new Secp224k1FieldElement(y1Squared);
        ModularFieldOps.multiplyWide(y1Squared, x3.limbs, y3.limbs);
        ModularFieldOps.mulThenReduce(y3.limbs, m, y3.limbs);
        ModularFieldOps.multiplyWide(y3.limbs, t1, y3.limbs);
        Secp224k1FieldElement z3 = new Secp224k1FieldElement(m);
        ModularFieldOps.addReduce(y1.limbs, z3.limbs);
        // A z of one leaves z3 as computed, skipping one multiplication.
        if (!z1.isOne()) {
            ModularFieldOps.mulThenReduce(z3.limbs, z1.limbs, z3.limbs);
        }
        return new ProjectivePoint(curve, x3, y3, new FieldElement[]{z3});
    }

    @Override
    public final ECPoint negate() {
        if (this.isInfinity()) {
            return this;
        }
        // Passes the same x and z values on and negates only y.
        return new ProjectivePoint(this.curve, this.x, this.y.negate(), this.zs);
    }
}
