/*
 * Holds a tree of named nodes, each with optional data whose byte 0 is a tag, a parent link and a
 * child list made on first add. isStringType tests tags 0x0f to 0x11, and computeKind scans
 * children in order, mapping the first deciding tag to 7 or 9, descending into nodes with those
 * same tags, and yielding 6 otherwise.
 */
package app.layout;

import java.util.ArrayList;

class TreeNode3 {
    private String name;
    String label;
    private TreeNode3 parent;
    private ArrayList children;
    private byte[] data;
    int depth;

    /** The parse state of an operator node: 3 while it waits for its operand, 0 once complete. */
    int state;
    /**
     * Starts at 0x01 until setFlags replaces it.
     */
    private int flags = 0x01;

    String getName() {
        return this.name;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * getChildren returns null until a child is added or setChildren is called; addChild also sets
     * the child's parent link.
     */
    void addChild(TreeNode3 child) {
        if (this.children == null) {
            this.children = new ArrayList();
        }

        ListUtil.add(this.children, child);
        child.parent = this;
    }

    void setName(String name) {
        this.name = name;
    }

    void setChildren(ArrayList children) {
        this.children = children;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Passes the whole array to ListUtil.add; unlike addChild, it sets no parent links here.
     */
    void addChildren(TreeNode3[][] nodes) {
        if (this.children == null) {
            this.children = new ArrayList();
        }

        ListUtil.add(this.children, nodes);
    }

    TreeNode3 getParent() {
        return this.parent;
    }

    void setParent(TreeNode3 parent) {
        this.parent = parent;
    }

    ArrayList getChildren() {
        return this.children;
    }

    byte[] getData() {
        return this.data;
    }

    boolean isStringType() {
        if (this.data != null) {
            switch (this.data[0]) {
                case 0x0f:
                case 0x10:
                case 0x11:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    // classifies the subtree by the tag byte of the first child that has data
    int computeKind() {
        // A null child list throws NullPointerException; children without data are skipped.
        for (int i = 0; i < this.children.size(); ++i) {
            TreeNode3 child = (TreeNode3) this.children.get(i);
            if (child.data != null) {
                // The byte widens with its sign, so tags of 0x80 and above are negative and reach
                // the default.
                int tag = child.data[0];
                switch (tag) {
                    case 0x22:
                    case 0x23:
                    case 0x21: {
                        return 9;
                    }
                    case 0x39:
                    case 0x3a:
                    case 0x3b: {
                        return 9;
                    }
                    case 0x2a:
                    case 0x2b:
                    case 0x3c:
                    case 0x3d:
                    case 0x4a:
                    case 0x4b:
                    case 0x6a:
                    case 0x6b: {
                        return 7;
                    }
                    case 0x59:
                    case 0x5a:
                    case 0x5b: {
                        return 9;
                    }
                    case 0x0f:
                    case 0x10:
                    case 0x11: {
                        // A nested node yielding 6 does not decide, so the scan goes on: a 0x10
                        // child whose only child has tag 0x05, then a 0x2a child, gives 7.
                        int code = child.computeKind();
                        if (code != 6) {
                            return code;
                        }
                        continue;
                    }
                    case 0x5c:
                    case 0x5d: {
                        return 7;
                    }
                    case 0x61:
                    case 0x62:
                    case 0x63: {
                        return 9;
                    }
                    case 0x7c:
                    case 0x7d: {
                        return 7;
                    }
                    case 0x79:
                    case 0x7a:
                    case 0x7b: {
                        return 9;
                    }
                    case 0x43:
                    case 0x42:
                    case 0x41: {
                        return 9;
                    }
                    case 0x1c: {
                        return 7;
                    }
                    // Any other tag ends the scan with 6 at once, even if later children would
                    // match.
                    default:
                        return 6;
                }
            }
        }
        // Reached when no child has data or every nested node yielded 6.
        return 6;
    }

    int getFlags() {
        return this.flags;
    }
}
