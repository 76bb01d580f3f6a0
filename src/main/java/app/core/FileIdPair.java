package app.core;

/**
 * The two parts of a PDF file identifier (the trailer's /ID array): the permanent identifier
 * given when the file was first written and the one of this revision.
 */
final class FileIdPair {
    private final byte[] first;
    private final byte[] second;

    FileIdPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    byte[] getFirst() {
        return first;
    }

    byte[] getSecond() {
        return second;
    }
}
