package app.layout2;

/**
 * Base of the inline nodes that hold a story of their own (a footnote holds paragraphs and
 * tables): the node keeps the run properties of its reference mark, and its subclasses name
 * their type code and visitor calls.
 */
public abstract class StatefulNode2 extends ContentNode4<Node2> {
    private RunSource properties;

    StatefulNode2(DocumentNode2 document, RunSource properties) {
        super(document);
        this.properties = properties;
    }

    /**
     * The run properties of the reference mark.
     */
    final RunSource getProperties() {
        return this.properties;
    }

    final void setProperties(RunSource properties) {
        this.properties = properties;
    }

    /**
     * The node type (as getNodeType).
     */
    public abstract int getTypeCode();

    public abstract boolean acceptVisitor(NodeVisitor9 visitor);

    abstract int visitPre(NodeVisitor9 visitor);

    abstract int visitPost(NodeVisitor9 visitor);

    @Override
    public int getNodeType() {
        return this.getTypeCode();
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptVisitor(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return this.visitPre(visitor);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return this.visitPost(visitor);
    }

    /**
     * Visits the node and its children in order.
     */
    protected final boolean visitChildren(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    /**
     * The story holds paragraphs and tables only.
     */
    @Override
    boolean canInsertChild(Node2 node) {
        return node.getNodeType() == 8 || node.getNodeType() == 5;
    }

    /**
     * The copy gets its own copy of the mark properties.
     */
    @Override
    Node2 copyNode(boolean deep, PairVisitor visitor) {
        StatefulNode2 copy = (StatefulNode2) super.copyNode(deep, visitor);
        copy.properties = (RunSource) this.properties.copyResolved();
        return copy;
    }
}
