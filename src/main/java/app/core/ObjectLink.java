/*
 * Tree link node holding an integer index and a child set after construction; accept hands it to
 * the visitor's visitLink.
 */
package app.core;

public final class ObjectLink implements LinkNode {

    private TreeNode2 child;
    private int index;

    public ObjectLink(int index) {
        this.index = index;
    }

    @Override
    public final void accept(TreeVisitor visitor) {
        visitor.visitLink(this);
    }

    @Override
    public final void setChild(TreeNode2 value) {
        child = value;
    }

    public final TreeNode2 getChild() {
        return child;
    }

    public final int getIndex() {
        return index;
    }
}
