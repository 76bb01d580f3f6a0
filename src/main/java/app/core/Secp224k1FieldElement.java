package app.core;

import app.core.f70;
import app.core.mc0;
import app.core.n60;
import app.core.sa0;
import app.core.ta0;
import app.core.z60;

import java.math.BigInteger;

/**
 * Value kept as seven 32-bit int limbs; the protected constructor stores the given array itself,
 * not a copy.
 */
final class Secp224k1FieldElement extends mc0.c_2 {

    @Override
    public boolean d() {
        return z60.p(this.limbs);
    }

    @Override
    public boolean k() {
        return z60.q(this.limbs);
    }

    @Override
    public boolean j() {
        // Parity reads only the lowest bit of limbs[0].
        return (this.limbs[0] & 0x1) == 0x1;
    }

    @Override
    public BigInteger e() {
        return z60.o(this.limbs);
    }

    @Override
    public int c() {
        // Returns ORDER's bit length whatever the element's value.
        return ORDER.bitLength();
    }

    @Override
    public mc0 h(final mc0 b) {
        // Every operation writes into a fresh seven-int array, so neither operand's limbs are
        // changed.
        final int[] z = new int[7];
        sa0.h(this.limbs, ((Secp224k1FieldElement) b).limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public mc0 i(final mc0 b) {
        final int[] z = new int[7];
        sa0.k(this.limbs, ((Secp224k1FieldElement) b).limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public mc0 g(final mc0 b) {
        final int[] z = new int[7];
        sa0.j(this.limbs, ((Secp224k1FieldElement) b).limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public mc0 m() {
        final int[] z = new int[7];
        f70.a(sa0.a, this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public mc0 o() {
        final int[] z = new int[7];
        sa0.f(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public mc0 n() {
        final int[] z = new int[7];
        sa0.d(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public mc0 p() {
        final int[] z = new int[7];
        sa0.g(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Secp224k1FieldElement)) {
            return false;
        }
        final Secp224k1FieldElement o = (Secp224k1FieldElement) other;
        return z60.c(this.limbs, o.limbs);
    }

    @Override
    public int hashCode() {
        return ORDER.hashCode() ^ n60.h(this.limbs, 7);
    }

    // Inverts y and multiplies this element by the result
    @Override
    public mc0 f(final mc0 y) {
        final int[] z = new int[7];
        f70.a(sa0.a, ((Secp224k1FieldElement) y).limbs, z);
        // z is passed as both an input and the output here.
        sa0.j(z, this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    // Square root by a fixed chain of squarings and multiplications; returns null if none exists
    @Override
    public mc0 l() {
        final int[] x = this.limbs;
        // Inputs passing z60.p or z60.q are returned as themselves, skipping the chain.
        if (z60.p(x) || z60.q(x)) {
            return this;
        }
        final int[] t0 = new int[7];
        sa0.d(x, t0);
        sa0.j(t0, x, t0);
        sa0.d(t0, t0);
        sa0.j(t0, x, t0);
        final int[] t1 = new int[7];
        sa0.d(t0, t1);
        sa0.j(t1, x, t1);
        final int[] t2 = new int[7];
        sa0.l(t1, 4, t2);
        sa0.j(t2, t1, t2);
        final int[] t3 = new int[7];
        sa0.l(t2, 3, t3);
        sa0.j(t3, t0, t3);
        sa0.l(t3, 8, t3);
        sa0.j(t3, t2, t3);
        sa0.l(t3, 4, t2);
        sa0.j(t2, t1, t2);
        sa0.l(t2, 19, t1);
        sa0.j(t1, t3, t1);
        final int[] t4 = new int[7];
        sa0.l(t1, 42, t4);
        sa0.j(t4, t1, t4);
        sa0.l(t4, 23, t1);
        sa0.j(t1, t2, t1);
        sa0.l(t1, 84, t2);
        sa0.j(t2, t4, t2);
        sa0.l(t2, 20, t2);
        sa0.j(t2, t3, t2);
        sa0.l(t2, 3, t2);
        sa0.j(t2, x, t2);
        sa0.l(t2, 2, t2);
        sa0.j(t2, x, t2);
        sa0.l(t2, 4, t2);
        sa0.j(t2, t0, t2);
        sa0.d(t2, t2);
        sa0.d(t2, t4);
        // The candidate t2 is squared into t4 and compared with x; on mismatch t2 is multiplied by
        // SQRT_CONSTANT and checked once more, and null follows if both fail.
        if (z60.c(x, t4)) {
            return new Secp224k1FieldElement(t2);
        }
        sa0.j(t2, SQRT_CONSTANT, t2);
        sa0.d(t2, t4);
        if (z60.c(x, t4)) {
            return new Secp224k1FieldElement(t2);
        }
        return null;
    }

    protected Secp224k1FieldElement(final int[] limbs) {
        this.limbs = limbs;
    }

    public Secp224k1FieldElement() {
        this.limbs = new int[7];
    }

    public Secp224k1FieldElement(final BigInteger x) {
        // Null, negative and values at or above ORDER are rejected; ORDER itself throws.
        if (x == null || x.signum() < 0 || x.compareTo(ORDER) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP224K1FieldElement");
        }
        this.limbs = sa0.a(x);
    }

    public static final BigInteger ORDER;
    private static final int[] SQRT_CONSTANT;
    protected int[] limbs;

    static {
        ORDER = ta0.j;
        SQRT_CONSTANT = new int[]{868209154, -587542221, 579297866, -1014948952, -1470801668, 514782679, -1897982644};
    }

}
