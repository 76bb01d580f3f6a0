package app.core;

import java.math.BigInteger;

/**
 * The tau-adic (Frobenius) arithmetic of Koblitz curves (Solinas): reduction of a scalar modulo
 * (tau^m - 1) / (tau - 1), its width-4 tau-adic NAF, and the table of the point multiples that
 * NAF's digits select. Elements of Z[tau] are BigIntegerPair(u, v) = u + v * tau, with
 * tau^2 = mu * tau - 2 and mu = -1 for a = 0, 1 for a = 1.
 */
final class WTauNafUtil {

    private static final BigInteger MINUS_ONE = BigInteger.ONE.negate();
    private static final BigInteger MINUS_TWO = BigInteger.valueOf(-2);
    private static final BigInteger MINUS_THREE = BigInteger.valueOf(-3);
    private static final BigInteger TWO = BigInteger.valueOf(2);
    private static final BigInteger THREE = BigInteger.valueOf(3);
    private static final BigInteger FOUR = BigInteger.valueOf(4);

    /**
     * The window width of the tau-adic NAF: digits are odd and below 2^(WIDTH - 1) in magnitude.
     */
    static final byte WIDTH = 4;

    /**
     * alpha_u for a = 0: the element of Z[tau] that digit u stands for (odd u only).
     */
    static final BigIntegerPair[] ALPHA_0 = {
        null, new BigIntegerPair(BigInteger.ONE, BigInteger.ZERO), null,
        new BigIntegerPair(MINUS_THREE, MINUS_ONE), null,
        new BigIntegerPair(MINUS_ONE, MINUS_ONE), null,
        new BigIntegerPair(BigInteger.ONE, MINUS_ONE), null
    };

    /**
     * alpha_u for a = 1.
     */
    static final BigIntegerPair[] ALPHA_1 = {
        null, new BigIntegerPair(BigInteger.ONE, BigInteger.ZERO), null,
        new BigIntegerPair(MINUS_THREE, BigInteger.ONE), null,
        new BigIntegerPair(MINUS_ONE, BigInteger.ONE), null,
        new BigIntegerPair(BigInteger.ONE, BigInteger.ONE), null
    };

    /**
     * The tau-adic NAFs of ALPHA_0 / ALPHA_1, least significant digit first, used to build the
     * point table.
     */
    private static final byte[][] ALPHA_0_TNAF = {
        null, {1}, null, {-1, 0, 1}, null, {1, 0, 1}, null, {-1, 0, 0, 1}
    };

    private static final byte[][] ALPHA_1_TNAF = {
        null, {1}, null, {-1, 0, 1}, null, {1, 0, 1}, null, {-1, 0, 0, -1}
    };

    private WTauNafUtil() {
    }

    /**
     * mu of a Koblitz curve with coefficient a: -1 for a = 0, 1 for a = 1.
     */
    static byte computeMu(int curveA) {
        return (byte) (curveA == 0 ? -1 : 1);
    }

    /**
     * The norm N(u + v tau) = u^2 + mu u v + 2 v^2.
     */
    static BigInteger norm(byte mu, BigIntegerPair lambda) {
        BigInteger s1 = lambda.first.multiply(lambda.first);
        BigInteger s2 = lambda.first.multiply(lambda.second);
        BigInteger s3 = lambda.second.multiply(lambda.second).shiftLeft(1);
        if (mu == 1) {
            return s1.add(s2).add(s3);
        }
        if (mu == -1) {
            return s1.subtract(s2).add(s3);
        }
        throw new IllegalArgumentException("mu must be 1 or -1");
    }

    /**
     * The Lucas sequence U_k (doV false) or V_k (doV true) of mu, returned with its predecessor as
     * {X_(k-1), X_k}.
     */
    static BigInteger[] getLucas(byte mu, int k, boolean doV) {
        if (mu != 1 && mu != -1) {
            throw new IllegalArgumentException("mu must be 1 or -1");
        }
        BigInteger u0;
        BigInteger u1;
        if (doV) {
            u0 = TWO;
            u1 = BigInteger.valueOf(mu);
        } else {
            u0 = BigInteger.ZERO;
            u1 = BigInteger.ONE;
        }
        for (int i = 1; i < k; i++) {
            BigInteger s = mu == 1 ? u1 : u1.negate();
            BigInteger u2 = s.subtract(u0.shiftLeft(1));
            u0 = u1;
            u1 = u2;
        }
        return new BigInteger[] {u0, u1};
    }

    /**
     * t_w: tau maps to t_w modulo 2^w, for w = WIDTH.
     */
    static BigInteger getTw(byte mu) {
        return BigInteger.valueOf(mu == 1 ? 6 : 10);
    }

