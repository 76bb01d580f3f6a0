package app.layout2;

/**
 * One text box story of a sub-document: the character range [start, end) the text box's text
 * takes in its story, and the text box record (FTXBXS) that describes it.
 */
final class SubDocEntry {
    private final int start;
    private final int end;
    private final TextBoxRecord record;

    SubDocEntry(int start, int end, TextBoxRecord record) {
        this.start = start;
        this.end = end;
        this.record = record;
    }

    final int getStart() {
        return this.start;
    }

    /**
     * The number of characters from start up to end; 0 or less when the range is empty.
     */
    final int getLength() {
        return this.end - this.start;
    }

    final TextBoxRecord getRecord() {
        return this.record;
    }
}
