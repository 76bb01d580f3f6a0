/*
 * Holds a writer's output settings: a name, a split-file flag, an output stream and a buffered
 * flag. createWriter passes the stream and buffered flag to a new StreamWrapper.
 */
package app.layout2;

import java.io.OutputStream;

/**
 * Output settings: enabled defaults to true, buffered and splitFile default to false.
 */
public class WriterOptions {
    private boolean buffered;
    private boolean enabled = true;
    private String name;
    private OutputStream stream;
    private boolean splitFile;

    public String getName() {
        return this.name;
    }

    final boolean hasStream() {
        return this.stream != null;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSplitFile() {
        return this.splitFile;
    }

    final StreamWrapper createWriter() {
        return new StreamWrapper(this.stream, this.buffered);
    }

    WriterOptions(Document document, String family, boolean bold, boolean italic, String fileName, int size, boolean splitFile, String fileKey) {
        this.splitFile = splitFile;
        // The name comes from fileKey. No stream is assigned, so hasStream returns false for an
        // instance built here.
        this.name = fileKey;
    }
}
