/*
 * Implements doubling, addition, the combined 2·this + other step and negation for one kind of
 * curve point. Each operation first handles infinity and zero-x inputs, then takes shortcuts when
 * a z equals one to skip multiplications, and returns a new point with a single z. Points compare
 * as equal or opposite by adding two scaled values and testing the sum for zero. The stored y is
 * not the affine y: getYCoord recovers it as (y + x)·x, divided by z when z is not one.
 */
package app.core;

/**
 * The point is read as x, y as its y and zs[0] as its single z; a zero x is handled apart
 * from the general formulas throughout.
 */
final class CurvePoint extends ECPoint.ECPointBase {
   CurvePoint(ECCurve curve, FieldElement x, FieldElement y) {
      super(curve, x, y);
   }

   CurvePoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
      super(curve, x, y, zs);
   }

   /**
    * Computes 2·this + other in one pass only when other has z one and a nonzero x; every other
    * case is reduced to twice() followed by add().
    */
   @Override
   public final ECPoint twicePlus(ECPoint other) {
      if (this.isInfinity()) {
         return other;
      } else if (other.isInfinity()) {
         return this.twice();
      } else {
         ECCurve curve = this.getCurve();
         FieldElement x1 = this.x;
         // A zero-x point doubles to infinity (see twice), so 2·this + other is just other.
         if (x1.isZero()) {
            return other;
         } else {
            FieldElement x2 = other.getRawXCoord();
            FieldElement z2 = other.getZCoord(0);
            if (!x2.isZero() && z2.isOne()) {
               FieldElement y1 = this.y;
               FieldElement z1 = this.zs[0];
               FieldElement y2 = other.getRawYCoord();
               FieldElement x1Sq = x1.square();
               FieldElement y1Sq = y1.square();
               FieldElement z1Sq = z1.square();
               FieldElement t = y1Sq.add(y1.multiply(z1));
               FieldElement u = y2.addOne().multiply(z1Sq).add(y1Sq).multiplyPlusProduct(t, x1Sq, z1Sq);
               FieldElement w = x2.multiply(z1Sq);
               FieldElement v = w.add(t).square();
               // A zero v means the doubled point and other line up in x: a zero u then gives
               // other.twice(), and any other u gives infinity.
               if (v.isZero()) {
                  return u.isZero() ? other.twice() : curve.getInfinity();
               } else if (u.isZero()) {
                  // Zero-x results are built with y one and no explicit z, which is the same shape
                  // that twice() and add() return.
                  return new CurvePoint(curve, u, curve.getOne());
               } else {
                  FieldElement x3 = u.square().multiply(w);
                  FieldElement z3 = u.multiply(v).multiply(z1Sq);
                  FieldElement y3 = u.add(v).square().multiplyPlusProduct(t, y2.addOne(), z3);
                  return new CurvePoint(curve, x3, y3, new FieldElement[]{z3});
               }
            } else {
               // Other either has z other than one or has zero x, so the general formulas handle
               // it.
               return this.twice().add(other);
            }
         }
      }
   }

   @Override
   public final ECPoint add(ECPoint other) {
      // Brings both points to a common z by scaling each x and y by the other point's z, and skips
      // the scaling when that z is one.
      if (this.isInfinity()) {
         return other;
      } else if (other.isInfinity()) {
         return this;
      } else {
         ECCurve curve = this.getCurve();
         FieldElement x1 = this.x;
         FieldElement x2 = other.getRawXCoord();
         if (x1.isZero()) {
            // Swapping the operands sends the zero-x case to the x2-zero branch below; two zero-x
            // points sum to infinity.
            return x2.isZero() ? curve.getInfinity() : other.add(this);
         } else {
            FieldElement y1 = this.y;
            FieldElement z1 = this.zs[0];
            FieldElement y2 = other.getRawYCoord();
            FieldElement z2 = other.getZCoord(0);
            boolean z1IsOne = z1.isOne();
            FieldElement u2;
            FieldElement s2;
            if (!z1IsOne) {
               u2 = x2.multiply(z1);
               s2 = y2.multiply(z1);
            } else {
               u2 = x2;
               s2 = y2;
            }

            boolean z2IsOne = z2.isOne();
            FieldElement s1;
            if (!z2IsOne) {
               x1 = x1.multiply(z2);
               s1 = y1.multiply(z2);
            } else {
               s1 = y1;
            }

            FieldElement a = s1.add(s2);
            FieldElement b = x1.add(u2);
            // A zero b means the scaled x values match: if a is also zero the points are equal and
            // get doubled, otherwise they are opposite and sum to infinity.
            if (b.isZero()) {
               return a.isZero() ? this.twice() : curve.getInfinity();
            } else {
               FieldElement x3;
               FieldElement y3;
               FieldElement z3;
               // When other has zero x, the sum is worked out from this point's affine coordinates
               // through the slope l, so the result has z one.
               if (x2.isZero()) {
                  ECPoint normalized = this.normalize();
                  FieldElement px = normalized.getXCoord();
                  FieldElement py = normalized.getYCoord();
                  FieldElement l = py.add(y2).divide(px);
                  x3 = l.square().add(l).add(px);
                  if (x3.isZero()) {
                     return new CurvePoint(curve, x3, curve.getOne());
                  }

                  y3 = l.multiply(px.add(x3)).add(x3).add(py).divide(x3).add(x3);
                  z3 = curve.fromBigInteger(BigIntConstants.ONE);
               } else {
                  FieldElement bSq = b.square();
                  FieldElement ax1 = a.multiply(x1);
                  FieldElement au2 = a.multiply(u2);
                  x3 = ax1.multiply(au2);
                  if (x3.isZero()) {
                     return new CurvePoint(curve, x3, curve.getOne());
                  }

                  FieldElement c = a.multiply(bSq);
                  // Folding z2 into c lets z3 = c·z1 account for both input z values.
                  if (!z2IsOne) {
                     c = c.multiply(z2);
                  }

                  y3 = au2.add(bSq).squarePlusProduct(c, y1.add(z1));
                  z3 = !z1IsOne ? c.multiply(z1) : c;
               }

               return new CurvePoint(curve, x3, y3, new FieldElement[]{z3});
            }
         }
      }
   }

   @Override
   public final ECPoint twice() {
      if (this.isInfinity()) {
         return this;
      } else {
         ECCurve curve = this.getCurve();
         FieldElement x1 = this.x;
         if (x1.isZero()) {
            return curve.getInfinity();
         } else {
            FieldElement y1 = this.y;
            FieldElement z1 = this.zs[0];
            // When z1 is one, z1Sq and z1Pow4 simply reuse z1, and t avoids a multiplication.
            boolean z1IsOne = z1.isOne();
            FieldElement z1Sq;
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

            // A zero t gives a zero-x result, returned in the same y-one form as the other zero-x
            // results.
            if (t.isZero()) {
               return new CurvePoint(curve, t, curve.getOne());
            } else {
               FieldElement x3 = t.square();
               FieldElement z3;
               if (z1IsOne) {
                  z3 = t;
               } else {
                  z3 = t.multiply(z1Sq);
               }

               FieldElement yx = y1.add(x1).square();
               FieldElement z1Pow4 = !z1IsOne ? z1Sq.square() : z1;
               FieldElement y3 = yx.add(t).add(z1Sq).multiply(yx).add(z1Pow4).add(x3).add(z3);
               return new CurvePoint(curve, x3, y3, new FieldElement[]{z3});
            }
         }
      }
   }

   @Override
   public final ECPoint negate() {
      if (this.isInfinity()) {
         return this;
      } else {
         FieldElement x1 = this.x;
         // A zero-x point is its own negative.
         if (x1.isZero()) {
            return this;
         } else {
            FieldElement y1 = this.y;
            FieldElement z1 = this.zs[0];
            // Negation keeps x and z and adds z to the stored y.
            return new CurvePoint(this.curve, x1, y1.add(z1), new FieldElement[]{z1});
         }
      }
   }

   @Override
   public final FieldElement getYCoord() {
      FieldElement x1 = this.x;
      FieldElement y1 = this.y;
      // Infinity and zero-x points return the stored y unchanged; division by z happens only
      // when z is not one.
      if (!this.isInfinity() && !x1.isZero()) {
         FieldElement y = y1.add(x1).multiply(x1);
         FieldElement z1 = this.zs[0];
         return !z1.isOne() ? y.divide(z1) : y;
      }

      return y1;
   }
}
