/*
 * Holds a point as three BigInteger coordinates, optionally with curve bytes, all set at
 * construction and only read afterwards.
 */
package app.core;

import java.math.BigInteger;

public class CurvePoint4{
  private BigInteger z, x, y;
  private TypedBytes curve;

  public CurvePoint4(BigInteger x, BigInteger y, BigInteger z){
    this.z = z;
    this.x = x;
    this.y = y;
  }

  public CurvePoint4(BigInteger x, BigInteger y, BigInteger z, TypedBytes curve){
    this.z = z;
    this.x = x;
    this.y = y;
    this.curve = curve;
  }

  public final BigInteger getZ(){
    return z;
  }

  public final BigInteger getX(){
    return x;
  }

  public final BigInteger getY(){
    return y;
  }

  public final TypedBytes getCurve(){
    return curve;
  }

  /**
   * Equality and the hash use only x, y and z, so equal coordinates on different curves match; a
   * null coordinate makes either of them throw.
   */
  @Override
  public boolean equals(Object obj){
    if (!(obj instanceof CurvePoint4))
      return false;
    CurvePoint4 other = (CurvePoint4) obj;
    return other.x.equals(x) && other.y.equals(y) && other.z.equals(z);
  }

  @Override
  public int hashCode(){
    return (z.hashCode() * 31 + x.hashCode()) * 31 + y.hashCode();
  }
}