    /**
     * The integers s_0, s_1 of the curve (Solinas' reduction constants): (tau^m - 1)/(tau - 1)
     * divided by the cofactor is s_0 + s_1 tau.
     */
    static BigInteger[] getSi(int fieldSize, int curveA, BigInteger cofactor) {
        byte mu = computeMu(curveA);
        int shifts;
        if (TWO.equals(cofactor)) {
            shifts = 1;
        } else if (FOUR.equals(cofactor)) {
            shifts = 2;
        } else {
            throw new IllegalArgumentException("h (Cofactor) must be 2 or 4");
        }
        int index = fieldSize + 3 - curveA;
        BigInteger[] ui = getLucas(mu, index, false);
        if (mu == 1) {
            ui[0] = ui[0].negate();
            ui[1] = ui[1].negate();
        }
        BigInteger dividend0 = BigInteger.ONE.add(ui[1]).shiftRight(shifts);
        BigInteger dividend1 = BigInteger.ONE.add(ui[0]).shiftRight(shifts).negate();
        return new BigInteger[] {dividend0, dividend1};
    }

    /**
     * k reduced modulo delta = (tau^m - 1)/(tau - 1) (partial reduction, Solinas' Routine 60):
     * an element of Z[tau] of norm about that of delta, equivalent to k on the curve's points.
     * a is the curve coefficient, s the curve's getSi(), mu its mu; c = 10 bits of precision.
     */
    static BigIntegerPair partialModReduce(BigInteger k, int m, byte a, BigInteger[] s, byte mu) {
        final int c = 10;
        BigInteger d0 = mu == 1 ? s[0].add(s[1]) : s[0].subtract(s[1]);
        BigInteger vm = getLucas(mu, m, true)[1];
        Scaled lambda0 = approximateDivisionByN(k, s[0], vm, a, m, c);
        Scaled lambda1 = approximateDivisionByN(k, s[1], vm, a, m, c);
        BigIntegerPair q = round(lambda0, lambda1, mu);
        // r0 = k - d0 q0 - 2 s1 q1, r1 = s1 q0 - s0 q1
        BigInteger r0 = k.subtract(d0.multiply(q.first)).subtract(TWO.multiply(s[1]).multiply(q.second));
        BigInteger r1 = s[1].multiply(q.first).subtract(s[0].multiply(q.second));
        return new BigIntegerPair(r0, r1);
    }

    /**
     * k s / n approximated to c fractional bits (Solinas' Routine 61), n = (tau^m - 1)/(tau - 1)
     * given through V_m.
     */
    private static Scaled approximateDivisionByN(BigInteger k, BigInteger s, BigInteger vm, byte a, int m, int c) {
        int k0 = (m + 5) / 2 + c;
        BigInteger ns = k.shiftRight(m - k0 - 2 + a);
        BigInteger gs = s.multiply(ns);
        BigInteger hs = gs.shiftRight(m);
        BigInteger js = vm.multiply(hs);
        BigInteger gsPlusJs = gs.add(js);
        BigInteger ls = gsPlusJs.shiftRight(k0 - c);
        if (gsPlusJs.testBit(k0 - c - 1)) {
            // round up
            ls = ls.add(BigInteger.ONE);
        }
        return new Scaled(ls, c);
    }

    /**
     * Rounds lambda0 + lambda1 tau to the nearest element of Z[tau] (Solinas' Routine 60).
     */
    private static BigIntegerPair round(Scaled lambda0, Scaled lambda1, byte mu) {
        if (mu != 1 && mu != -1) {
            throw new IllegalArgumentException("mu must be 1 or -1");
        }
        BigInteger f0 = lambda0.round();
        BigInteger f1 = lambda1.round();
        Scaled eta0 = lambda0.subtract(f0);
        Scaled eta1 = lambda1.subtract(f1);
        Scaled eta = eta0.add(eta0);
        eta = mu == 1 ? eta.add(eta1) : eta.subtract(eta1);
        Scaled threeEta1 = eta1.add(eta1).add(eta1);
        Scaled fourEta1 = threeEta1.add(eta1);
        Scaled check1;
        Scaled check2;
        if (mu == 1) {
            check1 = eta0.subtract(threeEta1);
            check2 = eta0.add(fourEta1);
        } else {
            check1 = eta0.add(threeEta1);
            check2 = eta0.subtract(fourEta1);
        }
        byte h0 = 0;
        byte h1 = 0;
        if (eta.compareTo(BigInteger.ONE) >= 0) {
            if (check1.compareTo(MINUS_ONE) < 0) {
                h1 = mu;
            } else {
                h0 = 1;
            }
        } else if (check2.compareTo(TWO) >= 0) {
            h1 = mu;
        }
        if (eta.compareTo(MINUS_ONE) < 0) {
            if (check1.compareTo(BigInteger.ONE) >= 0) {
                h1 = (byte) -mu;
            } else {
                h0 = -1;
            }
        } else if (check2.compareTo(MINUS_TWO) < 0) {
            h1 = (byte) -mu;
        }
        return new BigIntegerPair(f0.add(BigInteger.valueOf(h0)), f1.add(BigInteger.valueOf(h1)));
    }

