/*
 * A stream source whose constructor ignores its sink, options and document. readNext returns null,
 * isEmpty reports false, and reset always fails with an UnsupportedException saying the format
 * cannot be loaded on this platform.
 */
package app.layout2;

import app.core.ByteSink2;

final class UnsupportedPdfLoader implements StreamSource {
    public UnsupportedPdfLoader(ByteSink2 sink, LoadOptions options, Document document) {
    }

    @Override
    public final ByteSink2 readNext() {
        return null;
    }

    @Override
    public final void reset() {
        // The exception is caught at once and rethrown through sneakyThrow, so the caller receives
        // the UnsupportedException itself, whatever its type, although reset declares no checked
        // exceptions.
        try {
            throw new UnsupportedException("Pdf format is not supported on this platform. Use .NET Standard or .NET 4.6.1 version of Aspose.Words for loading Pdf documents.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so Java's checked-exception rules
        // let any throwable pass; the RuntimeException return type lets callers write throw
        // sneakyThrow(...) to end control flow visibly.
        throw (T) thrown;
    }
}
