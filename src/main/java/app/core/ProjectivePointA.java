/*
 * Implements doubling, addition, combined double-and-add, negation and affine y recovery for
 * points stored as x, y and one Z. Points with x zero are handled apart: doubling one gives
 * infinity, and results landing on x zero are returned as (0, b). Unlike ProjectivePointB, no
 * formula reads the curve's a coefficient.
 */
package app.core;

final class ProjectivePointA extends ECPoint.ECPointBase {

	ProjectivePointA(ECCurve curve, FieldElement x, FieldElement y) {
		super(curve, x, y);
	}

	ProjectivePointA(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
		super(curve, x, y, zs);
	}

	@Override
	public final ECPoint twicePlus(ECPoint p) {
		if (isInfinity()) {
			return p;
		}
		if (p.isInfinity()) {
			return twice();
		}

		ECCurve c = getCurve();
		FieldElement x1 = x;
		if (x1.isZero()) {
			return p;
		}

		FieldElement x2 = p.getRawXCoord(), z2 = p.getZCoord(0);
		if (!x2.isZero() && z2.isOne()) {
			// Faster addition when p.Z = 1
			FieldElement y1 = y, z1 = zs[0];
			FieldElement x2a = p.getRawYCoord();
			FieldElement x1Sq = x1.square();
			FieldElement y1Sq = y1.square();
			FieldElement z1Sq = z1.square();
			FieldElement y1Z1 = y1.multiply(z1);
			FieldElement T = y1Sq.add(y1Z1);
			FieldElement x2aPlusOne = x2a.addOne();
			FieldElement L = x2aPlusOne.multiply(z1Sq).add(y1Sq).multiplyPlusProduct(T, x1Sq, z1Sq);
			FieldElement x3 = x2.multiply(z1Sq);
			FieldElement x3Sq = x3.add(T).square();
			// These cases are caught first because Z3 = L * x3Sq * z1Sq would be zero if L or x3Sq
			// were.
			if (x3Sq.isZero()) {
				if (L.isZero()) {
					return p.twice();
				}
				return c.getInfinity();
			}
			if (L.isZero()) {
				return new ProjectivePointA(c, L, c.getB());
			}
			FieldElement x3New = L.square().multiply(x3);
			FieldElement Z3 = L.multiply(x3Sq).multiply(z1Sq);
			FieldElement Y3 = L.add(x3Sq).square().multiplyPlusProduct(T, x2aPlusOne, Z3);
			return new ProjectivePointA(c, x3New, Y3, new FieldElement[] { Z3 });
		}
		return twice().add(p);
	}
	
