package app.layout;

/**
 * A pending cell range the render context keeps per key until its range is known to be empty.
 * A token marked stale is searched again on the next sweep; a done token is dropped.
 */
class StateToken {

    /** The cells the token stands for. */
    final CellRange range;

    /** Set when the range was found empty, so the token can be removed. */
    boolean done;

    /** Set when the token must be checked again before it is kept. */
    boolean stale;

    StateToken(CellRange range) {
        this.range = range;
    }
}
