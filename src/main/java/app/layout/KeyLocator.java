package app.layout;

/**
 * The key search of the packed row store (PackedIntSet): it is told the store's limit, the number
 * of rows a chunk holds before it splits (configure).
 */
class KeyLocator {

    /** The rows a chunk of the store holds at most. */
    private int limit;

    void setLimit(int limit) {
        this.limit = limit;
    }
}
