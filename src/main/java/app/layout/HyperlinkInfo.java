package app.layout;

/**
 * One part an export writes besides its main page: an image or style sheet of an HTML export, a
 * part of an MHTML file. name is the part's name relative to the page, path its file path when it
 * is written as a file (isFile), and binary says it holds bytes (an image) rather than text. The
 * writer that opens the part sets stream, which receives the content.
 */
class HyperlinkInfo {

    String name;

    String path;

    boolean isFile;

    boolean binary;

    ByteStream stream;

    ByteStream getStream() {
        return this.stream;
    }

    String getPath() {
        return this.path;
    }

    /** Closes the content stream once the part is written. */
    void close() {
        if (this.stream != null) {
            this.stream.close();
        }
    }
}
