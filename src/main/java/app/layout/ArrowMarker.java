/*
 * Cuts the next piece off the text held in text[0] and feeds it into the shared ChartDrawer:
 * characters build up in finder.pending and are committed as one piece at a stop point. After the
 * piece, text[0] is rewritten to the unread rest. When the stop is an '&', a line break or an
 * over-wide wrap, finder.currentHandler is set to finder.lineHandler so the next call goes there.
 * The method returns 1 on every path, so the caller must loop until text[0] is empty.
 */
package app.layout;

class ArrowMarker extends TokenHandler {

    public ArrowMarker(ChartDrawer header) {
        this.finder = header;
    }

    // Moves the next piece of text[0] into the finder, splitting at line breaks, '&' codes and word boundaries
    @Override // sheet.engine.core.PathArrayItem
    public int handle(String[] text) {
        for (int i = 0; i < text[0].length(); i++) {
            char charAt = text[0].charAt(i);
            if (charAt != '\n' && charAt != '\r') {
                if (charAt == '&') {
                    this.finder.commitText();
                    ChartDrawer headerFinder = this.finder;
                    headerFinder.currentHandler = headerFinder.lineHandler;
                    // The '&' stays at the head of the rest so the line handler reads the code
                    // itself.
                    text[0] = text[0].substring(i);
                    return 1;
                }
                if (this.finder.parsed) {
                    ChartDrawer headerFinder2 = this.finder;
                    headerFinder2.pending += text[0].charAt(i);
                    if (text[0].charAt(i) == '-' || text[0].charAt(i) == ' ') {
                        ChartDrawer headerFinder3 = this.finder;
                        // In parsed mode the width is only checked after a hyphen or space, so a
                        // line breaks only at word ends. For example, if "long words " measures
                        // wider than spacing, it is committed and the rest gets a leading "\n", so
                        // the line handler starts a new line.
                        if (TextMetrics.measure(headerFinder3.pending, headerFinder3.writer, headerFinder3.scaleX).getWidth() > this.finder.spacing) {
                            this.finder.commitText();
                            ChartDrawer headerFinder4 = this.finder;
                            headerFinder4.currentHandler = headerFinder4.lineHandler;
                            text[0] = "\n" + text[0].substring(i + 1);
                            return 1;
                        }
                    }
                } else if (text[0].charAt(i) == '-' || text[0].charAt(i) == ' ' || ArrowMarker.isWideChar(text[0].charAt(i))) {
                    // In unparsed mode, a hyphen, space or wide character becomes its own piece.
                    // The text before it is committed first, then the character alone.
                    this.finder.commitText();
                    this.finder.pending = Character.toString(text[0].charAt(i));
                    this.finder.commitText();
                    text[0] = text[0].substring(i + 1);
                    return 1;
                } else {
                    ChartDrawer headerFinder5 = this.finder;
                    headerFinder5.pending += text[0].charAt(i);
                }
            } else {
                this.finder.commitText();
                ChartDrawer headerFinder6 = this.finder;
                headerFinder6.currentHandler = headerFinder6.lineHandler;
                // The break character is kept at the head of the rest for the line handler to
                // consume.
                text[0] = text[0].substring(i);
                return 1;
            }
        }
        // Reaching the end commits what remains and empties text[0], which ends the caller's loop.
        this.finder.commitText();
        text[0] = "";
        return 1;
    }

    // CJK characters, CJK compatibility ideographs and half-/full-width forms
    private static boolean isWideChar(char c) {
        return (c >= 11904 && c <= 40959) || (c >= 63744 && c <= 64255) || (c >= 65280 && c <= 65519);
    }
}
