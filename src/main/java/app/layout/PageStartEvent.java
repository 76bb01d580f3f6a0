package app.layout;

/** Told to the page callback before a page is drawn: the page index (from 0), the page count, and whether to draw it. */
class PageStartEvent {
    private final int index;
    private final int total;
    private boolean output = true;

    PageStartEvent(int index, int total) {
        this.index = index;
        this.total = total;
    }

    int getIndex() {
        return this.index;
    }

    int getTotal() {
        return this.total;
    }

    /** Whether the page is drawn; true unless the callback said otherwise. */
    boolean shouldOutput() {
        return this.output;
    }

    void setOutput(boolean output) {
        this.output = output;
    }
}
