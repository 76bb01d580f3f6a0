package app.layout2;

/**
 * Header or footer node (node type 4); its style value is the header/footer kind.
 */
public class ContentBlock extends BlockNode {
    /**
     * Construct the node for the given document.
     *
     * @param document    the owning document
     * @param displayMode the style value
     */
    public ContentBlock(DocumentNode2 document, int displayMode) {
        super(document, displayMode);
    }

    /**
     * Get the parent node as a field result.
     *
     * @return the parent field result node
     */
    public FieldResult getRootNode() {
        // A parent that is not a FieldResult throws ClassCastException.
        return (FieldResult) this.getParentNode();
    }

    /**
     * Return true if the style value is 1, 4 or 0.
     *
     * @return whether the style value is one of those values
     */
    public boolean isAutoOrBlock() {
        return this.getStyleValue() == 1 || this.getStyleValue() == 4 || this.getStyleValue() == 0;
    }

    /**
     * If open is true, clears the children; otherwise appends a placeholder box when there are none.
     *
     * @param open whether to clear the children
     */
    public void setOpen(boolean open) {
        // When closed, the block is given one placeholder child if it has none, so it is never
        // left empty.
        if (open) {
            this.removeAllChildren();
        } else if (!this.hasChildNodes()) {
            this.appendChild(new StyledBox(this.getDocument()));
        }
    }

    /**
     * Same as {@link #setOpen(boolean)}: a header or footer linked to the previous section's holds
     * no content of its own; one that is not linked keeps at least one paragraph.
     */
    final void setLinkedToPrevious(boolean linked) {
        this.setOpen(linked);
    }

    /**
     * Return the negation of {@link #hasChildNodes()}.
     *
     * @return true if {@link #hasChildNodes()} is false
     */
    public boolean hasContent() {
        return !this.hasChildNodes();
    }

    /**
     * A header or footer holds the same block-level nodes as the main text: paragraphs, tables,
     * block-level content controls and the range markers between them.
     */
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
        return visitor.visitContentBlockBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitContentBlockAfter(this);
    }

    @Override
    public int getNodeType() {
        return 4;
    }

    /**
     * Get the style value converted from the raw value.
     *
     * @return the style value
     */
    public int getStyleValue() {
        return this.getRawValue();
    }
}
