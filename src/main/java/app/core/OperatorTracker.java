/*
 * Walks a tree as a TreeVisitor and reports findings to a TrackerListener. It reports shapes with
 * empty text, shapes whose first child holds a non-empty clip, named nodes and refs with empty
 * names, and the first gap in the run of index values. Index tracking keeps state across visits in
 * lastIndex and hasGap, so the order in which visitIndexNode is called decides what counts as a
 * gap.
 */
package app.core;

final class OperatorTracker extends TreeVisitor {
    private TrackerListener listener;
    private int lastIndex = -1;
    private boolean hasGap;

    public OperatorTracker(TrackerListener listener) {
        this.listener = listener;
    }

    /**
     * Index 9 is never tracked, and once a gap has been reported no index is tracked.
     */
    private boolean shouldTrack(IndexNode index) {
        boolean track;
        if (index.getIndex() != 9 && !this.hasGap) {
            track = true;
        } else {
            track = false;
        }
        return track;
    }

    /**
     * True only when the first child is a StateScope whose first child is a TextNode that is
     * neither skipped nor empty.
     */
    private static boolean hasCompositeClip(TextNode2 shape) {
        boolean found = false;
        if (shape.getChildCount() != 0) {
            StateScope clipNode = (StateScope) Casts.as(shape.getChild(0), StateScope.class);
            if (!(clipNode == null || clipNode.getChildCount() == 0)) {
                TextNode firstClip = (TextNode) Casts.as(clipNode.getChild(0), TextNode.class);
                if (!(firstClip == null || firstClip.isSkipped() || firstClip.isEmpty())) {
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    public final void pushTable(Position table) {
        // Only tables (TextNode2) are checked; the tree gives this hook nothing else.
        if (!(table instanceof TextNode2)) {
            return;
        }
        final TextNode2 shape = (TextNode2) table;
        if (!StringUtils3.isNotEmpty(shape.getText())) {
            this.listener.onEmptyShapeText();
        }
        if (hasCompositeClip(shape)) {
            this.listener.onCompositeClip();
        }
    }

    @Override
    public final void visitIndexNode(IndexNode index) {
        if (shouldTrack(index)) {
            // lastIndex starts at -1, so a first index of 0 is no gap but a first index of 2 is.
            // An index lower than or equal to the last one is not reported and simply becomes the
            // new lastIndex.
            if (index.getIndex() > this.lastIndex && index.getIndex() != this.lastIndex + 1) {
                this.listener.onIndexGap();
                this.hasGap = true;
            }
            this.lastIndex = index.getIndex();
        }
    }

    @Override
    public final void visitNamedNode(NamedNode color) {
        if (!StringUtils3.isNotEmpty(color.getName())) {
            this.listener.onEmptyColorName();
        }
    }

    @Override
    public final void visitNamedRef(NamedRef state) {
        if (!StringUtils3.isNotEmpty(state.getName())) {
            this.listener.onEmptyStateName();
        }
    }
}
