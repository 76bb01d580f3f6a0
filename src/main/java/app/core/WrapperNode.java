package app.core;

/**
 * Stands in a structure tree for content kept elsewhere: DocumentWriterBase hangs one under an
 * element's style node for the content node of the element's style sheet, which the painter fills
 * as it draws. The index is the marked-content tag the content was drawn under, which the
 * structure tree links to the element (StructTreeBuilder.linkObject); -1 until it is set.
 */
public final class WrapperNode extends IndexedElement {
    private final Position content;

    public WrapperNode(Position content) {
        this.content = content;
    }

    /** The content node this one stands for; it is not a child of this node. */
    public Position getContent() {
        return content;
    }

    /** Hands itself to the visitor to link; the content it stands for is not visited from here. */
    @Override
    public final void accept(TreeVisitor visitor) {
        visitor.linkObject(this);
        super.accept(visitor);
    }
}
