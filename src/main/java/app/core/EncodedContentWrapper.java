/*
 * Wraps one ASN.1 primitive so it can be handled as an encodable object; fromObject builds the
 * wrapper from a primitive or from raw encoded bytes.
 */
package app.core;

public final class EncodedContentWrapper extends AbstractEncodable implements MarkerInterface2 {
   private Asn1Primitive content = null;

   private EncodedContentWrapper(Asn1Primitive content) {
      this.content = content;
   }

   public static EncodedContentWrapper fromObject(Object obj) {
      // Null passes through as null, and an existing wrapper is returned unchanged.
      if (obj == null || obj instanceof EncodedContentWrapper) {
         return (EncodedContentWrapper)obj;
      } else if (obj instanceof Asn1Primitive) {
         return new EncodedContentWrapper((Asn1Primitive)obj);
      } else if (obj instanceof byte[]) {
         try {
            // Any parse failure becomes an IllegalArgumentException that carries the parser's
            // message and cause.
            return new EncodedContentWrapper(Asn1Primitive.parse((byte[])obj));
         } catch (Exception e) {
            throw new IllegalArgumentException("unable to parse encoded data: " + e.getMessage(), e);
         }
      } else {
         throw new IllegalArgumentException("unknown object in getInstance()");
      }
   }

   @Override
   public final Asn1Primitive create() {
      return this.content;
   }

   public final Asn1Primitive getContent() {
      return this.content;
   }

   /**
    * Both kind checks go by the runtime class of the wrapped primitive.
    */
   public final boolean isSequence() {
      return this.content instanceof EncodedReader;
   }

   public final boolean isSet() {
      return this.content instanceof ObjectId;
   }
}
