package app.layout2;

/**
 * Operation that accepts a node when it is not a leaf and its owning
 * {@link FrameSource} matches it at this operation's offset.
 *
 * @see FrameSource
 */
final class ClipSegment extends AbstractOperation {

    ClipSegment(FrameSource owner, int offset) {
        super(owner, offset);
    }

    @Override
    final boolean accept(NamedNode node) {
        // Leaf nodes are rejected before matches is called. The owner must be a FrameSource or the
        // cast fails.
        return (node.isLeaf() || !((FrameSource) getOwner()).matches(node, getOffset())) ? false : true;
    }

    @Override
    final void execute() {
    }
}
