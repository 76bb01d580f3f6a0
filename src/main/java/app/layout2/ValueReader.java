package app.layout2;

import app.core.ByteSink2;
import app.core.TokenReader;

/**
 * Adds nothing beyond the TokenReader constructor.
 */
final class ValueReader extends TokenReader {
    /** The stream the XML is read from; handed to the load events raised per element. */
    private final ByteSink2 stream;

    ValueReader(ByteSink2 s) {
        super(s);
        this.stream = s;
    }

    final ByteSink2 getEvent() {
        return this.stream;
    }
}
