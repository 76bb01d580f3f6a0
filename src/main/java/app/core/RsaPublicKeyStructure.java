/*
 * RSA public key held as an ASN.1 sequence of two integers, the modulus and then the public
 * exponent. fromObject parses any input that EncodedReader accepts, and create rebuilds the same
 * two-element sequence.
 */
package app.core;

import java.math.BigInteger;
import java.util.Enumeration;

public final class RsaPublicKeyStructure extends AbstractEncodable {
   private BigInteger modulus;
   private BigInteger publicExponent;

   private RsaPublicKeyStructure(EncodedReader reader) {
      // Exactly two elements are required, and their order is fixed, so the first is always read
      // as the modulus.
      if (reader.size() != 2) {
         throw new IllegalArgumentException("Bad sequence size: " + reader.size());
      } else {
         Enumeration elements = reader.getObjects();
         this.modulus = IntegerValue.fromObject(elements.nextElement()).getValue();
         this.publicExponent = IntegerValue.fromObject(elements.nextElement()).getValue();
      }
   }

   public static RsaPublicKeyStructure fromObject(Object obj) {
      if (obj instanceof RsaPublicKeyStructure) {
         // An existing instance is returned as is.
         return (RsaPublicKeyStructure)obj;
      } else {
         // Null yields null rather than an exception.
         return obj != null ? new RsaPublicKeyStructure(EncodedReader.fromObject(obj)) : null;
      }
   }

   @Override
   public final Asn1Primitive create() {
      ItemList4 items = new ItemList4();
      items.add(new IntegerValue(this.modulus));
      items.add(new IntegerValue(this.publicExponent));
      return new CachedLengthSequence(items);
   }

   public final BigInteger getModulus() {
      return this.modulus;
   }

   public final BigInteger getPublicExponent() {
      return this.publicExponent;
   }
}
