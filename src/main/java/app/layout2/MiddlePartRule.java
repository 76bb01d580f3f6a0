package app.layout2;

/**
 * Page-break rule for a middle part of a block split over more than two columns or pages. Such a
 * part has neither a first nor a last line to protect, so every splittable run may be split; the
 * part also carries the floats anchored in its paragraphs along.
 */
final class MiddlePartRule extends PartRule {

    /** Only an inner piece of a split entity: pieces both before and after it. */
    @Override
    boolean accepts(NodeWalker walker) {
        return walker.getPreviousNode() != null && walker.getNextNode() != null;
    }

    /** Paragraphs with a float layout are handled too. */
    @Override
    boolean isEnabled() {
        return true;
    }

    @Override
    boolean handleFrame(ChartItem node, boolean flag) {
        LayoutRun first = node.findBoundaryNode(false);
        return reduceAt(node, first != null ? first : node,
                flag && first != null && !LeadingPartRule.isKeptTogether(node));
    }

    @Override
    boolean processChild(ContainerBox box, ChartItem node, boolean flag) {
        return handleFrame(node, flag);
    }
}
