package app.core;

import app.core.jc0;
import app.core.mc0;
import app.core.oc0;
import app.core.pc0;

/**
 * Keeps a point as b, c and a one-element d_4 array; every result built here passes either one Z
 * value or no Z array.
 */
final class CurvePoint3 extends jc0.e_2 {

    // Doubles this point and adds b to the result
    @Override
    public final jc0 f(final jc0 b) {
        if (o()) return b;
        if (b.o()) return m();

        final oc0 curve = E();

        final mc0 X1 = this.b;
        if (X1.d()) {
            return b;
        }

        final mc0 X2 = b.u();
        final mc0 Z2 = b.G(0);
        // The combined formula below runs only when b's X is nonzero and its Z passes k();
        // otherwise the work is split into m() followed by i(b).
        if (X2.d() || !Z2.k()) {
            return m().i(b);
        }

        final mc0 Y1 = this.c;
        final mc0 Z1 = this.d_4[0];
        final mc0 Y2 = b.t();

        final mc0 X1Sq = X1.n();
        final mc0 Y1Sq = Y1.n();
        final mc0 Z1Sq = Z1.n();
        final mc0 lambda1 = Y1Sq.i(Y1.g(Z1));

        final mc0 X2Sq = Y2.p();
        final mc0 c = X2Sq.g(Z1Sq).i(Y1Sq).r(lambda1, X1Sq, Z1Sq);

        final mc0 lambda2 = X2.g(Z1Sq);
        final mc0 d = lambda2.i(lambda1).n();
        // A zero d gives b.m() if c is also zero, and curve.p() otherwise, before any
        // division-free formula is attempted.
        if (d.d()) {
            return c.d() ? b.m() : curve.p();
        }
        // A zero c yields a point built with curve.m() in the c slot and no Z array.
        if (c.d()) {
            return new CurvePoint3(curve, c, curve.m());
        }

        // The order matters: f reuses d and lambda2's partner Z1Sq, and v reuses f, so e, f, v
        // must be computed in this sequence.
        final mc0 e = c.n().g(lambda2);
        final mc0 f = c.g(d).g(Z1Sq);
        final mc0 v = c.i(d).n().r(lambda1, X2Sq, f);
        return new CurvePoint3(curve, e, v, new mc0[]{f});
    }

    // Adds b to this point
    @Override
    public final jc0 i(final jc0 b) {
        if (o()) return b;
        if (b.o()) return this;

        final oc0 curve = E();

        final mc0 X1 = this.b;
        final mc0 X2 = b.u();
        if (X1.d()) {
            return X2.d() ? curve.p() : b.i(this);
        }

        final mc0 Y1 = this.c;
        final mc0 Z1 = this.d_4[0];
        final mc0 Y2 = b.t();
        final mc0 Z2 = b.G(0);

        // These k() flags let the multiplications by Z1 and Z2 be skipped; the same flags gate
        // uTimesVSq and Z3 below, so they must stay in step.
        final boolean Z1IsOne = Z1.k();

        mc0 U2 = X2, S2 = Y2;
        if (!Z1IsOne) {
            U2 = U2.g(Z1);
            S2 = S2.g(Z1);
        }

        final boolean Z2IsOne = Z2.k();

        mc0 U1 = X1, S1 = Y1;
        if (!Z2IsOne) {
            U1 = U1.g(Z2);
            S1 = S1.g(Z2);
        }

        final mc0 u = S1.i(S2);
        final mc0 v = U1.i(U2);

        // Equal U values: if the S values also match, the result is the doubling m(), otherwise
        // curve.p().
        if (v.d()) {
            return u.d() ? m() : curve.p();
        }

        mc0 X3, Y3, Z3;
        // With X2 zero the sum goes through p() of this point and its w() and v() values, and Z3
        // comes from pc0.b instead of the products below.
        if (X2.d()) {
            final jc0 p = p();
            final mc0 pX = p.w();
            final mc0 pY = p.v();
            final mc0 tt1 = pY.i(Y2).f(pX);

            X3 = tt1.n().i(tt1).i(pX);
            if (X3.d()) {
                return new CurvePoint3(curve, X3, curve.m());
            }

            Y3 = tt1.g(pX.i(X3)).i(X3).i(pY).f(X3).i(X3);
            Z3 = curve.c(pc0.b);
        } else {
            final mc0 vSq = v.n();
            final mc0 uTimesU1 = u.g(U1);
            final mc0 uTimesU2 = u.g(U2);
            X3 = uTimesU1.g(uTimesU2);

            if (X3.d()) {
                return new CurvePoint3(curve, X3, curve.m());
            }

            mc0 uTimesVSq = u.g(vSq);
            if (!Z2IsOne) {
                uTimesVSq = uTimesVSq.g(Z2);
            }
            Y3 = uTimesU2.i(vSq).q(uTimesVSq, Y1.i(Z1));
            Z3 = !Z1IsOne ? uTimesVSq.g(Z1) : uTimesVSq;
        }

        return new CurvePoint3(curve, X3, Y3, new mc0[]{Z3});
    }

    // Doubles this point
    @Override
    public final jc0 m() {
        if (o()) return this;

        final oc0 curve = E();

        final mc0 X1 = this.b;
        if (X1.d()) return curve.p();

        final mc0 Y1 = this.c;
        final mc0 Z1 = this.d_4[0];

        final boolean Z1IsOne = Z1.k();
        // When Z1 passes k(), Z1Sq, M4T and tax2 all reuse Z1 or T directly, saving a squaring and
        // a multiplication each.
        final mc0 Z1Sq = Z1IsOne ? Z1 : Z1.n();
        final mc0 T = Z1IsOne ? Y1.n().i(Y1) : Y1.i(Z1).g(Y1);

        // A zero T returns a point with curve.m() in the c slot and no Z array.
        if (T.d()) {
            return new CurvePoint3(curve, T, curve.m());
        }

        final mc0 M = T.n();
        final mc0 M4T = Z1IsOne ? T : T.g(Z1Sq);
        final mc0 S = Y1.i(X1).n();
        final mc0 tax2 = !Z1IsOne ? Z1Sq.n() : Z1;
        final mc0 X3 = S.i(T).i(Z1Sq).g(S).i(tax2).i(M).i(M4T);
        return new CurvePoint3(curve, M, X3, new mc0[]{M4T});
    }

    // Negates this point
    @Override
    public final jc0 n() {
        if (o()) return this;

        final mc0 X1 = this.b;
        if (X1.d()) return this;

        final mc0 Y1 = this.c;
        final mc0 Z1 = this.d_4[0];
        // Negation keeps X1 and Z1 and replaces only Y1 with Y1.i(Z1); the new array holds the
        // same Z1 object.
        return new CurvePoint3(this.a, X1, Y1.i(Z1), new mc0[]{Z1});
    }

    // Affine y coordinate recovered from the stored lambda coordinate
    @Override
    public final mc0 v() {
        final mc0 x = this.b;
        final mc0 y = this.c;
        // At o() or a zero x the stored c is returned unchanged, with no conversion.
        if (o() || x.d()) {
            return y;
        }

        mc0 y2z = y.i(x).g(x);
        final mc0 z = this.d_4[0];
        // The final f(z) step is skipped when z passes k().
        if (!z.k()) {
            y2z = y2z.f(z);
        }
        return y2z;
    }

    CurvePoint3(final oc0 curve, final mc0 x, final mc0 y) {
        super(curve, x, y);
    }

    CurvePoint3(final oc0 curve, final mc0 x, final mc0 y, final mc0[] zs) {
        super(curve, x, y, zs);
    }

}
