package app.core;

/**
 * The formatting of a text body as a whole.
 */
interface InkHeader {

    /** The vertical anchoring of the text in its frame: 0 top, 1 centre, 2 bottom. */
    int getBounds();
}
