package app.layout;

/** Told to the page callback after a page is drawn: the page index (from 0), the page count, and whether to go on. */
class PageEndEvent {
    private final int index;
    private final int total;
    private boolean proceed = true;

    PageEndEvent(int index, int total) {
        this.index = index;
        this.total = total;
    }

    int getIndex() {
        return this.index;
    }

    int getTotal() {
        return this.total;
    }

    /** Whether the job goes on with the next page; true unless the callback said otherwise. */
    boolean shouldContinue() {
        return this.proceed;
    }

    void setContinue(boolean proceed) {
        this.proceed = proceed;
    }
}
