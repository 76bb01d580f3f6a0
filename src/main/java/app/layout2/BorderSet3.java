package app.layout2;

/**
 * The four CSS borders of an HTML table element (table, column group, column or cell) as its
 * computed style gives them, each a BorderDescriptor2 (EMPTY where the style sets none).
 */
final class BorderSet3 {
    private final BorderDescriptor2 left;
    private final BorderDescriptor2 top;
    private final BorderDescriptor2 right;
    private final BorderDescriptor2 bottom;

    private BorderSet3(BorderDescriptor2 left, BorderDescriptor2 top, BorderDescriptor2 right, BorderDescriptor2 bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** A set without borders. */
    static BorderSet3 createEmpty() {
        BorderDescriptor2 none = BorderDescriptor2.getInstance();
        return new BorderSet3(none, none, none, none);
    }

    /**
     * Reads the borders of the style (side codes of BorderDescriptor2: 0 bottom, 1 left, 2 right,
     * 3 top); skipFlag is passed on to BorderDescriptor2.forSideWithFlag.
     */
    static BorderSet3 read(ComputedStyle style, boolean skipFlag) {
        return new BorderSet3(BorderDescriptor2.forSideWithFlag(style, 1, skipFlag),
                BorderDescriptor2.forSideWithFlag(style, 3, skipFlag),
                BorderDescriptor2.forSideWithFlag(style, 2, skipFlag),
                BorderDescriptor2.forSideWithFlag(style, 0, skipFlag));
    }

    final BorderDescriptor2 getLeft() {
        return this.left;
    }

    final BorderDescriptor2 getTop() {
        return this.top;
    }

    final BorderDescriptor2 getRight() {
        return this.right;
    }

    final BorderDescriptor2 getBottom() {
        return this.bottom;
    }
}
