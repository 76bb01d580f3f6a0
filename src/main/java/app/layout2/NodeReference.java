package app.layout2;

/**
 * A link from a shape's run properties to a node (ShapeBase.getReferencedNode): the node the shape
 * refers to, which may belong to another document until it is attached to the shape's document.
 */
final class NodeReference {
    private final ContentNode4<?> target;

    NodeReference(ContentNode4<?> target) {
        this.target = target;
    }

    /** The referenced node; null when the reference is empty. */
    final ContentNode4<?> getTarget() {
        return this.target;
    }

    /** Same as {@link #getTarget()}: the container node the link points at (PropertyResolver). */
    final ContentNode4<?> getContainer() {
        return this.target;
    }
}
