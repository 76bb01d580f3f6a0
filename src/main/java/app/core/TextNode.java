package app.core;

/**
 * A text node of the structure tree: its text goes out as marked content unless the node is
 * skipped (artifact text).
 */
public final class TextNode extends Position {
    private final boolean skipped;

    public TextNode(boolean skipped) {
        this.skipped = skipped;
    }

    /** Whether the text is left out of the structure (an artifact). */
    public final boolean isSkipped() {
        return skipped;
    }

    /** Whether the node holds nothing. */
    public final boolean isEmpty() {
        return getChildCount() == 0;
    }
}
