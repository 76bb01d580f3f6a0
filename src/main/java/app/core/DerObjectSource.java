/*
 * Reads one vector from the ASN.1 stream parser and wraps it as EncodedContent.
 */
package app.core;

import java.io.IOException;

public final class DerObjectSource implements StreamSource2, ResultFactory {
   private Asn1StreamParser source;

   public DerObjectSource(Asn1StreamParser source) {
      this.source = source;
   }

   /**
    * Turns a checked IOException or an IllegalArgumentException into a DerObjectException that
    * keeps the original as its cause.
    */
   @Override
   public final Asn1Primitive create() {
      try {
         return this.openStream();
      } catch (IOException e) {
         throw new DerObjectException("unable to get DER object", e);
      } catch (IllegalArgumentException e) {
         throw new DerObjectException("unable to get DER object", e);
      }
   }

   @Override
   public final Asn1Primitive openStream() throws IOException {
      try {
         // An IllegalArgumentException here is rethrown as RenderException2 with the same message.
         return new EncodedContent(this.source.readVector());
      } catch (IllegalArgumentException e) {
         throw new RenderException2(e.getMessage(), e);
      }
   }
}
