package app.layout;

/**
 * A walk over a single position, as a one-cell store hands it out: next() returns the position
 * once and then the end code given to the constructor (-1 for a walk that stops before the
 * position, -2 for one that stops past it).
 */
class FixedIndexIterator implements IndexIterator {

    private final int position;

    private final int end;

    private boolean done;

    FixedIndexIterator(int position, int end) {
        this.position = position;
        this.end = end;
    }

    @Override
    public int next() {
        if (this.done) {
            return this.end;
        }
        this.done = true;
        return this.position;
    }

    @Override
    public void reset() {
        this.done = false;
    }

    /**
     * A key past the position leaves nothing to walk.
     */
    @Override
    public void seek(int key) {
        this.done = key > this.position;
    }

    @Override
    public void seek(int key, int index) {
        if (key >= 0) {
            this.done = index > this.position;
        }
    }
}
