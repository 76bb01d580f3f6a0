package app.layout2;

import app.core.ByteSink2;

/**
 * What the page-saving callback gets for one page of a document saved page by page: the page
 * index, the file name the page is saved under (which the callback may change) and, optionally,
 * a stream the callback supplies for the page instead of the file.
 */
public final class PageOutputInfo {
    private int pageIndex;
    private String fileName;
    private ByteSink2 stream;
    private boolean keepStreamOpen;

    PageOutputInfo() {
    }

    /** The zero-based index of the page being saved. */
    public int getPageIndex() {
        return this.pageIndex;
    }

    final void setPageIndex(int value) {
        this.pageIndex = value;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gives the stream the page is written to instead of a file; with keepOpen the writer leaves
     * it open after the page.
     */
    public void setStream(ByteSink2 value, boolean keepOpen) {
        this.stream = value;
        this.keepStreamOpen = keepOpen;
    }

    /** Whether the callback supplied a stream for the page. */
    final boolean hasStream() {
        return this.stream != null;
    }

    /** The supplied stream wrapped for the writer, or null when none was given. */
    final StreamWrapper getStream() {
        return this.stream == null ? null : new StreamWrapper(this.stream, this.keepStreamOpen);
    }
}
