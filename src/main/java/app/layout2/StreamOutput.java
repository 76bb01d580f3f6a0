/*
 * Holds an optional output stream and buffering flag and hands both to each new StreamWrapper;
 * enabled starts true, and the document argument is unused.
 */
package app.layout2;

import java.io.OutputStream;

public class StreamOutput {
    private OutputStream stream;
    private boolean buffered;
    private boolean enabled = true;

    StreamOutput(Document document) { }

    public boolean isEnabled() { return enabled; }

    final StreamWrapper createWriter() { return new StreamWrapper(stream, buffered); }

    final boolean hasStream() { return stream != null; }
}
