/*
 * Hands a writer a ByteSink2 and, on finish, either closes it or copies it into an OutputStream.
 * With an OutputStream, getData supplies a new Buffer2, and finish copies it from position 0 into
 * the stream.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.StreamCopier;
import java.io.OutputStream;

final class StreamWrapper {
  private ByteSink2 source;
  private boolean closeAfter;
  private OutputStream output;

  StreamWrapper(ByteSink2 data, boolean closeAfter) {
    source = data;
    this.closeAfter = closeAfter;
  }

  StreamWrapper(OutputStream data, boolean closeAfter) {
    output = data;
    this.closeAfter = closeAfter;
  }

  final void finish() {
    try {
      if (output != null && source != null) {
        try {
          source.seek(0L);
          StreamCopier.copy(source, output);
        } catch (Throwable copyError) {
          // Streams are closed only when closeAfter is false; a close failure during a failed copy
          // is added to the copy error as suppressed.
          if (!closeAfter) {
            try {
              output.close();
            } catch (Throwable closeError) {
              copyError.addSuppressed(closeError);
            }
          }
          throw copyError;
        }
      }
      if (output != null) {
        if (!closeAfter) {
          output.close();
        }
      } else {
        if (!closeAfter) {
          source.close();
        }
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  final ByteSink2 getData() {
    if (output != null) {
      // Each call replaces the buffer, so anything written to a buffer from an earlier call is not
      // copied.
      source = new Buffer2();
    }
    return source;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
