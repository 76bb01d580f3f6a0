/*
 * A tree node that adds itself to its parent's child list when constructed and can mark itself
 * together with every ancestor.
 */
package app.layout;

import java.util.ArrayList;

class TreeNode4 {
    TreeNode4 parent;
    ArrayList children;
    String name;
    int index;
    int level;
    boolean marked;

    TreeNode4(TreeNode4 parent, String name, int index, int level, StringMapper span) {
        this.parent = parent;
        // The name is escaped by JsonEmitter.escapeString and then passed through the mapper.
        this.name = span.map(JsonEmitter.escapeString(name));
        this.index = index;
        this.level = level;
        if (parent != null) {
            // The child list is created on the first child, so leaf nodes keep children null.
            if (parent.children == null) {
                parent.children = new ArrayList();
            }

            parent.children.add(this);
        }

    }

    void markAncestors() {
        this.marked = true;

        // Follows parent links up to the root, marking each node along the way.
        for (TreeNode4 node = this.parent; node != null; node = node.parent) {
            node.marked = true;
        }

    }
}