	@Override
	public final ECPoint add(ECPoint b) {

		if (isInfinity()) {
			return b;
		}
		if (b.isInfinity()) {
			return this;
		}

		ECCurve curve = getCurve();
		FieldElement x1 = x;
		FieldElement x2 = b.getRawXCoord();

		// With this at x zero, b.add(this) handles the pair through the other point's general
		// path; two x-zero points sum to infinity.
		if (x1.isZero()) {
			if (x2.isZero()) {
				return curve.getInfinity();
			}
			return b.add(this);
		}

		FieldElement y1 = y, z1 = zs[0];
		FieldElement y2 = b.getRawYCoord(), z2 = b.getZCoord(0);

		// Each point's coordinates are scaled by the other's Z, skipping the multiply when a Z is
		// one, so u and v compare both points on a common denominator.
		final boolean z1IsOne = z1.isOne();

		FieldElement u1, v1;
		if (!z1IsOne) {
			u1 = x2.multiply(z1);
			v1 = y2.multiply(z1);
		} else {
			u1 = x2;
			v1 = y2;
		}

		final boolean z2IsOne = z2.isOne();

		FieldElement u2, v2;
		if (!z2IsOne) {
			u2 = x1.multiply(z2);
			v2 = y1.multiply(z2);
		} else {
			u2 = x1;
			v2 = y1;
		}

		FieldElement u = v2.add(v1);
		FieldElement v = u2.add(u1);

		// v zero with u zero is treated as equal points and doubled; v zero alone as opposite
		// points, giving infinity.
		if (v.isZero()) {
			if (u.isZero()) {
				return twice();
			}
			return curve.getInfinity();
		}

		FieldElement x3, y3, z3;
		// When b has x zero, this is normalized and an affine slope l is used, so the result has Z
		// one.
		if (x2.isZero()) {
			ECPoint normThis = normalize();
			FieldElement xn = normThis.getXCoord();
			FieldElement yn = normThis.getYCoord();
			FieldElement l = yn.add(y2).divide(xn);

			x3 = l.square().add(l).add(xn);
			if (x3.isZero()) {
				return new ProjectivePointA(curve, x3, curve.getB());
			}

			y3 = l.multiply(xn.add(x3)).add(x3).add(yn).divide(x3).add(x3);
			z3 = curve.fromBigInteger(CurveConstants.ONE);
		} else {
			FieldElement vSquared = v.square();
			FieldElement au1 = u.multiply(u2);
			FieldElement au2 = u.multiply(u1);

			x3 = au1.multiply(au2);
			// A zero x3 returns the special point (0, b) instead of continuing with a zero factor.
			if (x3.isZero()) {
				return new ProjectivePointA(curve, x3, curve.getB());
			}

			FieldElement uvSquared = u.multiply(vSquared);
			if (!z2IsOne) {
				uvSquared = uvSquared.multiply(z2);
			}

			y3 = au2.add(vSquared).squarePlusProduct(uvSquared, y1.add(z1));
			z3 = !z1IsOne ? uvSquared.multiply(z1) : uvSquared;
		}

		return new ProjectivePointA(curve, x3, y3, new FieldElement[] { z3 });
	}

	@Override
	public final ECPoint twice() {
		if (isInfinity()) {
			return this;
		}

		ECCurve c = getCurve();
		FieldElement x1 = x;
		if (x1.isZero()) {
			return c.getInfinity();
		}

		FieldElement y1 = y, z1 = zs[0];
		boolean z1IsOne = z1.isOne();

		FieldElement z1Sq;
		// With Z one, squaring and multiplying by one are skipped; for example t becomes y^2 + y.
		if (z1IsOne) {
			z1Sq = z1;
		} else {
			z1Sq = z1.square();
		}

		FieldElement t;
		if (z1IsOne) {
			t = y1.square().add(y1);
		} else {
			t = y1.add(z1).multiply(y1);
		}

		// A zero t would make both x3 = t^2 and Z3 zero, so the special point (0, b) is returned
		// instead.
		if (t.isZero()) {
			return new ProjectivePointA(c, t, c.getB());
		}

		FieldElement x3 = t.square();
		FieldElement Z3;
		if (z1IsOne) {
			Z3 = t;
		} else {
			Z3 = t.multiply(z1Sq);
		}

		FieldElement t1 = y1.add(x1).square();
		FieldElement t2 = !z1IsOne ? z1Sq.square() : z1;
		FieldElement y3 = t1.add(t).add(z1Sq).multiply(t1).add(t2).add(x3).add(Z3);

		return new ProjectivePointA(c, x3, y3, new FieldElement[] { Z3 });
	}

	@Override
	public final ECPoint negate() {
		if (isInfinity()) {
			return this;
		}

		FieldElement x1 = x;
		// A point with x zero is returned unchanged, as its own negative.
		if (x1.isZero()) {
			return this;
		}

		FieldElement y1 = y;
		FieldElement z1 = zs[0];

		return new ProjectivePointA(curve, x1, y1.add(z1), new FieldElement[] { z1 });
	}


	@Override
	public final FieldElement getYCoord() {
		FieldElement u = x, v = y;
		if (isInfinity() || u.isZero()) {
			return v;
		}
		// Affine y is (y + x) * x, divided by Z when Z is not one; at infinity or x zero the
		// stored y is returned as is.
		FieldElement y = v.add(u).multiply(u);
		FieldElement z = zs[0];
		if (!z.isOne()) {
			y = y.divide(z);
		}

		return y;

	}

}
