/*
 * Same operations and special cases as ProjectivePointA, but the doubling and addition formulas
 * also bring in the curve coefficient a, and results landing on x zero are returned as (0,
 * sqrt(b)) rather than (0, b). Points store x, y and one Z; affine y is recovered as (y + x) * x
 * divided by Z.
 */
package app.core;

final class ProjectivePointB extends ECPoint.ECPointBase {

	ProjectivePointB(ECCurve curve, FieldElement x, FieldElement y) {
		super(curve, x, y);
	}

	ProjectivePointB(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
		super(curve, x, y, zs);
	}

	@Override
	public final ECPoint twicePlus(ECPoint b) {
		if (this.isInfinity()) {
			return b;
		}
		if (b.isInfinity()) {
			return this.twice();
		}

		ECCurve curve = getCurve();
		FieldElement x1 = this.x;
		if (x1.isZero()) {
			return b;
		}

		FieldElement x2 = b.getRawXCoord(), z2 = b.getZCoord(0);

		if (!x2.isZero() && z2.isOne()) { // Faster addition when b.Z = 1
			FieldElement y1 = this.y, z1 = this.zs[0];
			FieldElement x2a = b.getRawYCoord();
			FieldElement x1Sq = x1.square();
			FieldElement y1Sq = y1.square();
			FieldElement z1Sq = z1.square();
			FieldElement y1z1 = y1.multiply(z1);

			// tt2 is a*Z1^2 + y1^2 + y1*Z1, which is ProjectivePointA's T with the a term added;
			// with a zero it reduces to that T.
			FieldElement tt2 = curve.getA().multiply(z1Sq).add(y1Sq).add(y1z1);
			FieldElement tt1 = x2a.addOne();
			FieldElement ll = curve.getA().add(tt1).multiply(z1Sq).add(y1Sq).multiplyPlusProduct(tt2, x1Sq, z1Sq);
			FieldElement t = x2.multiply(z1Sq);
			FieldElement tt5 = t.add(tt2).square();
			// Degenerate results are caught here because the new Z = ll * tt5 * Z1^2 would be zero
			// if either ll or tt5 were.
			if (tt5.isZero()) {
				if (ll.isZero()) {
					return b.twice();
				}
				return curve.getInfinity();
			}
			if (ll.isZero()) {
				// (0, sqrt(b)) is the form this class uses for a result with x zero.
				return new ProjectivePointB(curve, ll, curve.getB().sqrt());
			}
			x1 = ll.square().multiply(t);
			z1 = ll.multiply(tt5).multiply(z1Sq);
			y1 = ll.add(tt5).square().multiplyPlusProduct(tt2, tt1, z1);
			return new ProjectivePointB(curve, x1, y1, new FieldElement[] { z1 });
		}

		// Without the shortcut, 2*this + b is formed as a separate doubling and addition.
		return this.twice().add(b);
	}

