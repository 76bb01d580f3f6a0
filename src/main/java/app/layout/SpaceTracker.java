package app.layout;

/**
 * The room a row copied whole into the packed row store needs (PackedIntSet.addPage): its data
 * plus the slack (padding) the store keeps after each row for it to grow in place. Told how many
 * bytes a place offers (seek / fits), it takes them all when they hold at least the data, and its
 * full size (data and slack) when they hold more than that or too little.
 */
class SpaceTracker implements SpaceBudget {

    /** The slack kept after a row, in bytes. */
    private int padding;

    /** The row's data, in bytes. */
    private int minimum;

    /** The data with its slack. */
    private int full;

    /** The bytes taken at the place last offered. */
    private int position;

    void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Prepares for rows of size bytes (a negative size; a positive one counts entries of 14
     * bytes), count rows of them, each with the slack.
     */
    void prepare(int size, int count) {
        int bytes = size < 0 ? -size : size * 14;
        this.minimum = bytes * Math.max(1, count);
        this.full = this.minimum + this.padding * Math.max(1, count);
        this.position = this.full;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    @Override
    public boolean seek(int count) {
        if (count >= this.full) {
            this.position = this.full;
            return true;
        }
        if (count >= this.minimum) {
            this.position = count;
            return true;
        }
        this.position = this.full;
        return false;
    }
}
