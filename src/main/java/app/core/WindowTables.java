package app.core;

import java.math.BigInteger;

/**
 * Window NAF (width-w non-adjacent form) recoding of scalars and the tables of odd multiples the
 * window multipliers read.
 */
public final class WindowTables {

    public static final String PRECOMP_NAME = "bc_wnaf";

    /**
     * Scalar bit lengths above which the next window width pays off.
     */
    private static final int[] DEFAULT_WINDOW_SIZE_CUTOFFS = {13, 41, 121, 337, 897, 2305};

    private static final ECPoint[] EMPTY_POINTS = new ECPoint[0];

    private WindowTables() {
    }

    /**
     * The window width for scalars of the given bit length (2 to 8).
     */
    public static int getWindowSize(int bits) {
        int w = 0;
        for (; w < DEFAULT_WINDOW_SIZE_CUTOFFS.length; ++w) {
            if (bits < DEFAULT_WINDOW_SIZE_CUTOFFS[w]) {
                break;
            }
        }
        return w + 2;
    }

    /**
     * The width-w NAF of k, least significant digit first: every digit is 0 or odd with
     * |digit| < 2^(w-1), and of any w consecutive digits at most one is nonzero.
     */
    public static byte[] generateWindowNaf(int width, BigInteger k) {
        if (width == 2) {
            return generateNaf(k);
        }
        if (width < 2 || width > 8) {
            throw new IllegalArgumentException("'width' must be in the range [2, 8]");
        }
        if (k.signum() == 0) {
            return new byte[0];
        }
        byte[] wnaf = new byte[k.bitLength() + 1];
        int pow2 = 1 << width;
        int mask = pow2 - 1;
        int sign = pow2 >>> 1;
        boolean carry = false;
        int length = 0;
        int pos = 0;
        while (pos <= k.bitLength()) {
            if (k.testBit(pos) == carry) {
                ++pos;
                continue;
            }
            k = k.shiftRight(pos);
            int digit = k.intValue() & mask;
            if (carry) {
                ++digit;
            }
            carry = (digit & sign) != 0;
            if (carry) {
                digit -= pow2;
            }
            length += (length > 0) ? pos - 1 : pos;
            wnaf[length++] = (byte) digit;
            pos = width;
        }
        if (wnaf.length > length) {
            byte[] trimmed = new byte[length];
            System.arraycopy(wnaf, 0, trimmed, 0, length);
            wnaf = trimmed;
        }
        return wnaf;
    }

    /**
     * The NAF (width 2): digits in {-1, 0, 1}, no two adjacent nonzero.
     */
    public static byte[] generateNaf(BigInteger k) {
        if (k.signum() == 0) {
            return new byte[0];
        }
        BigInteger threeK = k.shiftLeft(1).add(k);
        int digits = threeK.bitLength() - 1;
        byte[] naf = new byte[digits];
        BigInteger diff = threeK.xor(k);
        for (int i = 1; i < digits; ++i) {
            if (diff.testBit(i)) {
                naf[i - 1] = (byte) (k.testBit(i) ? -1 : 1);
                ++i;
            }
        }
        naf[digits - 1] = 1;
        return naf;
    }

    /**
     * The width-w NAF of k in compact form, least significant first: each entry holds a nonzero
     * digit in its high 16 bits and in its low 16 bits the number of zero digits below it (for
     * all entries but the first, not counting the doubling of the twicePlus that adds it).
     */
    public static int[] recode(int width, BigInteger k) {
        if (width < 2 || width > 16) {
            throw new IllegalArgumentException("'width' must be in the range [2, 16]");
        }
        if ((k.bitLength() >>> 16) != 0) {
            throw new IllegalArgumentException("'k' must have bitlength < 2^16");
        }
        if (k.signum() == 0) {
            return new int[0];
        }
        int[] wnaf = new int[k.bitLength() / width + 1];
        int pow2 = 1 << width;
        int mask = pow2 - 1;
        int sign = pow2 >>> 1;
        boolean carry = false;
        int length = 0;
        int pos = 0;
        while (pos <= k.bitLength()) {
            if (k.testBit(pos) == carry) {
                ++pos;
                continue;
            }
            k = k.shiftRight(pos);
            int digit = k.intValue() & mask;
            if (carry) {
                ++digit;
            }
            carry = (digit & sign) != 0;
            if (carry) {
                digit -= pow2;
            }
            int zeroes = length > 0 ? pos - 1 : pos;
            wnaf[length++] = (digit << 16) | zeroes;
            pos = width;
        }
        if (wnaf.length > length) {
            int[] trimmed = new int[length];
            System.arraycopy(wnaf, 0, trimmed, 0, length);
            wnaf = trimmed;
        }
        return wnaf;
    }

    /**
     * The table stored on the point by precompute, or null.
     */
    public static PrecomputedTable getPrecompInfo(ECPoint p) {
        return getPrecompInfo(p.preCompTable == null ? null : p.preCompTable.get(PRECOMP_NAME));
    }

    private static PrecomputedTable getPrecompInfo(RenderMarker info) {
        return info instanceof PrecomputedTable ? (PrecomputedTable) info : null;
    }

