package app.core;

public class NodeWithIndex extends Position
{
    private int index;

    public NodeWithIndex(final int index) {
        this.index = index;
    }

    @Override
    public final void accept(final TreeVisitor dimension) {
        dimension.visitNode(this);
        super.accept(dimension);
        dimension.leaveNode();
    }

    public final int getIndex() {
        return this.index;
    }

    /** The node the reference stands for: its one child, or null before it is set. */
    public final Position getChild() {
        return getChildCount() > 0 ? getChild(0) : null;
    }
}
