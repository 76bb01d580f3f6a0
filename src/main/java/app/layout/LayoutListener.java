package app.layout;

import docs.core.engine.support.util.ImageAccess;
import docs.core.engine.support.util.io.ByteStream;

/**
 * Receives layout output as a byte stream, plus a completion call.
 */
interface LayoutListener extends ImageAccess {
    void onData(ByteStream stream);

    void onDone();
}
