package app.layout2;

import app.core.ByteSink2;
import app.core.TokenReader;

/**
 * Adds nothing beyond the TokenReader constructor.
 */
final class ValueReader extends TokenReader {
    ValueReader(ByteSink2 s) {
        super(s);
    }
}
