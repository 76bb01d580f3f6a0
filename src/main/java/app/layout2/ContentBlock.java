package app.layout2;

/**
 * Block node of node type 4 whose style value is stored as a {@link SpacingKind}.
 */
public class ContentBlock extends BlockNode {
    /**
     * Construct the node for the given document.
     *
     * @param document    the owning document
     * @param displayMode the style value
     */
    public ContentBlock(DocumentNode2 document, int displayMode) {
        super(document, SpacingKind.fromInt(displayMode));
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
            this.clearChildren();
        } else if (!this.hasChildren()) {
            this.appendChild(new StyledBox(this.getDocument()));
        }
    }

    /**
     * Return the negation of {@link #hasChildren()}.
     *
     * @return true if {@link #hasChildren()} is false
     */
    public boolean hasContent() {
        return !this.hasChildren();
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptSelf(visitor);
    }

    @Override
    final int acceptFirst(NodeVisitor9 visitor) {
        return visitor.visitContentBlockBefore(this);
    }

    @Override
    final int acceptSecond(NodeVisitor9 visitor) {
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
        // The raw value is converted by SpacingKind, the same converter the constructor uses to
        // store it.
        return SpacingKind.toInt(this.getRawValue());
    }
}
