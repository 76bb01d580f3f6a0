/*
 * Steps a cached cursor through a NodeRange one position at a time, creating the cursor from the
 * range start on the first advance. advance reports whether the cursor now stands on a position to
 * visit, getCursor reads that position, and reset makes the next advance begin again at the range
 * start.
 */
package app.layout2;

final class CellCursor {
    private NodeCursor2 cachedCursor;
    private NodeRange walker;

    CellCursor(NodeRange nodeRange) {
        this.walker = nodeRange;
    }

    private boolean matchesCurrent() {
        return this.walker.getEndPos().isSamePosition(this.cachedCursor);
    }

    final void reset() {
        this.cachedCursor = null;
    }

    final boolean advance(boolean flag) {
        if (!this.walker.isInvalid() && !this.walker.isEmpty()) {
            boolean flag2 = false;
            if (this.cachedCursor == null) {
                this.cachedCursor = this.walker.getStartPos().copyCursor();
                if (this.walker.canMoveStart()) {
                    return true;
                }
            }
            if (matchesCurrent()) {
                return false;
            }
            boolean moveTo = this.cachedCursor.moveTo(null, true, true, true, !flag, true);
            // A move that stops at the end of the last container, short of the range end, is
            // followed by one more move, and advance then succeeds only if that second move does.
            if (moveTo && !matchesCurrent() && this.cachedCursor.isAtLastContainerEnd()) {
                if (this.cachedCursor.moveTo(null, true, true, true, !flag, true)) {
                    flag2 = true;
                }
                moveTo = flag2;
            }
            if (!moveTo) {
                return false;
            }
            if (!matchesCurrent()) {
                return true;
            }
            // Reaching the range end still counts as a visit when the cursor is at its limit on a
            // terminal ContentNode4.
            if (this.cachedCursor.isAtLimit() && this.cachedCursor.getNode() instanceof ContentNode4 && ((ContentNode4) this.cachedCursor.getNode()).isTerminal()) {
                return true;
            }
        }
        return false;
    }

    final NodeCursor2 getCursor() {
        return this.cachedCursor;
    }
}
