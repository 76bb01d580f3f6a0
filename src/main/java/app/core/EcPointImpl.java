/*
 * Group arithmetic for points on a curve over the binary field handled by Bouncy Castle's
 * SecT571Field, with each point held as x, y and one z coordinate. The stored y is not the affine
 * y: getYCoord recovers it as (y - x)·x, divided by z when z is not one. A point whose x is zero
 * is special throughout: it negates to itself and doubles to infinity. add works on raw 9-long
 * word arrays, while twice, twicePlus and getYCoord use the generic field element methods.
 */
package app.core;

import org.bouncycastle.math.ec.custom.sec.SecT571Field;

final class EcPointImpl extends ECPoint.ECPointBase {
  EcPointImpl(ECCurve curve, FieldElement x, FieldElement y) {
    super(curve, x, y);
  }
  
  EcPointImpl(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] precompZs) {
    super(curve, x, y, precompZs);
  }
  
  /**
   * Computes 2·this + b in one pass; cases the combined formula does not cover are passed on to
   * twice, add or b.twice.
   */
  @Override
  public final ECPoint twicePlus(ECPoint b) {
    if (isInfinity())
      return b; 
    if (b.isInfinity())
      return twice(); 
    ECCurve curve = getCurve();
    FieldElement x1 = this.x;
    // With x1 zero, 2·this is infinity (as twice shows), so the sum is just b.
    if (x1.isZero())
      return b; 
    FieldElement x2 = b.getRawXCoord();
    FieldElement z2 = b.getZCoord(0);
    // The combined formula needs an affine second point.
    if (x2.isZero() || !z2.isOne())
      return twice().add(b); 
    FieldElement y1 = this.y;
    FieldElement z1 = this.zs[0];
    FieldElement y2 = b.getRawYCoord();
    FieldElement x1Sq = x1.square();
    FieldElement y1Sq = y1.square();
    FieldElement z1Sq = z1.square();
    FieldElement y1z1 = y1.multiply(z1);
    FieldElement u1 = y1Sq.subtract(y1z1);
    FieldElement y2Cube = y2.addOne();
    FieldElement v = y2Cube.multiply(z1Sq).subtract(y1Sq).multiplyMinusProduct(u1, x1Sq, z1Sq);
    FieldElement x2z1Sq = x2.multiply(z1Sq);
    FieldElement u2 = x2z1Sq.subtract(u1).square();
    // When u2 is zero the formula cannot finish: a zero v as well gives b doubled, otherwise the
    // result is infinity.
    if (u2.isZero()) {
      if (v.isZero())
        return b.twice(); 
      return curve.getInfinity();
    } 
    // A zero v yields a result with x zero, built through the two-argument constructor with y
    // zero.
    if (v.isZero())
      return new EcPointImpl(curve, v, curve.getZero()); 
    FieldElement u3 = v.square().multiply(x2z1Sq);
    FieldElement v3 = v.multiply(u2).multiply(z1Sq);
    FieldElement u4 = v.subtract(u2).square().multiplyMinusProduct(u1, y2Cube, v3);
    return new EcPointImpl(curve, u3, u4, new FieldElement[] { v3 });
  }
  
  /**
   * Adds without inversion by multiplying each point's x and y by the other point's z so both
   * share a denominator; a z equal to one skips that step, leaving tb or tz null.
   */
  @Override
  public final ECPoint add(ECPoint b) {
    if (isInfinity())
      return b; 
    if (b.isInfinity())
      return this; 
    ECCurve curve = getCurve();
    Sect571FieldElement x1 = (Sect571FieldElement)this.x;
    Sect571FieldElement x2 = (Sect571FieldElement)b.getRawXCoord();
    // If this point has x zero, the sum is retried from the other side so the x2-zero branch below
    // handles it; two x-zero points sum to infinity, as twice gives for such a point.
    if (x1.isZero()) {
      if (x2.isZero())
        return curve.getInfinity(); 
      return b.add(this);
    } 
    Sect571FieldElement y1 = (Sect571FieldElement)this.y;
    Sect571FieldElement z1 = (Sect571FieldElement)this.zs[0];
    Sect571FieldElement y2 = (Sect571FieldElement)b.getRawYCoord();
    Sect571FieldElement z2 = (Sect571FieldElement)b.getZCoord(0);
    // Each field value fills 9 longs; these buffers are reused, so t1, t2 and t3 change meaning as
    // the method goes on.
    long[] tt1 = new long[9];
    long[] t1 = new long[9];
    long[] t2 = new long[9];
    long[] t3 = new long[9];
    long[] tb = z1.isOne() ? null : SecT571Field.precompMultiplicand(z1.words);
    if (tb != null) {
      SecT571Field.multiplyPrecomp(x2.words, tb, t1);
      SecT571Field.multiplyPrecomp(y2.words, tb, t3);
    } 
    long[] tc = (tb == null) ? x2.words : t1;
    long[] td = (tb == null) ? y2.words : t3;
    long[] tz = z2.isOne() ? null : SecT571Field.precompMultiplicand(z2.words);
    long[] x1b = x1.words;
    long[] y1b = y1.words;
    if (tz != null) {
      SecT571Field.multiplyPrecomp(x1.words, tz, tt1);
      x1b = tt1;
      SecT571Field.multiplyPrecomp(y1.words, tz, t2);
      y1b = t2;
    } 
    // Adding in this field is XOR: t2 becomes y1·z2 + y2·z1 and t3 becomes x1·z2 + x2·z1.
    SecT571Field.add(y1b, td, t2);
    SecT571Field.add(x1b, tc, t3);
    // Equal scaled x values mean equal or opposite points: equal y values as well mean doubling,
    // otherwise the points cancel to infinity.
    if (FieldElementArrays.isZero(t3)) {
      if (FieldElementArrays.isZero(t2))
        return twice(); 
      return curve.getInfinity();
    } 
    Sect571FieldElement x3;
    Sect571FieldElement y3;
    Sect571FieldElement z3;
    // When b has x zero, the sum is computed from this point's affine coordinates using field
    // division, and is returned with z set to one.
    if (x2.isZero()) {
      ECPoint p = normalize();
      Sect571FieldElement pZ = (Sect571FieldElement)p.getXCoord();
      FieldElement pY = p.getAffineYCoord();
      FieldElement v = pY.subtract(y2).divide(pZ);
      x3 = (Sect571FieldElement)v.square().subtract(v).subtract(pZ);
      if (x3.isZero())
        return new EcPointImpl(curve, x3, curve.getZero()); 
      y3 = (Sect571FieldElement)v.multiply(pZ.subtract(x3)).subtract(x3).subtract(pY).divide(x3).subtract(x3);
      z3 = (Sect571FieldElement)curve.fromBigInteger(BigIntConstants.ONE);
    } else {
      // t3 becomes the square of the x difference; x3 is the product of the two scaled x values,
      // each first multiplied by the y difference.
      SecT571Field.square(t3, t3);
      long[] v = SecT571Field.precompMultiplicand(t2);
      SecT571Field.multiplyPrecomp(x1b, v, tt1);
      SecT571Field.multiplyPrecomp(tc, v, t1);
      x3 = new Sect571FieldElement(tt1);
      SecT571Field.multiply(tt1, t1, x3.words);
      if (x3.isZero())
        return new EcPointImpl(curve, x3, curve.getZero()); 
      z3 = new Sect571FieldElement(t2);
      SecT571Field.multiplyPrecomp(t3, v, z3.words);
      // z3 takes the z2 factor here but the z1 factor only after y3 has used it, so these two
      // steps must keep this order.
      if (tz != null)
        SecT571Field.multiplyPrecomp(z3.words, tz, z3.words); 
      // tt holds an unreduced double-width value of 18 longs; reduce brings it back to 9 words in
      // y3.
      long[] tt = new long[18];
      SecT571Field.add(t1, t3, t3);
      SecT571Field.squareAddToExt(t3, tt);
      SecT571Field.add(y1.words, z1.words, t3);
      SecT571Field.multiplyAddToExt(t3, z3.words, tt);
      y3 = new Sect571FieldElement(t3);
      SecT571Field.reduce(tt, y3.words);
      if (tb != null)
        SecT571Field.multiplyPrecomp(z3.words, tb, z3.words); 
    } 
    return new EcPointImpl(curve, x3, y3, new FieldElement[] { z3 });
  }
  
  /**
   * Doubles in projective form; when z is one, the squares of z collapse to z itself and s needs
   * one product fewer.
   */
  @Override
  public final ECPoint twice() {
    if (isInfinity())
      return this; 
    ECCurve curve = getCurve();
    FieldElement x1 = this.x;
    if (x1.isZero())
      return curve.getInfinity(); 
    FieldElement y1 = this.y;
    FieldElement z1 = this.zs[0];
    boolean z1IsOne = z1.isOne();
    FieldElement t = z1IsOne ? z1 : z1.square();
    FieldElement s = z1IsOne ? y1.square().subtract(y1) : y1.subtract(z1).multiply(y1);
    // A zero s gives a double with x zero, returned with y zero through the two-argument
    // constructor.
    if (s.isZero())
      return new EcPointImpl(curve, s, curve.getZero()); 
    FieldElement m = s.square();
    FieldElement k = z1IsOne ? s : s.multiply(t);
    FieldElement h = y1.subtract(x1).square();
    FieldElement i = z1IsOne ? z1 : t.square();
    FieldElement j = h.subtract(s).subtract(t).multiply(h).subtract(i).subtract(m).subtract(k);
    return new EcPointImpl(curve, m, j, new FieldElement[] { k });
  }
  
  /**
   * Negation keeps x and z and changes only the stored y.
   */
  @Override
  public final ECPoint negate() {
    if (isInfinity())
      return this; 
    FieldElement x1 = this.x;
    if (x1.isZero())
      return this; 
    FieldElement y1 = this.y;
    FieldElement z1 = this.zs[0];
    return new EcPointImpl(this.curve, x1, y1.subtract(z1), new FieldElement[] { z1 });
  }
  
  /**
   * For infinity or an x-zero point, the raw y is returned unchanged.
   */
  @Override
  public final FieldElement getYCoord() {
    FieldElement x = this.x;
    FieldElement y = this.y;
    if (isInfinity() || x.isZero())
      return y; 
    FieldElement t = y.subtract(x).multiply(x);
    FieldElement z = this.zs[0];
    if (!z.isOne())
      t = t.divide(z); 
    return t;
  }
}
