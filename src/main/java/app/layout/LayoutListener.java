package app.layout;


/**
 * Receives layout output as a byte stream, plus a completion call.
 */
interface LayoutListener extends ImageAccess {
    void onData(ByteStream stream);

    void onDone();
}
