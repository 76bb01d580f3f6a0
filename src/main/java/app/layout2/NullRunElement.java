/*
 * A sibling lookup of layout kind 2 that keeps its link on a block's leading border. attach clears
 * that border.
 */
package app.layout2;

final class NullRunElement extends AbstractSiblingLookup {

    NullRunElement(DocumentLayout contents) {
        super(contents);
    }

    @Override
    final int getLayoutKind() {
        return 2;
    }

    @Override
    final boolean isPassThrough() {
        return false;
    }

    @Override
    final void attach(BlockNode2 input) {
        input.setLeadingBorder(null);
    }

    @Override
    final DualNodeBlock findPath(BlockNode2 pb, boolean add) {
        // findPath creates and connects a link only when add is true and none exists; otherwise it
        // returns the current border, which is null when add is false.
        if (pb.getLeadingBorder() == null) {
            if (add) {
                pb.setLeadingBorder(new CellChainLinker());
                DualNodeBlock[] siblings = findSiblings(pb);
                connect(siblings[0], siblings[1], pb.getLeadingBorder(), false);
            }
        }
        return pb.getLeadingBorder();
    }
}
