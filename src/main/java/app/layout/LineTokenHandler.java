package app.layout;

/**
 * The dispatching step of the header/footer text layout (ChartDrawer's lineHandler): it looks at
 * what the remaining text starts with and hands it on -- an '&' code to the code handler
 * (imageHandler, FormatCodeHandler), a line break to the line-break handler (arrowHandler,
 * PrefixTokenHandler; a "\r\n" pair counts as one break), and plain text to the text handler
 * (pathHandler, ArrowMarker, which takes it up to the next code or break). It consumes nothing
 * itself except the '\r' of a "\r\n" pair.
 */
class LineTokenHandler extends TokenHandler {

    LineTokenHandler(ChartDrawer finder) {
        this.finder = finder;
    }

    @Override
    int handle(String[] text) {
        String rest = text[0];
        if (rest.isEmpty()) {
            return 1;
        }
        char first = rest.charAt(0);
        if (first == '&') {
            this.finder.currentHandler = this.finder.imageHandler;
        } else if (first == '\r' || first == '\n') {
            if (first == '\r' && rest.length() > 1 && rest.charAt(1) == '\n') {
                text[0] = rest.substring(1);
            }
            this.finder.currentHandler = this.finder.arrowHandler;
        } else {
            this.finder.currentHandler = this.finder.pathHandler;
        }
        return 1;
    }
}
