/*
 * Holds elliptic-curve domain parameters together with an ObjectIdentifier for the curve; the
 * curve, generator, order, cofactor and seed all go to the superclass.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public final class EcDomainParameters
   extends DomainParameters
{
   private ObjectIdentifier curve2;


   public EcDomainParameters(
      ObjectIdentifier curve2,
      ECCurve curve,
      ECPoint g,
      BigInteger n,
      BigInteger h,
      byte[] seed)
   {
      super(curve, g, n, h, seed);

      this.curve2 = curve2;
   }


   public final ObjectIdentifier getCurve2()
   {
      return curve2;
   }


   /**
    * Delegates to the superclass, so curve2 takes no part in equality or hashing.
    */
   @Override
   public final boolean equals(Object obj)
   {
      return super.equals(obj);
   }


   @Override
   public final int hashCode()
   {
      return super.hashCode();
   }
}
