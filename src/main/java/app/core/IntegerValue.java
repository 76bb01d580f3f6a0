package app.core;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An ASN.1 INTEGER (universal tag 2), kept as its two's-complement big-endian bytes.
 */
public final class IntegerValue extends Asn1Primitive {
   private final byte[] bytes;

   public IntegerValue(long value) {
      this(BigInteger.valueOf(value));
   }

   public IntegerValue(BigInteger value) {
      this.bytes = value.toByteArray();
   }

   /**
    * The object itself when it is an IntegerValue; anything else is not an INTEGER.
    */
   public static IntegerValue fromObject(Object obj) {
      if (obj == null || obj instanceof IntegerValue) {
         return (IntegerValue)obj;
      }
      throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
   }

   /** Same as {@link #fromObject(Object)}, for a parsed primitive. */
   public static IntegerValue parse(Asn1Primitive obj) {
      return fromObject(obj);
   }

   public final BigInteger getValue() {
      return new BigInteger(this.bytes);
   }

   @Override
   final int encodedLength() {
      // One tag byte, the length field and the content bytes.
      return 1 + ByteSizes.integerByteCount(this.bytes.length) + this.bytes.length;
   }

   @Override
   final boolean isConstructed() {
      return false;
   }

   @Override
   final void writeValue(DerOutputStream out) throws IOException {
      out.writeEncoded(2, this.bytes);
   }

   @Override
   final boolean asn1Equals(Asn1Primitive other) {
      if (!(other instanceof IntegerValue)) {
         return false;
      }
      return ArrayClear.areEqual(this.bytes, ((IntegerValue)other).bytes);
   }

   @Override
   public final int hashCode() {
      return ArrayClear.hashCodeOf(this.bytes);
   }

   @Override
   public String toString() {
      return getValue().toString();
   }
}
