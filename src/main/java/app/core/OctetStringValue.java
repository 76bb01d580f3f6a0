/*
 * ASN.1 primitive that holds a byte string, writes it with tag 25 and compares it by content.
 */
package app.core;

import java.io.IOException;

public final class OctetStringValue extends Asn1Primitive implements ValueMarker {
   private final byte[] content;

   public OctetStringValue(byte[] content) {
      this.content = ArrayClear.copyOf(content);
   }

   @Override
   public final String getString() {
      // Each byte becomes one char through PdfStrings' Latin-1 conversion.
      return PdfStrings.bytesToLatin1String(this.content);
   }

   @Override
   final int encodedLength() {
      // Encoded size is a fixed 1 byte, plus the byte count of the length field, plus the content.
      return ByteSizes.integerByteCount(this.content.length) + 1 + this.content.length;
   }

   @Override
   final boolean isConstructed() {
      return false;
   }

   @Override
   final void writeValue(DerOutputStream out) throws IOException {
      out.writeEncoded(25, this.content);
   }

   @Override
   final boolean asn1Equals(Asn1Primitive other) {
      if (!(other instanceof OctetStringValue)) {
         return false;
      } else {
         OctetStringValue that = (OctetStringValue)other;
         return ArrayClear.areEqual(this.content, that.content);
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the same content that asn1Equals compares, so equal values get equal hashes.
      return ArrayClear.hashCodeOf(this.content);
   }
}
