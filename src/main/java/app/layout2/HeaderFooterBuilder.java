package app.layout2;

/**
 * The main text of a section (node type 3). It holds the block-level nodes: paragraphs, tables,
 * block-level content controls and the range markers between them.
 */
public final class HeaderFooterBuilder extends Story {

    public HeaderFooterBuilder(DocumentNode2 document) {
        super(document, 1);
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

    /**
     * The first paragraph directly in the body, or null.
     */
    public StyledBox getFirstParagraph() {
        return (StyledBox) this.getChild(8, 0, false);
    }

    /**
     * The last paragraph directly in the body, or null.
     */
    public StyledBox getLastParagraph() {
        return (StyledBox) this.getChild(8, -1, false);
    }

    /**
     * The paragraphs directly in the body, tables and content controls left out.
     */
    public NodeCollection<StyledBox> getParagraphs() {
        return (NodeCollection<StyledBox>) this.getChildNodes(8, false);
    }

    /**
     * A body must end with a paragraph: appends an empty one when the last block is not a
     * paragraph (or there is none).
     */
    public void ensureParagraph() {
        Node2 last = this.getLastChild();
        if (last == null || last.getNodeType() != 8) {
            this.appendChild(new StyledBox(this.getDocument()));
        }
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
