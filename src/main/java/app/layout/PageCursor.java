package app.layout;

/**
 * Walks the entries of a record block whose codes (columns) lie between first and last, in code
 * order. hasNext moves to the next such entry and current gives it: its code, type and value.
 */
class PageCursor {
    private final RecordBlock block;
    private final int first;
    private final int last;
    /** The offset of the entry after the current one. */
    private int offset;
    private final CellValue3 entry = new CellValue3();
    private boolean positioned;

    PageCursor(RecordBlock block, int first, int last) {
        this.block = block;
        this.first = first;
        this.last = last;
        reset();
    }

    /** Back before the first entry. */
    void reset() {
        // Entries start after the 10-byte header; a plain first entry takes code 0.
        this.offset = 10;
        this.entry.code = -1;
        this.positioned = false;
    }

    /** Moves to the next entry in range; false (and no current entry) past the last one. */
    boolean hasNext() {
        int end = this.block.getDataEnd();
        while (this.offset < end) {
            this.offset = this.block.readEntry(this.offset, this.entry);
            if (this.entry.code > this.last) {
                this.offset = end;
                break;
            }
            if (this.entry.code >= this.first) {
                this.positioned = true;
                return true;
            }
        }
        this.positioned = false;
        return false;
    }

    CellValue3 current() {
        return this.positioned ? this.entry : null;
    }

    /** Moves to the entry with the given code, or the next one in range after it. */
    boolean seekTo(int code) {
        reset();
        while (hasNext()) {
            if (this.entry.code >= code) {
                return true;
            }
        }
        return false;
    }
}
