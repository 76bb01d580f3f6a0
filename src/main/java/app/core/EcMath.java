/*
 * Elliptic-curve point arithmetic: single and two-scalar multiplication, curve checks and batched
 * field inversion. twoScalarMultiply computes aP + bQ by one of three paths. Koblitz F2m curves
 * use two plain multiplies. Curves whose endomorphism is a BigIntegerDecomposer split each scalar
 * in two and combine four NAF digit streams (multiplyWithEndomorphism, then multiMultiply, then
 * multiplyEndoTerms). All other curves interleave two width-w NAF streams (sumOfMultiplies, then
 * sumWnafTerms). Every path ends in validate. Negative scalars are handled by swapping the
 * positive and negated precomputed tables, never by negating the result.
 */
package app.core;

import java.math.BigInteger;

public final class EcMath {

    /**
     * Round-trips the point through its uncompressed encoding so the copy is decoded by curve
     * itself; a point from another curve throws IllegalArgumentException.
     */
    public static ECPoint normalizePoint(ECCurve curve, ECPoint point)
    {
        if (!curve.isSameCurve(point.getCurve()))
        {
            throw new IllegalArgumentException("Point must be on the same curve");
        }

        return curve.decodePoint(point.getEncoded(false));
    }

    static ECPoint validate(ECPoint point)
    {
        if (!point.isValid())
        {
            throw new IllegalStateException("Invalid result");
        }
        return point;
    }

    /**
     * Double-and-add over the absolute value of {@code k}; the sign is applied at the end.
     */
    public static ECPoint multiplyPoint(ECPoint point, BigInteger k)
    {
        // Works on |k| so the bit loop only sees a non-negative number. Example k = -5 (binary
        // 101): bit 0 is set, so q = P; i=1 doubles to 2P with the bit clear; i=2 doubles to 4P
        // with the bit set, so q = 5P; the sign then gives -5P. For k = 0 the bit length is 0 and
        // the point at infinity comes back.
        BigInteger absK = k.abs();
        ECPoint q = point.getCurve().getInfinity();
        int t = absK.bitLength();
        if (t > 0)
        {
            if (absK.testBit(0))
            {
                q = point;
            }
            for (int i = 1; i < t; i++)
            {
                point = point.twice();
                if (absK.testBit(i))
                {
                    q = q.add(point);
                }
            }
        }
        return k.signum() < 0 ? q.negate() : q;
    }

    public static ECPoint importPoint(ECCurve c, ECPoint p)
    {
        if (!c.isSameCurve(p.getCurve()))
        {
            throw new IllegalArgumentException("Point must be on the same curve");
        }

        return c.importPoint(p);
    }

    /**
     * True only when the parameters report a bit length of exactly 1.
     */
    public static boolean isAffine(CurveParameters params)
    {
        return params.getBitLength() == 1;
    }

    private static ECPoint sumOfMultiplies(ECPoint P, BigInteger a, ECPoint Q, BigInteger b)
    {
        // The signs are kept apart so the NAF digits are always built from non-negative scalars.
        boolean aNeg = a.signum() < 0;
        boolean bNeg = b.signum() < 0;
        a = a.abs();
        b = b.abs();

        // Each width depends on its own scalar's bit length and is clamped to 2..16, so even a
        // zero scalar gets a usable table.
        int widthA = Math.max(2, Math.min(16, WindowTables.getWindowSize(a.bitLength())));
        int widthB = Math.max(2, Math.min(16, WindowTables.getWindowSize(b.bitLength())));

        PrecomputedTable tP = WindowTables.precompute(P, widthA, true);
        PrecomputedTable tQ = WindowTables.precompute(Q, widthB, true);

        // For a negative scalar the two tables trade roles: digits of |a| then pick points from
        // the negated table, which yields a·P directly.
        ECPoint[] precompA = aNeg ? tP.getPrecompNeg() : tP.getPrecomp();
        ECPoint[] precompB = bNeg ? tQ.getPrecompNeg() : tQ.getPrecomp();
        ECPoint[] precompNegA = aNeg ? tP.getPrecomp() : tP.getPrecompNeg();
        ECPoint[] precompNegB = bNeg ? tQ.getPrecomp() : tQ.getPrecompNeg();

        byte[] wnafA = WindowTables.generateWindowNaf(widthA, a);
        byte[] wnafB = WindowTables.generateWindowNaf(widthB, b);

        return sumWnafTerms(precompA, precompNegA, wnafA, precompB, precompNegB, wnafB);
    }

    public static boolean isKoblitzCurve(CurveParameters params)
    {
        // All three must hold: bit length above 1, a value equal to
        // CurveConstants.BASE_CHARACTERISTIC, and params being a ParameterHolder.
        return params.getBitLength() > 1 && params.getValue().equals(CurveConstants.BASE_CHARACTERISTIC)
                && params instanceof ParameterHolder;
    }

