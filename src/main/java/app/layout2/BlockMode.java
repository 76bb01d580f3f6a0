package app.layout2;

/**
 * How the HTML writer puts out a paragraph group: a list item goes through the list writer and
 * stays inside the open list (inline), any other paragraph is written as its own block and ends
 * an open list.
 */
final class BlockMode {
    private final boolean inline;

    private BlockMode(boolean inline) {
        this.inline = inline;
    }

    /** The mode of the paragraph that starts a group; a missing paragraph is a plain block. */
    static BlockMode of(StyledBox paragraph) {
        return new BlockMode(paragraph != null && paragraph.isListItem());
    }

    /** True for a list item, which is written inside the current list. */
    final boolean isInline() {
        return this.inline;
    }
}
