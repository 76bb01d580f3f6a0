package app.layout2;

/**
 * Page-break rule for the leading part of a block split over columns or pages (the piece that
 * ends a column). A run that keeps its lines together cannot leave a piece behind, so it moves on
 * whole to the next column; otherwise the part keeps its first run where it stands.
 */
final class LeadingPartRule extends PartRule {

    /** Only the first piece of a split entity: no piece before it, one after it. */
    @Override
    boolean accepts(NodeWalker walker) {
        return walker.getPreviousNode() == null && walker.getNextNode() != null;
    }

    /** A run that keeps its lines together is never split, only moved. */
    @Override
    boolean isReplaceable(ChartItem node) {
        return super.isReplaceable(node) && !isKeptTogether(node);
    }

    @Override
    boolean handleFrame(ChartItem node, boolean flag) {
        LayoutRun first = node.findBoundaryNode(false);
        // Nothing to keep in place: the part moves on whole.
        return reduceAt(node, first != null ? first : node, flag && first != null);
    }

    /** A part in a box whose content may collapse before it has no first line to keep. */
    @Override
    boolean processChild(ContainerBox box, ChartItem node, boolean flag) {
        return handleFrame(node, flag && !box.collapseBefore());
    }

    static boolean isKeptTogether(ChartItem node) {
        return node.getNodeType() == 32 && ((LayoutRun) node).isKeepTogether();
    }
}
