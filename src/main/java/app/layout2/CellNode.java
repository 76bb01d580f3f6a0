/*
 * Wraps a layout entity as a text run. It reports the wrapped Span's minimum count as its span and
 * sends visitors to visitCellNode.
 */
package app.layout2;

final class CellNode extends TextRunBase {

    CellNode(LayoutEntity node) {
        super(node);
    }

    final int getSpan() {
        Span span = (Span) this.node;
        return span.getMinimumCount();
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitCellNode(this);
    }
}
