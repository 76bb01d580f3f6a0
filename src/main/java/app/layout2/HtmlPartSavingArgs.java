package app.layout2;

import app.core.ByteSink2;

/**
 * What the part-saving callback gets for one part of a split HTML document: the document, the
 * file name the part is saved under (which the callback may change, and which links into the part
 * use) and, optionally, a stream the callback supplies for the part.
 */
public final class HtmlPartSavingArgs {
    private final Document document;
    private String fileName;
    private ByteSink2 stream;
    private boolean keepStreamOpen;

    HtmlPartSavingArgs(Document document, String fileName) {
        this.document = document;
        this.fileName = fileName;
    }

    public Document getDocument() {
        return this.document;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gives the stream the part is written to instead of a file; with keepOpen the writer leaves
     * it open after the part.
     */
    public void setStream(ByteSink2 value, boolean keepOpen) {
        this.stream = value;
        this.keepStreamOpen = keepOpen;
    }

    /** Whether the callback supplied a stream for the part. */
    final boolean isStreamProvided() {
        return this.stream != null;
    }

    /** The supplied stream wrapped for the writer, or null when none was given. */
    final StreamWrapper getStream() {
        return this.stream == null ? null : new StreamWrapper(this.stream, this.keepStreamOpen);
    }
}
