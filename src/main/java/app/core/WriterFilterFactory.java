/*
 * Builds writer filters whose only setting is a flag passed to each EscapingWriter they create;
 * the ASCII factory passes true, the binary one false.
 */
package app.core;

import java.io.Writer;

public final class WriterFilterFactory implements WriterFilter {

   private boolean enabled;

   private WriterFilterFactory(boolean ascii) {
      this.enabled = ascii;
   }

   public static WriterFilterFactory createAsciiFilter() {
      return new WriterFilterFactory(true);
   }

   public static WriterFilterFactory createBinaryFilter() {
      return new WriterFilterFactory(false);
   }

   @Override
   public final Writer wrap(Writer wrapped) {
      return new EscapingWriter(wrapped, enabled);
   }

}
