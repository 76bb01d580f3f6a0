package app.core;

/**
 * Encoder fallback: says what a {@link TextEncoding} writes for characters its code page cannot
 * encode (see {@link TextEncoding#getWithHandlers}).
 */
public abstract class CharSourceBase {

    /** The longest replacement this fallback produces for one character. */
    public abstract int length();

    /** A cursor over the replacement of the next unencodable character. */
    public abstract CharCursor cursor();

    /** Called when an encoder starts over with this fallback; this one keeps no state. */
    public void reset() {
    }
}
