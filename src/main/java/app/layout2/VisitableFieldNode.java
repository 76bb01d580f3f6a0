/*
 * Wraps a LayoutEntity as a text run that dispatches to visitFieldNode, and reports its BaseLayout
 * node's computeMetric as hasOption.
 */
package app.layout2;

final class VisitableFieldNode extends TextRunBase
{
    public VisitableFieldNode(final LayoutEntity layoutNode3) {
        super(layoutNode3);
    }
    
    final boolean hasOption() {
        return ((BaseLayout)node).computeMetric();
    }
    
    @Override
    final void accept(final NodeVisitor6 nodeVisitor6) {
        nodeVisitor6.visitFieldNode(this);
    }
}