    /**
     * The odd multiples P, 3P, ..., (2^(width-1) - 1) P of p (and their negatives when asked),
     * computed once and kept on the point; a table built for a greater width is reused.
     */
    public static PrecomputedTable precompute(final ECPoint p, final int width, final boolean includeNegated) {
        final ECCurve c = p.getCurve();
        return (PrecomputedTable) c.precompute(p, PRECOMP_NAME, new PointTransform() {
            @Override
            public RenderMarker apply(RenderMarker existing) {
                PrecomputedTable existingWNaf = getPrecompInfo(existing);
                int reqPreCompLen = 1 << Math.max(0, width - 2);
                if (existingWNaf != null && existingWNaf.getPrecomp() != null
                        && existingWNaf.getPrecomp().length >= reqPreCompLen
                        && (!includeNegated || existingWNaf.getPrecompNeg() != null)) {
                    return existingWNaf;
                }
                PrecomputedTable result = new PrecomputedTable();
                ECPoint[] preComp = EMPTY_POINTS;
                ECPoint[] preCompNeg = null;
                ECPoint twiceP = null;
                if (existingWNaf != null) {
                    preComp = existingWNaf.getPrecomp() == null ? EMPTY_POINTS : existingWNaf.getPrecomp();
                    preCompNeg = existingWNaf.getPrecompNeg();
                    twiceP = existingWNaf.getTwice();
                }
                int iniPreCompLen = preComp.length;
                if (iniPreCompLen < reqPreCompLen) {
                    ECPoint[] grown = new ECPoint[reqPreCompLen];
                    System.arraycopy(preComp, 0, grown, 0, iniPreCompLen);
                    preComp = grown;
                    int curPreCompLen = iniPreCompLen;
                    if (curPreCompLen == 0) {
                        preComp[0] = p.normalize();
                        curPreCompLen = 1;
                    }
                    if (reqPreCompLen > 1) {
                        if (twiceP == null) {
                            twiceP = preComp[0].twice().normalize();
                        }
                        ECPoint last = preComp[curPreCompLen - 1];
                        while (curPreCompLen < reqPreCompLen) {
                            // (2i + 1) P from (2i - 1) P
                            preComp[curPreCompLen++] = last = last.add(twiceP);
                        }
                    }
                    c.normalizeAll(preComp, iniPreCompLen, reqPreCompLen - iniPreCompLen, null);
                }
                if (includeNegated) {
                    int pos;
                    if (preCompNeg == null) {
                        pos = 0;
                        preCompNeg = new ECPoint[reqPreCompLen];
                    } else {
                        pos = preCompNeg.length;
                        if (pos < reqPreCompLen) {
                            ECPoint[] grown = new ECPoint[reqPreCompLen];
                            System.arraycopy(preCompNeg, 0, grown, 0, pos);
                            preCompNeg = grown;
                        }
                    }
                    while (pos < reqPreCompLen) {
                        preCompNeg[pos] = preComp[pos].negate();
                        ++pos;
                    }
                }
                result.setPrecomp(preComp);
                result.setPrecompNeg(preCompNeg);
                result.setTwice(twiceP);
                result.setWidth(Math.max(width, existingWNaf == null ? -1 : existingWNaf.getWidth()));
                return result;
            }
        });
    }

    /**
     * The image Q = map(P) of the point, with Q's table derived from P's (precomputed for the
     * width) by applying the map to every entry; returns Q.
     */
    public static ECPoint precomputeWithPointMap(ECPoint p, final int width, final ValueMapper pointMap) {
        final PrecomputedTable wnafPreCompP = precompute(p, width, true);
        ECPoint q = pointMap.map(p);
        ECCurve c = q.getCurve();
        c.precompute(q, PRECOMP_NAME, new PointTransform() {
            @Override
            public RenderMarker apply(RenderMarker existing) {
                PrecomputedTable existingWNaf = getPrecompInfo(existing);
                if (existingWNaf != null && existingWNaf.getWidth() >= width
                        && existingWNaf.getPrecomp() != null && existingWNaf.getPrecompNeg() != null) {
                    return existingWNaf;
                }
                PrecomputedTable result = new PrecomputedTable();
                ECPoint twiceP = wnafPreCompP.getTwice();
                if (twiceP != null) {
                    result.setTwice(pointMap.map(twiceP));
                }
                ECPoint[] preCompP = wnafPreCompP.getPrecomp();
                ECPoint[] preCompQ = new ECPoint[preCompP.length];
                for (int i = 0; i < preCompP.length; ++i) {
                    preCompQ[i] = pointMap.map(preCompP[i]);
                }
                result.setPrecomp(preCompQ);
                ECPoint[] preCompNegQ = new ECPoint[preCompQ.length];
                for (int i = 0; i < preCompNegQ.length; ++i) {
                    preCompNegQ[i] = preCompQ[i].negate();
                }
                result.setPrecompNeg(preCompNegQ);
                result.setWidth(wnafPreCompP.getWidth());
                return result;
            }
        });
        return q;
    }
}
