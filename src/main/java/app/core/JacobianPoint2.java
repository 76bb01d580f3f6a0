/*
 * Represents a curve point whose x, y and single z value are P160R2FieldElement instances backed
 * by five 32-bit words. add and twice work directly on those word arrays through P256Field and
 * Nat160 routines and reuse scratch arrays as the storage of the result coordinates. threeTimes
 * and twicePlus are built on top of them. Infinity and zero-y cases are settled before any
 * casting, so only finite points reach the word arithmetic.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat160;

final class JacobianPoint2 extends ECPoint.ECPointBase {
    JacobianPoint2(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    JacobianPoint2(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    @Override public final ECPoint threeTimes() {
        // An infinite point or a zero y returns this unchanged; otherwise 3P is formed as twice()
        // plus this.
        return (!isInfinity() && !y.isZero()) ? twice().add(this) : this;
    }

    @Override public final ECPoint twicePlus(ECPoint other) {
        // The same object means 2P+P, so threeTimes is used; a zero y would make twice() infinity,
        // so the sum is just other.
        return this == other
                ? threeTimes()
                : isInfinity()
                ? other
                : other.isInfinity()
                        ? twice()
                        : y.isZero()
                                ? other
                                : twice().add(other);
    }

    @Override public final ECPoint add(ECPoint other) {
        // The infinity checks come first, so only finite points reach the casts and the word
        // arithmetic.
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }
        if (this == other) {
            return twice();
        }
        ECCurve curve = getCurve();
        P160R2FieldElement x1 = (P160R2FieldElement)x;
        P160R2FieldElement y1 = (P160R2FieldElement)y;
        P160R2FieldElement x2 = (P160R2FieldElement)other.getRawXCoord();
        P160R2FieldElement y2 = (P160R2FieldElement)other.getRawYCoord();
        P160R2FieldElement z1 = (P160R2FieldElement)zs[0];
        P160R2FieldElement z2 = (P160R2FieldElement)other.getZCoord(0);
        // wide holds ten words for double-length products; t2, t3 and t4 are five-word scratch
        // arrays that later become result storage.
        int[] wide = new int[10];
        int[] t2 = new int[5];
        int[] t3 = new int[5];
        int[] t4 = new int[5];
        boolean z1IsOne = z1.isOne();
        int[] u2;
        int[] s2;
        // When z1 is one, the other point's coordinates are used as they are; otherwise t3 goes
        // through z1 squared and then z1 cubed, leaving z1²·x2 in t2 and z1³·y2 in t3.
        if (z1IsOne) {
            u2 = x2.f;
            s2 = y2.f;
        } else {
            P256Field.square(z1.f, t3);
            P256Field.multiplyWide(t3, x2.f, t2);
            P256Field.multiplyWide(t3, z1.f, t3);
            P256Field.multiplyWide(t3, y2.f, t3);
            u2 = t2;
            s2 = t3;
        }
        boolean z2IsOne = z2.isOne();
        int[] u1;
        int[] s1;
        // The same step for z2 leaves u1 in wide and s1 in t4.
        if (z2IsOne) {
            u1 = x1.f;
            s1 = y1.f;
        } else {
            P256Field.square(z2.f, t4);
            P256Field.multiplyWide(t4, x1.f, wide);
            P256Field.multiplyWide(t4, z2.f, t4);
            P256Field.multiplyWide(t4, y1.f, t4);
            u1 = wide;
            s1 = t4;
        }
        int[] h = new int[5];
        P256Field.multiply(u1, u2, h);
        P256Field.multiply(s1, s2, t2);
        // If h is all zero, the result is twice() when t2 is also zero and infinity otherwise, and
        // no new point is built.
        if (Nat160.isZero(h)) {
            return Nat160.isZero(t2)
                    ? twice()
                    : curve.getInfinity();
        }

        P256Field.square(h, t3);
        int[] g = new int[5];
        P256Field.multiplyWide(t3, h, g);
        P256Field.multiplyWide(t3, u1, t3);
        P256Field.invert(g, g);
        Nat160.mul(s1, g, wide);

        P256Field.reduceInPlace(Nat160.addBothTo(t3, t3, g), g);
        // x3 takes over t4's array, y3 takes over g's and z3 takes over h's, so s1 and g are not
        // read as inputs after this point.
        P160R2FieldElement x3 = new P160R2FieldElement(t4);
        P256Field.square(t2, x3.f);
        P256Field.multiply(x3.f, g, x3.f);

        P160R2FieldElement y3 = new P160R2FieldElement(g);
        P256Field.multiply(t3, x3.f, y3.f);
        P256Field.multiplyAddReduce(y3.f, t2, wide);
        P256Field.reduceWide(wide, y3.f);

        P160R2FieldElement z3 = new P160R2FieldElement(h);
        // z3 is scaled by each z that was not one, so inputs with z equal to one skip these
        // multiplications.
        if (!z1IsOne) {
            P256Field.multiplyWide(z3.f, z1.f, z3.f);
        }
        if (!z2IsOne) {
            P256Field.multiplyWide(z3.f, z2.f, z3.f);
        }
        FieldElement[] zs = new FieldElement[1];
        zs[0] = z3;
        return new JacobianPoint2(curve, x3, y3, zs);
    }

    @Override public final ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        P160R2FieldElement y1 = (P160R2FieldElement)y;
        // A zero y doubles to infinity, so the curve's infinity is returned before any arithmetic.
        if (y1.isZero()) {
            return curve.getInfinity();
        }
        P160R2FieldElement x1 = (P160R2FieldElement)x;
        P160R2FieldElement z1 = (P160R2FieldElement)zs[0];
        int[] y1z1 = new int[5];
        int[] y1sq = new int[5];
        int[] t1 = new int[5];

        P256Field.square(y1.f, t1);
        int[] t4 = new int[5];
        P256Field.square(t1, t4);

        boolean z1IsOne = z1.isOne();
        int[] z1sq = z1.f;
        // When z1 is not one, z1sq aliases y1sq, so the multiply into y1z1 must read it before the
        // subtract overwrites y1sq in place; when z1 is one, z1sq is z1's own array and is only
        // read.
        if (!z1IsOne) {
            z1sq = y1sq;
            P256Field.square(z1.f, y1sq);
        }
        P256Field.multiply(x1.f, z1sq, y1z1);
        P256Field.subtract(x1.f, z1sq, y1sq);
        P256Field.multiplyWide(y1sq, y1z1, y1sq);

        // Passing the same array three times adds y1sq to itself twice and triples it;
        // reduceInPlace folds the returned carry back in.
        P256Field.reduceInPlace(Nat160.addBothTo(y1sq, y1sq, y1sq), y1sq);
        P256Field.multiplyWide(t1, x1.f, t1);

        // Shifting by 2 multiplies t1 by four in place, and shifting by 3 writes eight times t4
        // into y1z1; each carry goes to reduceInPlace.
        P256Field.reduceInPlace(Nat.shiftUpBits(5, t1, 2, 0), t1);
        P256Field.reduceInPlace(Nat.shiftUpBits(5, t4, 3, 0, y1z1), y1z1);

        P160R2FieldElement x3 = new P160R2FieldElement(t4);
        P256Field.square(y1sq, x3.f);

        P256Field.multiply(x3.f, t1, x3.f);
        P256Field.multiply(x3.f, t1, x3.f);

        P160R2FieldElement y3 = new P160R2FieldElement(t1);
        P256Field.multiply(t1, x3.f, y3.f);
        P256Field.multiplyWide(y3.f, y1sq, y3.f);
        P256Field.multiply(y3.f, y1z1, y3.f);

        // z3 adopts y1sq's array, is refilled from y1, and is then scaled by z1 unless z1 is one.
        P160R2FieldElement z3 = new P160R2FieldElement(y1sq);
        P256Field.reduce(y1.f, z3.f);
        if (!z1IsOne) {
            P256Field.multiplyWide(z3.f, z1.f, z3.f);
        }
        FieldElement[] zs = new FieldElement[1];
        zs[0] = z3;
        return new JacobianPoint2(curve, x3, y3, zs);
    }

    @Override public final ECPoint negate() {
        // The new point reuses this point's x and zs array and negates only y; an infinite point
        // is returned as it is.
        return isInfinity()
                ? this
                : new JacobianPoint2(curve, x, y.negate(), zs);
    }
}
