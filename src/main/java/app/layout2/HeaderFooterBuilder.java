package app.layout2;

/**
 * The main text of a section (node type 3). It holds the block-level nodes: paragraphs, tables,
 * block-level content controls and the range markers between them.
 */
public final class HeaderFooterBuilder extends ContentNode4<Node2> {

    public HeaderFooterBuilder(DocumentNode2 document) {
        super(document);
    }

    @Override
    public int getNodeType() {
        return 3;
    }

    /**
     * Returns the section this body belongs to. A parent that is not a section throws
     * ClassCastException.
     */
    public FieldResult getRootNode() {
        return (FieldResult) this.getParentNode();
    }

    @Override
    final boolean canInsertChild(Node2 node) {
        return NodeUtils2.isNodeKindTwo(node);
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitHeaderFooterBuilderBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitHeaderFooterBuilderAfter(this);
    }
}
