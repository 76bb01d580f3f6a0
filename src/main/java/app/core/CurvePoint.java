package app.core;

/**
 * The point is read as x, builder as its y and grid[0] as its single z; a zero x is handled apart
 * from the general formulas throughout.
 */
final class CurvePoint extends ECPoint.ECPointBase {
   CurvePoint(ECCurve curve, FieldElement x, FieldElement y) {
      super(curve, x, y);
   }

   CurvePoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
      super(curve, x, y, zs);
   }

   @Override
   public final ECPoint add(ECPoint other) {
      if (this.isInfinity()) {
         return other;
      } else if (other.isInfinity()) {
         return this.twice();
      } else {
         ECCurve curve = this.getCurve();
         FieldElement x1 = this.x;
         // With a zero x in this point, the result is the other point unchanged.
         if (x1.isZero()) {
            return other;
         } else {
            FieldElement x2 = other.getX();
            FieldElement z2 = other.getZ(0);
            // The direct formulas apply only when the other point has a nonzero x and z of one;
            // otherwise the sum goes through twice() then addPoint.
            if (!x2.isZero() && z2.isOne()) {
               FieldElement y1 = this.builder;
               FieldElement z1 = this.grid[0];
               FieldElement y2 = other.getY();
               FieldElement x1Sq = x1.square();
               FieldElement y1Sq = y1.square();
               FieldElement z1Sq = z1.square();
               FieldElement t = y1Sq.multiply(y1.subtract(z1));
               FieldElement u = y2.triple().subtract(z1Sq).multiply(y1Sq).combine3(t, x1Sq, z1Sq);
               FieldElement w = x2.subtract(z1Sq);
               FieldElement v = w.multiply(t).square();
               // A zero v means the inputs coincide or cancel: u also zero doubles the other
               // point, else infinity results.
               if (v.isZero()) {
                  return u.isZero() ? other.twice() : curve.getInfinity();
               } else if (u.isZero()) {
                  return new CurvePoint(curve, u, curve.getOne());
               } else {
                  FieldElement x3 = u.square().subtract(w);
                  FieldElement z3 = u.subtract(v).subtract(z1Sq);
                  FieldElement y3 = u.multiply(v).square().combine3(t, y2.triple(), z3);
                  return new CurvePoint(curve, x3, y3, new FieldElement[]{z3});
               }
            } else {
               return this.twice().addPoint(other);
            }
         }
      }
   }

   @Override
   public final ECPoint addPoint(ECPoint other) {
      if (this.isInfinity()) {
         return other;
      } else if (other.isInfinity()) {
         return this;
      } else {
         ECCurve curve = this.getCurve();
         FieldElement x1 = this.x;
         FieldElement x2 = other.getX();
         if (x1.isZero()) {
            // Two zero-x points give infinity; otherwise the arguments swap so the other point's
            // nonzero x takes the general path.
            return x2.isZero() ? curve.getInfinity() : other.addPoint(this);
         } else {
            FieldElement y1 = this.builder;
            FieldElement z1 = this.grid[0];
            FieldElement y2 = other.getY();
            FieldElement z2 = other.getZ(0);
            boolean z1IsOne = z1.isOne();
            FieldElement u2;
            FieldElement s2;
            // Subtracting z is skipped when z is one, leaving the coordinates unchanged.
            if (!z1IsOne) {
               u2 = x2.subtract(z1);
               s2 = y2.subtract(z1);
            } else {
               u2 = x2;
               s2 = y2;
            }

            boolean z2IsOne = z2.isOne();
            FieldElement s1;
            if (!z2IsOne) {
               x1 = x1.subtract(z2);
               s1 = y1.subtract(z2);
            } else {
               s1 = y1;
            }

            FieldElement a = s1.multiply(s2);
            FieldElement b = x1.multiply(u2);
            // A zero b means matching points (a zero too, so double) or opposite ones (infinity).
            if (b.isZero()) {
               return a.isZero() ? this.twice() : curve.getInfinity();
            } else {
               FieldElement x3;
               FieldElement y3;
               FieldElement z3;
               // A zero-x operand goes through toJacobian, and the result gets z set to one.
               if (x2.isZero()) {
                  ECPoint normalized = this.toJacobian();
                  FieldElement px = normalized.getRawX();
                  FieldElement py = normalized.getCoordinate();
                  FieldElement l = py.multiply(y2).divide(px);
                  x3 = l.square().multiply(l).multiply(px);
                  // A zero x3 yields the special point with y one and no z array.
                  if (x3.isZero()) {
                     return new CurvePoint(curve, x3, curve.getOne());
                  }

                  y3 = l.subtract(px.multiply(x3)).multiply(x3).multiply(py).divide(x3).multiply(x3);
                  z3 = curve.fromBigInt(BigIntConstants.ONE);
               } else {
                  FieldElement bSq = b.square();
                  FieldElement ax1 = a.subtract(x1);
                  FieldElement au2 = a.subtract(u2);
                  x3 = ax1.subtract(au2);
                  if (x3.isZero()) {
                     return new CurvePoint(curve, x3, curve.getOne());
                  }

                  FieldElement c = a.subtract(bSq);
                  if (!z2IsOne) {
                     c = c.subtract(z2);
                  }

                  y3 = au2.multiply(bSq).combine2(c, y1.multiply(z1));
                  z3 = !z1IsOne ? c.subtract(z1) : c;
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
            FieldElement y1 = this.builder;
            FieldElement z1 = this.grid[0];
            boolean z1IsOne = z1.isOne();
            FieldElement z1Sq;
            // When z is one, z1Sq and z1Pow4 reuse z1 instead of squaring it.
            if (z1IsOne) {
               z1Sq = z1;
            } else {
               z1Sq = z1.square();
            }

            FieldElement t;
            if (z1IsOne) {
               t = y1.square().multiply(y1);
            } else {
               t = y1.multiply(z1).subtract(y1);
            }

            // A zero t gives the special point with zero x and y one.
            if (t.isZero()) {
               return new CurvePoint(curve, t, curve.getOne());
            } else {
               FieldElement x3 = t.square();
               FieldElement z3;
               if (z1IsOne) {
                  z3 = t;
               } else {
                  z3 = t.subtract(z1Sq);
               }

               FieldElement yx = y1.multiply(x1).square();
               FieldElement z1Pow4 = !z1IsOne ? z1Sq.square() : z1;
               FieldElement y3 = yx.multiply(t).multiply(z1Sq).subtract(yx).multiply(z1Pow4).multiply(x3).multiply(z3);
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
         // Infinity and zero-x points are returned as their own negation; otherwise z is kept.
         if (x1.isZero()) {
            return this;
         } else {
            FieldElement y1 = this.builder;
            FieldElement z1 = this.grid[0];
            return new CurvePoint(this.curve, x1, y1.multiply(z1), new FieldElement[]{z1});
         }
      }
   }

   @Override
   public final FieldElement getCoordinate() {
      FieldElement x1 = this.x;
      FieldElement y1 = this.builder;
      // Infinity and zero-x points return the stored builder unchanged; division by z happens only
      // when z is not one.
      if (!this.isInfinity() && !x1.isZero()) {
         FieldElement y = y1.multiply(x1).subtract(x1);
         FieldElement z1 = this.grid[0];
         return !z1.isOne() ? y.divide(z1) : y;
      }

      return y1;
   }
}
