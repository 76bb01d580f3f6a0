package app.layout2;

/**
 * A section of a document (node type 2). It holds the body and the headers and footers of its
 * pages.
 */
public final class FieldResult extends ContentNode4<Node2> {

    public FieldResult(DocumentNode2 document) {
        super(document);
    }

    @Override
    public int getNodeType() {
        return 2;
    }

    /**
     * The main text of the section, or null when it has none yet.
     */
    public HeaderFooterBuilder getBody() {
        return (HeaderFooterBuilder) this.getChild(3, 0, false);
    }

    /**
     * True when no section follows this one in the document.
     */
    final boolean isLastSection() {
        return this.getNextSibling() == null;
    }

    /**
     * Only a body (3) or a header or footer (4) goes into a section.
     */
    @Override
    final boolean canInsertChild(Node2 node) {
        return node.getNodeType() == 3 || node.getNodeType() == 4;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitFieldResultBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitFieldResultAfter(this);
    }
}
