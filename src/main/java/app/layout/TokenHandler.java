package app.layout;

/**
 * One step of the header/footer text layout (ChartDrawer.run): each handler takes what it
 * recognizes from the front of the remaining header text (text[0]: plain text, an '&' code, a
 * line break ...), hands it to the drawer (finder) and switches finder.currentHandler to the
 * handler for what follows.
 */
abstract class TokenHandler {
    /** The drawer the handler lays the text out into. */
    ChartDrawer finder;

    /**
     * Consumes the front of text[0] and stores the remainder back into text[0]; returns 1 to go on
     * with the next handler (the drawer stops on any other value).
     */
    abstract int handle(String[] text);
}
