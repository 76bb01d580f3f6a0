/*
 * Builds a SetEnumerator from every byte an Asn1StreamParser yields: openStream2 wraps the parser
 * in a RecordInputStream, openStream reads that stream to the end, and create calls openStream and
 * rethrows any IOException as a DerObjectException.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class ByteSource2 implements StreamSource {
   private Asn1StreamParser source;

   ByteSource2(Asn1StreamParser source) {
      this.source = source;
   }

   @Override
   public final Asn1Primitive create() {
      try {
         return this.openStream();
      } catch (IOException e) {
         throw new DerObjectException("IOException converting stream to byte array: " + e.getMessage(), e);
      }
   }

   @Override
   public final Asn1Primitive openStream() throws IOException {
      // The whole stream is read into memory before the primitive is built, so a large input is
      // held at once.
      return new SetEnumerator(StreamUtils.readAllBytes(this.openStream2()));
   }

   @Override
   public final InputStream openStream2() {
      return new RecordInputStream(this.source);
   }
}
