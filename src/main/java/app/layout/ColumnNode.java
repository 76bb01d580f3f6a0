package app.layout;

import java.util.ArrayList;

/**
 * One node of the column tree JsonResultWriter builds from the header rows: a label, the node it
 * sits under, its depth (the root is 0, a top-level column 1), the position of its column in the
 * range, and its children (null while it is a leaf). marked is set on the nodes whose columns
 * hold a value in the row being written.
 */
class ColumnNode {
    final ColumnNode parent;
    final String name;
    /** The depth of the node: the root is 0, each level below adds 1. */
    final int index;
    /** The position of the node's column in the range (0 for the first column). */
    final int level;
    /** The child nodes in the order they were made; null for a leaf. */
    ArrayList children;
    boolean marked;

    /** A node under parent (null for the root); it is added at the end of parent's children. */
    ColumnNode(ColumnNode parent, String name, int index, int level) {
        this.parent = parent;
        this.name = name;
        this.index = index;
        this.level = level;
        if (parent != null) {
            if (parent.children == null) {
                parent.children = new ArrayList();
            }
            parent.children.add(this);
        }
    }

    /** Marks this node and every node above it. */
    void markAncestors() {
        for (ColumnNode node = this; node != null; node = node.parent) {
            node.marked = true;
        }
    }
}
