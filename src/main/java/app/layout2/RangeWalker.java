package app.layout2;

/**
 * Visits the content of a range: each node that lies wholly inside it (a leaf, or a composite
 * node with all its content) is copied, passed to the combiner with its source, and the node the
 * combiner returns is accepted by the visitor. A null from the combiner drops the node. Text runs
 * cut by the range ends are copied with the part of their text inside the range only, so neither
 * the combiner nor the visitor change the document. Flag 1 is handed to the combiner as its
 * third argument (NodeFormatter then also formats the content of composite nodes).
 */
final class RangeWalker extends LayoutWalker2 {
    private final NodeVisitor9 visitor;
    private final Combiner combiner;
    private final int flags;

    RangeWalker(NodeRange range, NodeVisitor9 visitor, Combiner combiner, int flags) {
        super(range);
        this.visitor = visitor;
        this.combiner = combiner;
        this.flags = flags;
    }

    /** Walks the range once; stops when the visitor asks to. */
    final void walk() {
        runLoop();
    }

    @Override
    protected final void onEnclosed() {
        visit(getCurrentNode());
    }

    @Override
    protected final void onLeaf() {
        visit(getCurrentNode());
    }

    private void visit(Node2 node) {
        NodeCursor2 start = getRange().getStartPos();
        NodeCursor2 end = getRange().getEndPos();
        boolean isStart = node == start.getNode();
        boolean isEnd = node == end.getNode();
        // A cursor after the start node or before the end node leaves that node out.
        if ((isStart && !node.isComposite() && start.isAtLimit() && node.getNodeType() != 21)
                || (isEnd && end.isAtStart())) {
            return;
        }
        Node2 copy = node.copyNode(true, null);
        if (node.getNodeType() == 21 && (isStart || isEnd)) {
            String text = ((TextRun2) node).getText();
            int from = isStart ? Math.max(0, Math.min(start.getOffset(), text.length())) : 0;
            int to = isEnd && end.getOffset() >= 0 ? Math.min(end.getOffset(), text.length()) : text.length();
            if (from >= to) {
                return;
            }
            ((TextRun2) copy).setText(text.substring(from, to));
        }
        Node2 result = this.combiner.combine(node, copy, (this.flags & 1) != 0, null);
        if (result != null && !result.accept(this.visitor)) {
            stop();
        }
    }
}
