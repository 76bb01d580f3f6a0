package app.layout2;

/**
 * A text column in the layout tree (node type 1024): it holds the lines and boxes laid out in one
 * column of a section, and is positioned by the column layout that owns it.
 */
final class ColumnItem extends NodeWalker {
    @Override
    final int getNodeType() {
        return 1024;
    }

    /** The column layout that lays out this column. */
    final ContainerRenderer getColumn() {
        return getParentHandler();
    }

    /**
     * Whether the column is laid out centred; a shape anchored relative to its margin then wraps in
     * the span from 0 to the column's indent plus half the host width (WrapLayout3). Nothing
     * lays out a centred column yet, so it is false.
     */
    private boolean centered;

    final boolean isCentered() {
        return this.centered;
    }
}
