/*
 * Adapts document loading to the stream-source contract: isEmpty and readNext report nothing, and
 * reset does the actual work. At depth 2 reset first tries the Word reader on the destination. If
 * that reader is not tried or returns false, reset builds a DocumentReader from the parser state's
 * container and blank-line flag, or from a new container over the destination, and loads the
 * document.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.ByteSink2;

final class ExportAction implements app.layout2.StreamSource {
   private LoadOptions source;
   private BlockParserState settings;
   private ByteSink2 destination;
   private app.layout2.Document owner;

   ExportAction(ByteSink2 destination, LoadOptions source, BlockParserState settings, Document owner) {
      this.source = source;
      this.settings = settings;
      this.destination = destination;
      this.owner = owner;
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @Override
   public ByteSink2 readNext() {
      return null;
   }

   @Override
   public void reset() {
      // The Word reader runs only at depth exactly 2; a false return from it still falls through
      // to the general reader.
      if (this.source.getDepth() != 2 || !WordDocumentReader.read(this.destination, this.owner)) {
         BlockParserState state = this.settings;
         boolean lastLineBlank = false;
         BlockContainer container;
         if (state != null) {
            container = this.settings.getContainer();
            lastLineBlank = this.settings.isLastLineBlank();
         } else {
            container = new BlockContainer(this.destination);
         }

         // The reader rejects unsupported formats and wrong passwords with checked exceptions,
         // which reset cannot declare; they reach the loader undeclared, with their own type.
         try {
         DocumentReader reader = new DocumentReader(container, this.owner, this.source, lastLineBlank);
         reader.loadDocument();
         } catch (UnsupportedException | CryptoException e) {
            throw sneakyThrow(e);
         }
      }

   }

   /**
    * Casting to the unchecked type variable makes the compiler treat the throw as unchecked, so
    * the original exception leaves unwrapped; the return type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
