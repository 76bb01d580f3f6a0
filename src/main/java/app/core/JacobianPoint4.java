/*
 * Point arithmetic on the secp256k1 prime field in Jacobian coordinates, with one z value kept in
 * zs[0], so affine x and y are x/z² and y/z³. add and twice do the field work directly on 8-word
 * int arrays through SecP256K1Field and Nat256, and each returns a new point. threeTimes and
 * twicePlus are built from twice followed by add. Each method first handles infinity and the other
 * degenerate cases by returning an operand or infinity, and negate changes only y.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;
import app.core.FpFieldElement;
import app.core.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecP256K1Field;
import app.core.FieldElement;
import app.core.ECCurve;
import org.bouncycastle.math.raw.Nat256;

final class JacobianPoint4 extends ECPoint.ECPointBase {
    JacobianPoint4(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    JacobianPoint4(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    @Override
    public final ECPoint threeTimes() {
        // A y of zero means 2P is infinity, so 3P equals P and this is returned.
        if (!this.isInfinity() && !this.y.isZero()) {
            ECPoint doubled = this.twice();
            return doubled.add(this);
        } else {
            return this;
        }
    }

    @Override
    public final ECPoint twicePlus(ECPoint other) {
        // Reference equality only: 2P + P is 3P.
        if (this == other) {
            return this.threeTimes();
        } else if (this.isInfinity()) {
            return other;
        } else if (other.isInfinity()) {
            return this.twice();
        } else if (this.y.isZero()) {
            return other;
        } else {
            ECPoint doubled = this.twice();
            return doubled.add(other);
        }
    }

    @Override
    public final ECPoint add(ECPoint other) {
        if (this.isInfinity()) {
            return other;
        } else if (other.isInfinity()) {
            return this;
        } else if (this == other) {
            return this.twice();
        } else {
            ECCurve curve = this.getCurve();
            // The casts assume both operands hold FpFieldElement coordinates.
            FpFieldElement x1 = (FpFieldElement) this.x;
            FpFieldElement y1 = (FpFieldElement) this.y;
            FpFieldElement x2 = (FpFieldElement) other.getRawXCoord();
            FpFieldElement y2 = (FpFieldElement) other.getRawYCoord();
            FpFieldElement z1 = (FpFieldElement) this.zs[0];
            FpFieldElement z2 = (FpFieldElement) other.getZCoord(0);
            int[] wide = new int[16];
            int[] first = new int[8];
            int[] second = new int[8];
            int[] third = new int[8];
            // When z1 is one, other needs no scaling to this point's z, which saves a square and
            // three multiplies.
            boolean z1IsOne = z1.isOne();
            int[] u2;
            int[] s2;
            if (z1IsOne) {
                u2 = x2.f;
                s2 = y2.f;
            } else {
                // u2 = x2·z1² and s2 = y2·z1³. second holds z1² and is then reused for z1³.
                SecP256K1Field.square(z1.f, second);
                SecP256K1Field.multiply(second, x2.f, first);
                SecP256K1Field.multiply(second, z1.f, second);
                SecP256K1Field.multiply(second, y2.f, second);
                u2 = first;
                s2 = second;
            }

            boolean z2IsOne = z2.isOne();
            int[] u1;
            int[] s1;
            if (z2IsOne) {
                u1 = x1.f;
                s1 = y1.f;
            } else {
                // The same for this point: u1 = x1·z2² in wide and s1 = y1·z2³ in third. Only the
                // low 8 words of wide are used here.
                SecP256K1Field.square(z2.f, third);
                SecP256K1Field.multiply(third, x1.f, wide);
                SecP256K1Field.multiply(third, z2.f, third);
                SecP256K1Field.multiply(third, y1.f, third);
                u1 = wide;
                s1 = third;
            }

            int[] h = new int[8];
            // h = u1 − u2 and first = s1 − s2 (r). Both zero means the two points coincide.
            SecP256K1Field.subtract(u1, u2, h);
            SecP256K1Field.subtract(s1, s2, first);
            if (Nat256.isZero(h)) {
                // Same x coordinate: either the same point (double it) or opposite points.
                return Nat256.isZero(first) ? this.twice() : curve.getInfinity();
            } else {
                // second = h², then g = h³, then second = V = u1·h².
                SecP256K1Field.square(h, second);
                int[] g = new int[8];
                SecP256K1Field.multiply(second, h, g);
                SecP256K1Field.multiply(second, u1, second);
                // g becomes −h³, so wide gets s1·(−h³). The next line then makes g = 2V − h³, with
                // reduce32 folding in the carry.
                SecP256K1Field.negate(g, g);
                // This overwrites wide, which may hold u1. u1 was last read two lines above, so
                // these steps cannot be reordered.
                Nat256.mul(s1, g, wide);
                SecP256K1Field.reduce32(Nat256.addBothTo(second, second, g), g);
                FpFieldElement x3 = new FpFieldElement(third);
                // x3 = r² − g = r² − 2V + h³.
                SecP256K1Field.square(first, x3.f);
                SecP256K1Field.subtract(x3.f, g, x3.f);
                FpFieldElement y3 = new FpFieldElement(g);
                // y3 = (V − x3)·r + s1·(−h³). The sum is kept in the 16-word wide buffer and
                // reduced once.
                SecP256K1Field.subtract(second, x3.f, y3.f);
                SecP256K1Field.multiplyAddToExt(y3.f, first, wide);
                SecP256K1Field.reduce(wide, y3.f);
                // z3 = h·z1·z2, skipping any factor that is one.
                FpFieldElement z3 = new FpFieldElement(h);
                if (!z1IsOne) {
                    SecP256K1Field.multiply(z3.f, z1.f, z3.f);
                }

                if (!z2IsOne) {
                    SecP256K1Field.multiply(z3.f, z2.f, z3.f);
                }

                FieldElement[] zs = new FieldElement[]{z3};
                return new JacobianPoint4(curve, x3, y3, zs);
            }
        }
    }

    @Override
    public final ECPoint twice() {
        if (this.isInfinity()) {
            return this;
        } else {
            ECCurve curve = this.getCurve();
            FpFieldElement y1 = (FpFieldElement) this.y;
            // A y of zero gives a vertical tangent, so 2P is infinity.
            if (y1.isZero()) {
                return curve.getInfinity();
            } else {
                FpFieldElement x1 = (FpFieldElement) this.x;
                FpFieldElement z1 = (FpFieldElement) this.zs[0];
                int[] ySquared = new int[8];
                SecP256K1Field.square(y1.f, ySquared);
                int[] yFourth = new int[8];
                SecP256K1Field.square(ySquared, yFourth);
                int[] slope = new int[8];
                // slope = 3x². No z term is added, which relies on the curve coefficient a being
                // zero, as it is for secp256k1.
                SecP256K1Field.square(x1.f, slope);
                SecP256K1Field.reduce32(Nat256.addBothTo(slope, slope, slope), slope);
                SecP256K1Field.multiply(ySquared, x1.f, ySquared);
                // Shifting up 2 bits multiplies by 4, so ySquared becomes S = 4·x·y². reduce32
                // folds the returned carry word back into the field.
                SecP256K1Field.reduce32(Nat.shiftUpBits(8, ySquared, 2, 0), ySquared);
                int[] shifted = new int[8];
                // shifted = 8·y⁴, made by a 3-bit shift.
                SecP256K1Field.reduce32(Nat.shiftUpBits(8, yFourth, 3, 0, shifted), shifted);
                FpFieldElement x3 = new FpFieldElement(yFourth);
                // x3 = slope² − 2S, made by subtracting S twice.
                SecP256K1Field.square(slope, x3.f);
                SecP256K1Field.subtract(x3.f, ySquared, x3.f);
                SecP256K1Field.subtract(x3.f, ySquared, x3.f);
                FpFieldElement y3 = new FpFieldElement(ySquared);
                // y3 = (S − x3)·slope − 8y⁴.
                SecP256K1Field.subtract(ySquared, x3.f, y3.f);
                SecP256K1Field.multiply(y3.f, slope, y3.f);
                SecP256K1Field.subtract(y3.f, shifted, y3.f);
                FpFieldElement z3 = new FpFieldElement(slope);
                // z3 = 2·y·z1, skipping the multiply when z1 is one.
                SecP256K1Field.twice(y1.f, z3.f);
                if (!z1.isOne()) {
                    SecP256K1Field.multiply(z3.f, z1.f, z3.f);
                }

                FieldElement[] zs = new FieldElement[]{z3};
                return new JacobianPoint4(curve, x3, y3, zs);
            }
        }
    }

    @Override
    public final ECPoint negate() {
        // Shares x and the zs array with this point; only y is replaced.
        return this.isInfinity() ? this : new JacobianPoint4(this.curve, this.x, this.y.negate(), this.zs);
    }
}
