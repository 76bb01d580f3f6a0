/*
 * Creates XML writers over a byte stream or a character writer from a shared WriterConfig.
 * createWriter picks the low-level output for the encoding, and selectWriter then wraps it in a
 * namespace-unaware, repairing or simple namespace writer according to the options. setOption and
 * reset change the shared config, which only writers created afterwards see.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class XmlSerializer extends OutputFactoryBase {
   protected final WriterConfig config = WriterConfig.createDefault();

   private LineListener createWriter(OutputStream out, Writer chars, String encoding) {
      BaseXmlWriter builder;
      WriterConfig options;
      try {
         // Each writer gets the result of createCopy rather than the config itself.
         options = this.config.createCopy();
         boolean isUnknownEncoding = this.config.isUnknownEncoding();
         if (chars == null) {
            // Byte output is always set to "UTF-8" here, so it goes through the 16-argument
            // BufferedXmlWriter over NamedColors.
            encoding = "UTF-8";

            try {
               if (encoding == "UTF-8") {
                  NamedColors encoder = new NamedColors(options, out, isUnknownEncoding);
                  builder = new BufferedXmlWriter(encoder, options, "UTF-8", isUnknownEncoding, out, 16);
               } else if (encoding == "ISO-8859-1") {
                  builder = new Latin1XmlWriter(out, options, isUnknownEncoding);
               } else if (encoding == "US-ASCII") {
                  builder = new AsciiXmlWriter(out, options, isUnknownEncoding);
               } else {
                  OutputStreamWriter writer = new OutputStreamWriter(out, encoding);
                  builder = new BufferedXmlWriter(writer, options, encoding, isUnknownEncoding, out, -1);
               }
            } catch (IOException e) {
               throw new XmlParseException(e);
            }
         } else {
            // For character output the encoding name comes from the Writer itself, and no byte
            // stream is passed.
            encoding = EncodingDetector.getEncoding(chars);
            builder = new BufferedXmlWriter(chars, options, encoding, isUnknownEncoding, null, -1);
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }

      return selectWriter(encoding, options, builder);
   }

   private static LineListener selectWriter(String encoding, WriterConfig options, BaseXmlWriter output) {
      // If namespace awareness is off, the repairing flag is not consulted.
      return !options.isNamespaceAware() ? new NamespaceUnawareWriter(output, encoding, options) : (options.isRepairingNamespaces() ? new RepairingNamespaceWriter(output, encoding, options) : new SimpleNamespaceWriter(output, encoding, options));
   }

   public final void setOption(String name, Object value) {
      this.config.setProperty(name, value);
   }

   public final XmlWriter openStream(OutputStream out) {
      return this.createWriter(out, null, null);
   }

   public final XmlWriter openWriter(Writer chars) {
      return this.createWriter(null, chars, null);
   }

   public final WriterConfig getConfig() {
      return this.config;
   }

   public final void reset() {
      this.config.resetToDefaults();
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the throwable passes through unchanged. Callers write throw
      // sneakyThrow(e) so the compiler sees that branch end.
      throw (T) thrown;
   }
}
