package app.layout;

/**
 * One manual page break of a sheet: the row (or column) index the new page starts at, and the
 * span of columns (or rows) it covers, start to end inclusive (0 to 16383 for a full break).
 */
class PageBreak {
    private int index;
    private int start;
    private int end;

    PageBreak(int index) {
        this.index = index;
        this.start = 0;
        this.end = 16383;
    }

    int getIndex() {
        return this.index;
    }

    /** The row (or column) the break comes before, as the page-break records write it: the index. */
    int getPosition() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    int getStart() {
        return this.start;
    }

    void setStart(int start) {
        this.start = start;
    }

    int getEnd() {
        return this.end;
    }

    void setEnd(int end) {
        this.end = end;
    }
}