	@Override
	public final ECPoint add(ECPoint b) {
		if (this.isInfinity()) {
			return b;
		}
		if (b.isInfinity()) {
			return this;
		}

		ECCurve curve = this.getCurve();
		FieldElement x1 = this.x;
		FieldElement x2 = b.getRawXCoord();
		// With this at x zero, b.add(this) handles the pair, unless both have x zero, which sums
		// to infinity.
		if (x1.isZero()) {
			if (x2.isZero()) {
				return curve.getInfinity();
			}
			return b.add(this);
		}

		FieldElement y1 = this.y, z1 = this.zs[0];
		FieldElement y2 = b.getRawYCoord(), z2 = b.getZCoord(0);

		final boolean z1IsOne = z1.isOne();
		FieldElement u1 = x2, v1 = y2;
		if (!z1IsOne) {
			u1 = u1.multiply(z1);
			v1 = v1.multiply(z1);
		}

		final boolean z2IsOne = z2.isOne();
		FieldElement u2 = x1, v2 = y1;
		if (!z2IsOne) {
			u2 = u2.multiply(z2);
			v2 = v2.multiply(z2);
		}

		FieldElement u = v2.add(v1);
		FieldElement v = u2.add(u1);
		// v zero with u zero means equal points, so doubling is used; v zero alone means opposite
		// points and infinity.
		if (v.isZero()) {
			if (u.isZero()) {
				return this.twice();
			}
			return curve.getInfinity();
		}

		FieldElement x3, y3, z3;
		
		if (x2.isZero()) {
			ECPoint normThis = this.normalize();
			FieldElement xn = normThis.getXCoord();
			FieldElement yn = normThis.getYCoord();
			FieldElement l = yn.add(y2).divide(xn);

			// The affine branch adds a to x3 and returns Z one after dividing by xn and x3.
			x3 = l.square().add(l).add(xn).add(curve.getA());
			if (x3.isZero()) {
				return new ProjectivePointB(curve, x3, curve.getB().sqrt());
			}

			y3 = l.multiply(xn.add(x3)).add(x3).add(yn).divide(x3).add(x3);
			z3 = curve.fromBigInteger(CurveConstants.ONE);
		} else {
			FieldElement vSquared = v.square();
			FieldElement au1 = u.multiply(u2);
			FieldElement au2 = u.multiply(u1);

			x3 = au1.multiply(au2);
			if (x3.isZero()) {
				return new ProjectivePointB(curve, x3, curve.getB().sqrt());
			}

			FieldElement uvSquared = u.multiply(vSquared);
			// uvSquared takes b's Z here; this point's Z is applied in z3 below only when it is
			// not one.
			if (!z2IsOne) {
				uvSquared = uvSquared.multiply(z2);
			}

			y3 = au2.add(vSquared).squarePlusProduct(uvSquared, y1.add(z1));
			z3 = !z1IsOne ? uvSquared.multiply(z1) : uvSquared;
		}

		return new ProjectivePointB(curve, x3, y3, new FieldElement[] { z3 });
	}

	@Override
	public final ECPoint twice() {
		if (this.isInfinity()) {
			return this;
		}

		ECCurve curve = this.getCurve();
		FieldElement x = this.x;
		if (x.isZero()) {
			return curve.getInfinity();
		}

		FieldElement y = this.y, z = this.zs[0];
		boolean z1IsOne = z.isOne();

		// With Z one, t, Z^2 and a*Z^2 collapse to y, 1 and a, saving multiplications.
		FieldElement t = z1IsOne ? y : y.multiply(z);
		FieldElement z1Squared = z1IsOne ? z : z.square();
		FieldElement g = (curve.getA());
		FieldElement aa = z1IsOne ? g : g.multiply(z1Squared);

		FieldElement ww = y.square().add(t).add(aa);
		// A zero ww would zero both x3 and the new Z, so the special point is returned.
		if (ww.isZero()) {
			return new ProjectivePointB(curve, ww, curve.getB().sqrt());
		}

		FieldElement x3 = ww.square();
		FieldElement dd = z1IsOne ? ww : ww.multiply(z1Squared);
		FieldElement xz1 = z1IsOne ? x : x.multiply(z);
		FieldElement y3 = xz1.squarePlusProduct(ww, t).add(x3).add(dd);

		return new ProjectivePointB(curve, x3, y3, new FieldElement[] { dd });
	}

	@Override
	public final ECPoint negate() {
		if (this.isInfinity()) {
			return this;
		}

		FieldElement x1 = this.x;
		if (x1.isZero()) {
			return this;
		}

		FieldElement y1 = this.y, z1 = this.zs[0];
		// Negation keeps x and Z and adds Z to y; an x-zero point was already returned as its own
		// negative.
		return new ProjectivePointB(this.curve, x1, y1.add(z1), new FieldElement[] { z1 });
	}


	@Override
	public final FieldElement getYCoord() {
		FieldElement u = this.x, v = this.y;
		if (this.isInfinity() || u.isZero()) {
			return v;
		}

		FieldElement y = v.add(u).multiply(u);
		FieldElement z = this.zs[0];
		if (!z.isOne()) {
			y = y.divide(z);
		}

		return y;

	}

	
}
