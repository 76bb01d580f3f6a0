/*
 * A text run whose accept passes itself to the visitor's visitNodeVisitorAdapter.
 */
package app.layout2;

final class NodeVisitorAdapter extends TextRunBase {
    NodeVisitorAdapter(LayoutEntity par) {
        super(par);
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitNodeVisitorAdapter(this);
    }
}