    static ECPoint validatedSumOfMultiplies(
            ECPoint A, BigInteger n, ValueMapper glv,
            BigInteger k)
    {
        boolean aNeg = n.signum() < 0;
        boolean bNeg = k.signum() < 0;
        n = n.abs();
        k = k.abs();

        // One width serves both scalars, taken from the longer one, because both tables come from
        // A and its mapped image lA.
        int width = Math.max(2, Math.min(16, WindowTables.getWindowSize(Math.max(n.bitLength(), k.bitLength()))));

        ECPoint lA = WindowTables.precomputeWithPointMap(A, width, glv);

        // The tables for A and lA are read with getPrecompInfo only after precomputeWithPointMap
        // has run at this width.
        PrecomputedTable tA = WindowTables.getPrecompInfo(A);
        PrecomputedTable tLA = WindowTables.getPrecompInfo(lA);

        ECPoint[] precompA = aNeg ? tA.getPrecompNeg() : tA.getPrecomp();
        ECPoint[] precompB = bNeg ? tLA.getPrecompNeg() : tLA.getPrecomp();
        ECPoint[] precompNegA = aNeg ? tA.getPrecomp() : tA.getPrecompNeg();
        ECPoint[] precompNegB = bNeg ? tLA.getPrecomp() : tLA.getPrecompNeg();

        byte[] wnafA = WindowTables.generateWindowNaf(width, n);
        byte[] wnafB = WindowTables.generateWindowNaf(width, k);

        return sumWnafTerms(precompA, precompNegA, wnafA, precompB, precompNegB, wnafB);
    }

    public static ECPoint twoScalarMultiply(ECPoint P, BigInteger a, ECPoint Q, BigInteger b)
    {
        ECCurve c = P.getCurve();
        // Q is brought onto P's curve first, so that every path below adds points of one curve.
        Q = importPoint(c, Q);

        ECPoint R;

        if ((c instanceof ECCurve.F2m) && ((ECCurve.F2m)c).isKoblitz())
        {
            R = P.multiply(a).add(Q.multiply(b));
        }
        else
        {
            // Only a BigIntegerDecomposer endomorphism can split scalars; any other kind falls
            // back to plain interleaved NAF.
            ValueSource mapper = c.getEndomorphism();
            if (mapper instanceof BigIntegerDecomposer)
            {
                R = multiplyWithEndomorphism(
                        new ECPoint[]{P, Q},
                        new BigInteger[]{a, b},
                        (BigIntegerDecomposer)mapper);
            }
            else
            {
                R = sumOfMultiplies(P, a, Q, b);
            }
        }

        return validate(R);
    }

    private static ECPoint multiMultiply(
            ECPoint[] ps, ValueMapper glv, BigInteger[] ks)
    {
        int n = ps.length;
        // ks holds two parts per point, so every array here has 2n slots. Point i uses slot neg =
        // 2i for itself and slot pos = 2i+1 for its mapped image; for example, i = 1 uses slots 2
        // and 3.
        int len = n << 1;

        boolean[] negs = new boolean[len];
        PrecomputedTable[] tables = new PrecomputedTable[len];
        byte[][] wnafs = new byte[len][];

        for (int i = 0; i < n; ++i)
        {
            int neg = i << 1, pos = neg + 1;

            BigInteger kn = ks[neg];
            negs[neg] = kn.signum() < 0;
            kn = kn.abs();

            BigInteger kp = ks[pos];
            negs[pos] = kp.signum() < 0;
            kp = kp.abs();

            int width = Math.max(2, Math.min(16, WindowTables.getWindowSize(Math.max(kn.bitLength(), kp.bitLength()))));

            ECPoint P = ps[i];
            ECPoint Q = WindowTables.precomputeWithPointMap(P, width, glv);

            tables[neg] = WindowTables.getPrecompInfo(P);
            tables[pos] = WindowTables.getPrecompInfo(Q);

            wnafs[neg] = WindowTables.generateWindowNaf(width, kn);
            wnafs[pos] = WindowTables.generateWindowNaf(width, kp);
        }

        return multiplyEndoTerms(negs, tables, wnafs);
    }

    private static ECPoint sumWnafTerms(
            ECPoint[] posA, ECPoint[] negA, byte[] wnafA,
            ECPoint[] posB, ECPoint[] negB, byte[] wnafB)
    {
        // Horner evaluation from the most significant digit down. A digit d reads index |d| >>> 1,
        // so 1 and -1 read index 0 and 5 or -5 read index 2. The longer NAF sets the number of
        // steps, and the shorter one counts as zero past its end.
        int len = Math.max(wnafA.length, wnafB.length);

        ECCurve c = posA[0].getCurve();
        ECPoint infinity = c.getInfinity();
        ECPoint R = infinity;

        int zs = 0;
        for (int i = len - 1; i >= 0; --i)
        {
            byte da = (i < wnafA.length) ? wnafA[i] : 0;
            byte db = (i < wnafB.length) ? wnafB[i] : 0;

            // A column with both digits zero only needs a doubling, so it is counted in zs and not
            // done yet.
            if ((da | db) == 0)
            {
                ++zs;
                continue;
            }

            ECPoint term = infinity;
            if (da != 0)
            {
                ECPoint[] table = da < 0 ? negA : posA;
                term = term.add(table[Math.abs(da) >>> 1]);
            }
            if (db != 0)
            {
                ECPoint[] table = db < 0 ? negB : posB;
                term = term.add(table[Math.abs(db) >>> 1]);
            }

            // The pending doublings go into one timesPow2 call, and twicePlus then adds one more
            // doubling with the term. Example: digits 1,0,0,1 from the top give P, then 2^2 for
            // the zeros, then 2·4P + P = 9P.
            if (zs > 0)
            {
                R = R.timesPow2(zs);
                zs = 0;
            }
            R = R.twicePlus(term);
        }

        // Zero digits at the low end leave doublings that the loop never applied.
        if (zs > 0)
        {
            R = R.timesPow2(zs);
        }

        return R;
    }

