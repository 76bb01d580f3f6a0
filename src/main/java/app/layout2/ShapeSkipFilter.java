/*
 * Node order that also puts nodes of type 32 before the current run's position: those with no
 * current run, or in the run's container but not the run itself.
 */
package app.layout2;

final class ShapeSkipFilter extends NodeOrder {
    private boolean matchesCurrentNode(ChartItem node) {
        if (node.getNodeType() != 32)
            return false;

        LayoutRun current = document.getCurrentRun();
        if (current == null) {
            // With no current run, every node of type 32 matches.
            return true;
        }
        // Node and run must share the same container object (reference comparison), and the run
        // itself is excluded.
        return (node.getContainer() == current.getContainer() && current != node);
    }

    @Override
    protected final boolean isGreaterThan(NodeOrder order, ChartItem node) {
        if (super.isGreaterThan(order, node))
            return true;

        return matchesCurrentNode(node);
    }

    private LayoutNode6 document;

    ShapeSkipFilter(CompositeLayoutEntity layout, LayoutNode6 document) {
        super(layout);
        this.document = document;
    }
}
