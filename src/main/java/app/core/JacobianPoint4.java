package app.core;

import app.core.e70;
import app.core.ja0;
import app.core.jc0;
import app.core.ka0;
import app.core.mc0;
import app.core.oc0;
import app.core.y60;

/**
 * Locals u1, s1, u2, s2 and h follow Jacobian addition with one Z in zs. The int scratch arrays
 * are reused across steps, so the order of reads and writes below matters.
 */
final class JacobianPoint4 extends jc0.d_2 {
    JacobianPoint4(oc0 curve, mc0 x, mc0 y) {
        super(curve, x, y);
    }

    JacobianPoint4(oc0 curve, mc0 x, mc0 y, mc0[] zs) {
        super(curve, x, y, zs);
    }

    @Override
    public final jc0 D() {
        if (!this.o() && !this.c.d()) {
            jc0 doubled = this.m();
            return doubled.i(this);
        } else {
            return this;
        }
    }

    @Override
    public final jc0 f(jc0 other) {
        // Reference comparison only. An equal point held in another object takes the general
        // branch.
        if (this == other) {
            return this.D();
        } else if (this.o()) {
            return other;
        } else if (other.o()) {
            return this.m();
        } else if (this.c.d()) {
            return other;
        } else {
            jc0 doubled = this.m();
            return doubled.i(other);
        }
    }

    @Override
    public final jc0 i(jc0 other) {
        if (this.o()) {
            return other;
        } else if (other.o()) {
            return this;
        } else if (this == other) {
            return this.m();
        } else {
            oc0 curve = this.E();
            ja0 x1 = (ja0) this.b;
            ja0 y1 = (ja0) this.c;
            ja0 x2 = (ja0) other.w();
            ja0 y2 = (ja0) other.v();
            ja0 z1 = (ja0) this.d_4[0];
            ja0 z2 = (ja0) other.G(0);
            int[] wide = new int[16];
            int[] first = new int[8];
            int[] second = new int[8];
            int[] third = new int[8];
            boolean z1IsOne = z1.k();
            int[] u2;
            int[] s2;
            // When z1IsOne, u2 and s2 alias x2.f and y2.f. Nothing below writes through them, so
            // other is left unchanged.
            if (z1IsOne) {
                u2 = x2.f;
                s2 = y2.f;
            } else {
                ka0.d(z1.f, second);
                ka0.j(second, x2.f, first);
                ka0.j(second, z1.f, second);
                ka0.j(second, y2.f, second);
                // u2 lives in first, so h must be computed from u2 before first is reused for the
                // s difference.
                u2 = first;
                s2 = second;
            }

            boolean z2IsOne = z2.k();
            int[] u1;
            int[] s1;
            if (z2IsOne) {
                u1 = x1.f;
                s1 = y1.f;
            } else {
                ka0.d(z2.f, third);
                ka0.j(third, x1.f, wide);
                ka0.j(third, z2.f, third);
                ka0.j(third, y1.f, third);
                // u1 lives in wide and s1 in third. Both are read before wide and third are reused
                // for results.
                u1 = wide;
                s1 = third;
            }

            int[] h = new int[8];
            ka0.h(u1, u2, h);
            ka0.h(s1, s2, first);
            if (y60.x(h)) {
                // Same x coordinate: either the same point (double it) or opposite points.
                return y60.x(first) ? this.m() : curve.p();
            } else {
                ka0.d(h, second);
                int[] g = new int[8];
                ka0.j(second, h, g);
                ka0.j(second, u1, second);
                ka0.f(g, g);
                y60.o(s1, g, wide);
                ka0.c(y60.l(second, second, g), g);
                ja0 x3 = new ja0(third);
                ka0.d(first, x3.f);
                ka0.h(x3.f, g, x3.f);
                ja0 y3 = new ja0(g);
                ka0.h(second, x3.f, y3.f);
                ka0.i(y3.f, first, wide);
                ka0.e(wide, y3.f);
                ja0 z3 = new ja0(h);
                // Z3 takes a factor of z1 and of z2 only where that factor is not one, matching
                // the scaling skipped above.
                if (!z1IsOne) {
                    ka0.j(z3.f, z1.f, z3.f);
                }

                if (!z2IsOne) {
                    ka0.j(z3.f, z2.f, z3.f);
                }

                mc0[] zs = new mc0[]{z3};
                return new JacobianPoint4(curve, x3, y3, zs);
            }
        }
    }

    @Override
    public final jc0 m() {
        if (this.o()) {
            return this;
        } else {
            oc0 curve = this.E();
            ja0 y1 = (ja0) this.c;
            if (y1.d()) {
                return curve.p();
            } else {
                ja0 x1 = (ja0) this.b;
                ja0 z1 = (ja0) this.d_4[0];
                int[] ySquared = new int[8];
                ka0.d(y1.f, ySquared);
                int[] yFourth = new int[8];
                // yFourth is taken from ySquared before ySquared is overwritten by its product
                // with x1.
                ka0.d(ySquared, yFourth);
                int[] slope = new int[8];
                ka0.d(x1.f, slope);
                ka0.c(y60.l(slope, slope, slope), slope);
                ka0.j(ySquared, x1.f, ySquared);
                ka0.c(e70.k(8, ySquared, 0), ySquared);
                int[] shifted = new int[8];
                ka0.c(e70.A(8, yFourth, 0, shifted), shifted);
                ja0 x3 = new ja0(yFourth);
                ka0.d(slope, x3.f);
                ka0.h(x3.f, ySquared, x3.f);
                ka0.h(x3.f, ySquared, x3.f);
                ja0 y3 = new ja0(ySquared);
                ka0.h(ySquared, x3.f, y3.f);
                ka0.j(y3.f, slope, y3.f);
                ka0.h(y3.f, shifted, y3.f);
                ja0 z3 = new ja0(slope);
                ka0.b(y1.f, z3.f);
                // The z1 factor is applied only when z1 is not one.
                if (!z1.k()) {
                    ka0.j(z3.f, z1.f, z3.f);
                }

                mc0[] zs = new mc0[]{z3};
                return new JacobianPoint4(curve, x3, y3, zs);
            }
        }
    }

    @Override
    public final jc0 n() {
        return this.o() ? this : new JacobianPoint4(this.a, this.b, this.c.o(), this.d_4);
    }
}
