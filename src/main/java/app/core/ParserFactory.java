/*
 * Static factories that set up the scanners and readers used by the parser. Each picks a
 * ParseContext and, when a PositionInfo is given, moves the new parser to that offset, line and
 * column before returning it.
 */
package app.core;

import java.io.Reader;
import java.net.URL;

public final class ParserFactory {
   public static FontInput createCharParser(FontInput reader, String path, char[] chars, int len, FontMetrics metrics) {
      // The context is named after the metrics' font name. The scanner covers chars from index 0
      // up to len.
      ParseContext context = ParseContext.create(metrics.getFontName(), null);
      return new CharBufferScanner(reader, path, chars, 0, len, metrics, context);
   }

   public static ReaderSource2 createReaderParser(
      BufferPool supplier, FontInput reader, String path, PositionInfo position, String baseUrl, ParseContext context, Reader in
   ) {
      ReaderSource2 parser = new ReaderSource2(supplier, reader, path, baseUrl, context, in, true);
      // The position is optional; when it is null the parser keeps the position its constructor
      // set.
      if (position != null) {
         parser.setPosition(position.getOffset(), position.getLine(), -position.getColumn());
      }

      return parser;
   }

   public static NewlineNormalizingReader createUrlParser(BufferPool reader, PositionInfo position, ParseContext context, Reader in, boolean bufferInput) {
      URL url = reader.getBaseUrl();
      // A non-null base URL replaces the context argument, so the passed context applies only when
      // the pool has no base URL.
      if (url != null) {
         context = ParseContext.fromUrl(url);
      }

      NewlineNormalizingReader parser = new NewlineNormalizingReader(reader, null, context, in, bufferInput);
      if (position != null) {
         parser.setPosition(position.getOffset(), position.getLine(), -position.getColumn());
      }

      return parser;
   }
}