    /**
     * The width-WIDTH tau-adic NAF of lambda, least significant digit first: each digit is 0 or
     * odd with magnitude below 2^(WIDTH - 1); digit u stands for alpha[|u|] (negated for u < 0).
     * pow2w is 2^WIDTH and tw is getTw(mu).
     */
    static byte[] tauNafRepresentation(byte mu, BigIntegerPair lambda, BigInteger pow2w, BigInteger tw, BigIntegerPair[] alpha) {
        if (mu != 1 && mu != -1) {
            throw new IllegalArgumentException("mu must be 1 or -1");
        }
        BigInteger norm = norm(mu, lambda);
        int log2Norm = norm.bitLength();
        int maxLength = log2Norm > 30 ? log2Norm + 4 + WIDTH : 34 + WIDTH;
        byte[] u = new byte[maxLength];
        BigInteger pow2wMin1 = pow2w.shiftRight(1);
        BigInteger r0 = lambda.first;
        BigInteger r1 = lambda.second;
        int i = 0;
        while (r0.signum() != 0 || r1.signum() != 0) {
            if (r0.testBit(0)) {
                BigInteger uUnMod = r0.add(r1.multiply(tw)).mod(pow2w);
                byte uLocal;
                if (uUnMod.compareTo(pow2wMin1) >= 0) {
                    uLocal = (byte) uUnMod.subtract(pow2w).intValue();
                } else {
                    uLocal = (byte) uUnMod.intValue();
                }
                u[i] = uLocal;
                if (uLocal < 0) {
                    r0 = r0.add(alpha[-uLocal].first);
                    r1 = r1.add(alpha[-uLocal].second);
                } else {
                    r0 = r0.subtract(alpha[uLocal].first);
                    r1 = r1.subtract(alpha[uLocal].second);
                }
            } else {
                u[i] = 0;
            }
            // (r0 + r1 tau) / tau
            BigInteger t = r0;
            r0 = mu == 1 ? r1.add(r0.shiftRight(1)) : r1.subtract(r0.shiftRight(1));
            r1 = t.shiftRight(1).negate();
            i++;
        }
        return u;
    }

    /**
     * The points alpha_u * p for u = 1, 3, 5, 7 (entry u >>> 1), normalized together; a is the
     * curve coefficient.
     */
    static ECPoint.ECPointBase[] precomputeTable(ECPoint.ECPointBase p, byte a) {
        byte[][] alphaTnaf = a == 0 ? ALPHA_0_TNAF : ALPHA_1_TNAF;
        ECPoint.ECPointBase[] pu = new ECPoint.ECPointBase[(alphaTnaf.length + 1) >>> 1];
        pu[0] = p;
        for (int i = 3; i < alphaTnaf.length; i += 2) {
            pu[i >>> 1] = multiplyFromTnaf(p, alphaTnaf[i]);
        }
        p.getCurve().normalizeAll(pu);
        return pu;
    }

    /**
     * p multiplied by the element of Z[tau] whose tau-adic NAF is u (digits -1, 0, 1).
     */
    private static ECPoint.ECPointBase multiplyFromTnaf(ECPoint.ECPointBase p, byte[] u) {
        ECCurve curve = p.getCurve();
        ECPoint.ECPointBase q = (ECPoint.ECPointBase) curve.getInfinity();
        ECPoint pNeg = p.negate();
        int tauCount = 0;
        for (int i = u.length - 1; i >= 0; i--) {
            ++tauCount;
            byte ui = u[i];
            if (ui != 0) {
                q = q.tauPow(tauCount);
                tauCount = 0;
                q = (ECPoint.ECPointBase) q.add(ui > 0 ? p : pNeg);
            }
        }
        if (tauCount > 0) {
            q = q.tauPow(tauCount);
        }
        return q;
    }

    /**
     * A fixed-point number: value / 2^scale.
     */
    private static final class Scaled {
        private final BigInteger value;
        private final int scale;

        Scaled(BigInteger value, int scale) {
            this.value = value;
            this.scale = scale;
        }

        Scaled add(Scaled b) {
            return new Scaled(this.value.add(b.value), this.scale);
        }

        Scaled subtract(Scaled b) {
            return new Scaled(this.value.subtract(b.value), this.scale);
        }

        Scaled subtract(BigInteger b) {
            return new Scaled(this.value.subtract(b.shiftLeft(this.scale)), this.scale);
        }

        int compareTo(BigInteger b) {
            return this.value.compareTo(b.shiftLeft(this.scale));
        }

        /**
         * The nearest integer, halves rounded up: floor(x + 1/2).
         */
        BigInteger round() {
            return this.value.add(BigInteger.ONE.shiftLeft(this.scale - 1)).shiftRight(this.scale);
        }
    }
}
