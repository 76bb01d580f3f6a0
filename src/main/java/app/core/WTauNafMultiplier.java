/*
 * Multiplies points on F2m curves by a scalar. The scalar is partially reduced with the curve's Si
 * values, turned into a tau-adic digit array by WTauNafUtil, and applied to a point table cached
 * on the curve under "bc_wtnaf". Negated copies of that table serve the negative digits.
 */
package app.core;

import java.math.BigInteger;

public final class WTauNafMultiplier extends ScalarMultiplier2 {

    private static ECPoint.ECPointBase multiplyByTauNaf(ECPoint.ECPointBase p, byte[] u) {
        final ECCurve.F2m curve = (ECCurve.F2m) p.getCurve();

        // The curve's a coefficient as a byte; it selects the ALPHA table and is passed to the
        // table builder.
        final byte mu = curve.getA().toBigInteger().byteValue();

        final ECPoint.ECPointBase[] segments = ((SegmentContainer)curve.precompute(p, "bc_wtnaf", new PointTransform() {
            @Override
            public final RenderMarker apply(RenderMarker existing) {
                // Returns the cached SegmentContainer when one is present; otherwise it builds a
                // new table from p and mu.
                SegmentContainer info;
                if (existing instanceof SegmentContainer) {
                    info = (SegmentContainer) existing;
                    return info;
                }

                info = new SegmentContainer();
                ECPoint.ECPointBase[] cs = WTauNafUtil.precomputeTable(p, mu);
                info.setSegments(cs);
                return info;
            }
        })).getSegments();

        // The negated points are rebuilt on each call rather than cached.
        ECPoint.ECPointBase[] negSegments = new ECPoint.ECPointBase[segments.length];
        for (int i = 0; i < segments.length; ++i) {
            negSegments[i] = (ECPoint.ECPointBase) segments[i].negate();
        }

        ECPoint.ECPointBase result = (ECPoint.ECPointBase) curve.getInfinity();

        // Digits run from the last index down to index 0. tauCount counts the tau steps owed since
        // the last nonzero digit, so a run of zeros costs a single tauPow.
        int tauCount = 0;
        for (int i = u.length - 1; i >= 0; --i) {
            ++tauCount;
            final byte aU = u[i];
            if (0 != aU) {
                // A digit d > 0 uses segments[d >>> 1] and d < 0 uses negSegments[-d >>> 1]; for
                // example, d = 5 uses entry 2 and d = -3 uses negated entry 1.
                result = (ECPoint.ECPointBase) result.tauPow(tauCount).add(aU > 0 ? segments[aU >>> 1] : negSegments[-aU >>> 1]);
                tauCount = 0;
            }
        }

        // Zero digits at the low end still owe tau steps after the last addition.
        if (tauCount > 0) {
            result = result.tauPow(tauCount);
        }

        return result;
    }

    private static ECPoint.ECPointBase multiplyWithPrecomp(ECPoint.ECPointBase p, BigIntegerPair reducedK, byte mu, byte width) {
        final BigIntegerPair[] alpha = mu == 0 ? WTauNafUtil.ALPHA_0 : WTauNafUtil.ALPHA_1;

        final BigInteger tw = WTauNafUtil.getTw(width);

        final byte[] wtnaf = WTauNafUtil.tauNafRepresentation(width, reducedK, BigInteger.valueOf(16L), tw, alpha);

        return multiplyByTauNaf(p, wtnaf);
    }

    @Override
    protected final ECPoint multiplyPositive(ECPoint p, BigInteger k) {
        // Points of any other type throw IllegalArgumentException; the following cast requires the
        // curve to be F2m.
        if (!(p instanceof ECPoint.ECPointBase)) {
            throw new IllegalArgumentException("Only ECPoint.AbstractF2m can be used in WTauNafMultiplier");
        }

        final ECPoint.ECPointBase pBase = (ECPoint.ECPointBase) p;
        final ECCurve.F2m curve = (ECCurve.F2m) pBase.getCurve();

        final int m = curve.getFieldSize();

        final byte mu = curve.getA().toBigInteger().byteValue();

        final byte width = WTauNafUtil.computeMu(mu);
        final BigIntegerPair r = WTauNafUtil.partialModReduce(k, m, mu, curve.getSi(), width);

        return multiplyWithPrecomp(pBase, r, mu, width);
    }
}
