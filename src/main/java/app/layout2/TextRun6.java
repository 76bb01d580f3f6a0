/*
 * A run node of kind 6 that merges only into an edge of kind 7, and only when no rule in canMerge
 * refuses it.
 */
package app.layout2;

class TextRun6 extends RowSourceBase {
    TextRun6(InlineDelimiterParser parser, int textEnd) {
        super(parser, textEnd);
    }

    private boolean isLastOfSequence() {
        if (parent() == null || parent().isEmpty()) {
            return false;
        }
        EdgeNode edge = (EdgeNode) parent();
        // For example, a kind-10 parent that ends at 9 makes a run starting at 10 the last of the
        // sequence.
        return edge.getKindCode() == 10 && edge.getEnd() + 1 == this.getStart();
    }

    @Override
    final boolean canMerge(EdgeNode edge) {
        // Merging is refused for a non-7 edge, for an empty run, for a run right after a kind-10
        // parent, or when an opening link node is found. Otherwise NamedNode2.sameNode decides.
        if (edge.getKindCode() != 7) {
            return false;
        } else if (this.isEmpty()) {
            return false;
        } else if (this.isLastOfSequence()) {
            return false;
        } else if (EscapeUtil.findOpeningLinkNode(this, edge) != null) {
            return false;
        }

        return NamedNode2.sameNode(this, edge);
    }

    @Override
    protected final boolean isMarked() {
        return false;
    }

    @Override
    final int getKindCode() {
        return 6;
    }
}