    private static ECPoint multiplyWithEndomorphism(
            ECPoint[] points, BigInteger[] scalars, BigIntegerDecomposer mapper)
    {
        ECCurve c = points[0].getCurve();

        // Each scalar is reduced modulo order times cofactor before it is split. split ends up as
        // [a0, a1, b0, b1], which matches multiMultiply's pairing of slots 2i and 2i+1 with point
        // i.
        BigInteger order = c.getOrder().multiply(c.getCofactor());

        BigInteger[] split = new BigInteger[4];
        int ki = 0;
        for (int i = 0; i < 2; i++)
        {
            BigInteger k = scalars[i].mod(order);
            BigInteger[] parts = mapper.decompose(k);
            split[ki++] = parts[0];
            split[ki++] = parts[1];
        }

        return multiMultiply(points, mapper.getValue(), split);
    }

    private static ECPoint multiplyEndoTerms(
            boolean[] negs, PrecomputedTable[] tables, byte[][] wnafs)
    {
        int n = wnafs.length;

        int maxLen = 0;
        for (int i = 0; i < n; ++i)
        {
            maxLen = Math.max(maxLen, wnafs[i].length);
        }

        // The first table is used only to reach the curve's point at infinity.
        ECPoint[] startTable = tables[0].getPrecomp();
        ECPoint infinity = startTable[0].getCurve().getInfinity();
        ECPoint R = infinity;

        int zs = 0;
        for (int i = maxLen - 1; i >= 0; --i)
        {
            ECPoint addend = infinity;

            for (int j = 0; j < n; ++j)
            {
                byte[] wnaf = wnafs[j];
                byte e = i < wnaf.length ? wnaf[i] : 0;
                if (e != 0)
                {
                    int index = Math.abs(e);
                    PrecomputedTable table = tables[j];
                    // The positive table is used when the digit's sign matches the slot's recorded
                    // negation: a positive digit on a positive scalar, or a negative digit on a
                    // negated one. Otherwise the negated table is used.
                    ECPoint[] points = (e < 0 == negs[j]) ? table.getPrecomp() : table.getPrecompNeg();
                    addend = addend.add(points[index >>> 1]);
                }
            }

            // This is a reference comparison with the starting infinity object; an addend still
            // equal to it is treated as a zero column and only counts toward the pending
            // doublings.
            if (addend == infinity)
            {
                ++zs;
                continue;
            }

            if (zs > 0)
            {
                R = R.timesPow2(zs);
                zs = 0;
            }

            R = R.twicePlus(addend);
        }

        if (zs > 0)
        {
            R = R.timesPow2(zs);
        }

        return R;
    }

    /**
     * Montgomery batch inversion.
     *
     * @param elems Array of length {@code len}.
     * @param len   An integer equal or less than the length of {@code elems}.
     * @param extra The single extra value to invert.
     */
    public static void montgomeryBatchInvert(FieldElement[] elems, int len, FieldElement extra)
    {
        // Needs len of at least 1, since products[0] is always written.
        FieldElement[] products = new FieldElement[len];

        products[0] = elems[0];
        for (int j = 1; j < len; ++j)
        {
            products[j] = products[j - 1].multiply(elems[j]);
        }

        int index = len - 1;

        if (extra != null)
        {
            // extra is folded into the last prefix product, and that changes every output: with a,
            // b, c and extra e, the results become (ae)^-1, (be)^-1 and (ce)^-1.
            products[index] = products[index].multiply(extra);
        }

        // This is the only field inversion; every other step is a multiplication.
        FieldElement inv = products[index].invert();

        // The backward pass keeps inv equal to the inverse of products[index]. With a, b, c and no
        // extra: inv starts at (abc)^-1, elems[2] = ab·(abc)^-1 = c^-1, then inv = (ab)^-1,
        // elems[1] = a·(ab)^-1 = b^-1, and finally elems[0] = a^-1.
        while (index > 0)
        {
            int ri = index--;
            FieldElement tmp = elems[ri];
            elems[ri] = products[index].multiply(inv);
            inv = inv.multiply(tmp);
        }

        elems[0] = inv;
    }

}
