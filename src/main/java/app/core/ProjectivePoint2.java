/*
 * Point arithmetic over P521Element coordinates held as 17-int limb arrays, with z stored as the
 * only entry of zs. add and twice compute into scratch arrays through P521FieldElement and return
 * new points, skipping multiplications wherever z is one. threeTimes and twicePlus are built from
 * twice and add, and negate changes only y. Infinity and a zero y are handled before any limb
 * arithmetic.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

final class ProjectivePoint2
    extends ECPoint.ECPointBase
{
    ProjectivePoint2(ECCurve curve, FieldElement x, FieldElement y)
    {
        super(curve, x, y);
    }

    ProjectivePoint2(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public final ECPoint threeTimes()
    {
        // twice turns a zero-y point into infinity, so three times it is the point itself.
        if (isInfinity() || y.isZero())
            return this;
        return twice().add(this);
    }

    @Override
    public final ECPoint twicePlus(ECPoint other)
    {
        if (this == other)
            return threeTimes();
        if (isInfinity())
            return other;
        if (other.isInfinity())
            return twice();

        FieldElement y = this.y;
        // Zero y doubles to infinity, which leaves just other.
        if (y.isZero())
            return other;

        return twice().add(other);
    }

    @Override
    public final ECPoint add(ECPoint other)
    {
        if (isInfinity())
            return other;
        if (other.isInfinity())
            return this;
        if (this == other)
            return twice();

        ECCurve curve = getCurve();
        P521Element x1 = (P521Element) x;
        P521Element y1 = (P521Element) y;
        P521Element x2 = (P521Element) other.getXCoord();
        P521Element y2 = (P521Element) other.getYCoord();

        // Only zs[0] is read, and both points must carry P521Element coordinates or these casts
        // throw.
        P521Element z1 = (P521Element) zs[0];
        P521Element z2 = (P521Element) other.getZCoord(0);

        int[] t1 = new int[17];
        int[] t2 = new int[17];
        int[] t3 = new int[17];
        int[] t4 = new int[17];

        // u2 = x2·z1² and s2 = y2·z1³ bring the other point to this point's z. When z1 is one, the
        // other point's limbs are used directly and never written.
        boolean z1IsOne = z1.isOne();
        int[] u2;
        int[] s2;
        if (z1IsOne)
        {
            u2 = x2.limbs;
            s2 = y2.limbs;
        }
        else
        {
            P521FieldElement.square(z1.limbs, t3);
            P521FieldElement.multiply(t3, x2.limbs, t2);
            P521FieldElement.multiply(t3, z1.limbs, t3);
            P521FieldElement.multiply(t3, y2.limbs, t3);
            u2 = t2;
            s2 = t3;
        }

        // Likewise u1 = x1·z2² and s1 = y1·z2³.
        boolean z2IsOne = z2.isOne();
        int[] u1;
        int[] s1;
        if (z2IsOne)
        {
            u1 = x1.limbs;
            s1 = y1.limbs;
        }
        else
        {
            P521FieldElement.square(z2.limbs, t4);
            P521FieldElement.multiply(t4, x1.limbs, t1);
            P521FieldElement.multiply(t4, z2.limbs, t4);
            P521FieldElement.multiply(t4, y1.limbs, t4);
            u1 = t1;
            s1 = t4;
        }

        int[] h = new int[17];
        // h = u1 − u2, and t2 holds r = s1 − s2.
        P521FieldElement.subtract(u1, u2, h);

        P521FieldElement.subtract(s1, s2, t2);

        // Equal scaled x with equal scaled y means the same point, so add defers to twice; equal x
        // with differing y gives infinity.
        if (Nat.isZero(17, h))
        {
            if (Nat.isZero(17, t2))
                return twice();
            return curve.getInfinity();
        }

        // t3 = h², g = h³, then t3 becomes v = h²·u1, and t1 = s1·g.
        P521FieldElement.square(h, t3);

        int[] g = new int[17];
        P521FieldElement.multiply(t3, h, g);

        P521FieldElement.multiply(t3, u1, t3);

        P521FieldElement.multiply(s1, g, t1);

        // x3 is r² combined with g by multiplyAndAdd, minus v twice; y3 = (v − x3)·r − s1·g.
        P521Element x3 = new P521Element(t4);
        P521FieldElement.square(t2, x3.limbs);
        P521FieldElement.multiplyAndAdd(x3.limbs, g, x3.limbs);
        P521FieldElement.subtract(x3.limbs, t3, x3.limbs);
        P521FieldElement.subtract(x3.limbs, t3, x3.limbs);

        P521Element y3 = new P521Element(g);
        P521FieldElement.subtract(t3, x3.limbs, y3.limbs);
        P521FieldElement.multiply(y3.limbs, t2, t2);
        P521FieldElement.subtract(t2, t1, y3.limbs);

        // z3 = h·z1·z2, skipping each factor that is one.
        P521Element z3 = new P521Element(h);
        if (!z1IsOne)
            P521FieldElement.multiply(z3.limbs, z1.limbs, z3.limbs);
        if (!z2IsOne)
            P521FieldElement.multiply(z3.limbs, z2.limbs, z3.limbs);

        return new ProjectivePoint2(curve, x3, y3, new FieldElement[]{z3});
    }

    @Override
    public final ECPoint twice()
    {
        if (isInfinity())
            return this;

        ECCurve curve = getCurve();

        P521Element y1 = (P521Element) y;
        if (y1.isZero())
            return curve.getInfinity();

        P521Element x1 = (P521Element) x, z1 = (P521Element) zs[0];

        int[] t1 = new int[17];
        int[] t2 = new int[17];
        int[] t3 = new int[17];

        // t3 = y² and t4 = y⁴; z1Squared is z1² in t2, or z1's own limbs when z1 is one.
        P521FieldElement.square(y1.limbs, t3);

        int[] t4 = new int[17];
        P521FieldElement.square(t3, t4);

        boolean z1IsOne = z1.isOne();
        int[] z1Squared = z1.limbs;
        if (!z1IsOne)
        {
            P521FieldElement.square(z1.limbs, t2);
            z1Squared = t2;
        }

        // t1 = x − z², t2 is multiplyAndAdd of x and z², and their product is tripled by addBothTo
        // (t2 + t2 added onto t2) before reduce.
        P521FieldElement.subtract(x1.limbs, z1Squared, t1);
        P521FieldElement.multiplyAndAdd(x1.limbs, z1Squared, t2);
        P521FieldElement.multiply(t2, t1, t2);
        Nat.addBothTo(17, t2, t2, t2);
        P521FieldElement.reduce(t2);

        // t3 becomes 4·x·y² by a two-bit shift, and t1 becomes 8·y⁴ by a three-bit shift, each
        // followed by reduce.
        P521FieldElement.multiply(t3, x1.limbs, t3);
        Nat.shiftUpBits(17, t3, 2, 0);
        P521FieldElement.reduce(t3);

        Nat.shiftUpBits(17, t4, 3, 0, t1);
        P521FieldElement.reduce(t1);

        // x3 = m² − 2·t3 and y3 = (t3 − x3)·m − t1, where m is the tripled product in t2.
        P521Element x3 = new P521Element(t4);
        P521FieldElement.square(t2, x3.limbs);
        P521FieldElement.subtract(x3.limbs, t3, x3.limbs);
        P521FieldElement.subtract(x3.limbs, t3, x3.limbs);

        P521Element y3 = new P521Element(t3);
        P521FieldElement.subtract(t3, x3.limbs, y3.limbs);
        P521FieldElement.multiply(y3.limbs, t2, y3.limbs);
        P521FieldElement.subtract(y3.limbs, t1, y3.limbs);

        // z3 is y1 passed through multiplyByPowerOfTwo, times z1 unless z1 is one.
        P521Element z3 = new P521Element(t2);
        P521FieldElement.multiplyByPowerOfTwo(y1.limbs, z3.limbs);
        if (!z1IsOne)
            P521FieldElement.multiply(z3.limbs, z1.limbs, z3.limbs);

        return new ProjectivePoint2(curve, x3, y3, new FieldElement[]{z3});
    }

    @Override
    public final ECPoint negate()
    {
        if (isInfinity())
            return this;

        // x and zs are passed on unchanged.
        return new ProjectivePoint2(curve, x, y.negate(), zs);
    }
}
