package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * The UTF-8 character writer over an output stream that the XML serializer opens for byte
 * output. Closing it closes the stream only with auto-close; otherwise the stream stays open for
 * the caller and is just flushed.
 */
final class NamedColors extends OutputStreamWriter {
    private final boolean autoClose;

    NamedColors(WriterConfig config, OutputStream out, boolean autoClose) {
        super(out, StandardCharsets.UTF_8);
        this.autoClose = autoClose;
    }

    @Override
    public void close() throws IOException {
        if (autoClose) {
            super.close();
        } else {
            flush();
        }
    }
}
