/*
 * Tracks a marked range as a head Comment, a start TextGroup and an end Section that share one
 * depth. The range counts only when both ends exist under the same parent. clearRange detaches the
 * two ends, and applyDepth pushes depth to each part that is present.
 */
package app.layout2;

final class Span4 {

    Comment head;
    TextGroup start;
    Section end;
    int depth;

    private boolean hasRange() {
        return hasStart() && hasEnd() && this.start.getParentNode() == this.end.getParentNode();
    }

    final boolean isUnbroken() {
        if (!hasRange()) {
            return false;
        }
        // Walks backwards from start through previous siblings, including start and excluding end;
        // any node with text fails the check. If end is never reached, the walk runs to the first
        // sibling.
        for (Node2 node = this.start; node != null && node != this.end; node = node.getPreviousSibling()) {
            if (node.getTextLength() > 0) {
                return false;
            }
        }
        return true;
    }

    final boolean hasEnd() {
        return this.end != null;
    }

    final boolean hasStart() {
        return this.start != null;
    }

    final void clearRange() {
        // Each end is removed only while still attached, then dropped; head is kept.
        if (this.start != null) {
            if (this.start.getParentNode() != null) {
                this.start.remove();
            }
            this.start = null;
        }
        if (this.end != null) {
            if (this.end.getParentNode() != null) {
                this.end.remove();
            }
            this.end = null;
        }
    }

    final void applyDepth() {
        if (this.head != null) {
            this.head.setOffset(this.depth);
        }
        if (this.start != null) {
            this.start.setId(this.depth);
        }
        if (this.end != null) {
            this.end.assignLevel(this.depth);
        }
    }
}
