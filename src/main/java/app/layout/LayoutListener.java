package app.layout;


/**
 * Receives layout output as a byte stream, plus a completion call.
 */
interface LayoutListener extends ImageAccess {
    void onData(ByteStream stream);

    void onDone();

    /** Drops what the listener holds between two outputs; a listener that holds nothing keeps this. */
    default void reset() {
    }
}
