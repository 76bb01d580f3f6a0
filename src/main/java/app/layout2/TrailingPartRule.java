package app.layout2;

/**
 * Page-break rule for the trailing part of a block split over columns or pages (the piece that
 * starts a column). A run that keeps its lines together moves on whole; otherwise the part's last
 * run is the one kept in place.
 */
final class TrailingPartRule extends PartRule {

    /** Only the last piece of a split entity: a piece before it, none after it. */
    @Override
    boolean accepts(NodeWalker walker) {
        return walker.getPreviousNode() != null && walker.getNextNode() == null;
    }

    /** A run that keeps its lines together is never split, only moved. */
    @Override
    boolean isReplaceable(ChartItem node) {
        return super.isReplaceable(node) && !LeadingPartRule.isKeptTogether(node);
    }

    @Override
    boolean handleFrame(ChartItem node, boolean flag) {
        LayoutRun last = node.findBoundaryNode(true);
        // Nothing to keep in place: the part moves on whole.
        return reduceAt(node, last != null ? last : node, flag && last != null);
    }

    /** A part in a box whose content may collapse after it has no last line to keep. */
    @Override
    boolean processChild(ContainerBox box, ChartItem node, boolean flag) {
        return handleFrame(node, flag && !box.collapseAfter());
    }
}
