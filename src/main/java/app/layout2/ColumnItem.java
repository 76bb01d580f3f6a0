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
}
