package app.layout2;

/**
 * The layout of one table row on a page: node type 8. Its model (session) is the row, a
 * LayoutBox, and its children are the cell parts (GroupLayer, node type 16). A row that is split
 * over pages has one part per page; the row's first and last child are its first and last part.
 */
class Paragraph extends NodeWalker {
    private CompositeLayoutEntity nextRun;
    private int finalPosition = Integer.MIN_VALUE;

    Paragraph() {
    }

    @Override
    final int getNodeType() {
        return 8;
    }

    /** The row this part lays out. */
    final LayoutBox getLayoutBox() {
        return (LayoutBox) getSession();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getBox() {
        return getLayoutBox();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getOwner() {
        return getLayoutBox();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getLayoutNode() {
        return getLayoutBox();
    }

    /** The table of the row. */
    final TextBlockNode getTable() {
        return getLayoutBox().getContainer();
    }

    /** The top of the part, relative to its parent. */
    final int getTop() {
        return getY();
    }

    /** Same as {@link #getTop()}. */
    final int getTopEdge() {
        return getY();
    }

    /** The bottom of the part, relative to its parent. */
    final int getBottomEdge() {
        return getBottom();
    }

    /** The height the part takes. */
    final int getExtent() {
        return getHeight();
    }

    /** True once the part has been placed and sized (none of x, y, width, height is unset). */
    final boolean hasBounds() {
        return getX() != Integer.MIN_VALUE && getY() != Integer.MIN_VALUE
                && getWidth() != Integer.MIN_VALUE && getHeight() != Integer.MIN_VALUE;
    }

    /** True when the part is shown (see {@link #isActive()}). */
    final boolean isDisplayed() {
        return isActive();
    }

    /** The entity laid out before this part in its parent, or null. */
    final LayoutEntity getPrevious() {
        return getPreviousNode();
    }

    @Override
    final boolean isRightToLeft() {
        return getTable().isRightToLeft();
    }

    /** True unless the table sits in a cell of another table. */
    final boolean isTopLevel() {
        return !getTable().isNestedInRow();
    }

    /** True for the first part of the row. */
    final boolean isFirstPart() {
        return getLayoutBox().getFirstChild() == this;
    }

    /** True for the last part of the row. */
    final boolean isLastPart() {
        return getLayoutBox().getLastChild() == this;
    }

    /** True when an earlier part of the row stands on a previous page. */
    final boolean isContinuation() {
        return !isFirstPart();
    }

    /** True when the row goes on in a later part. */
    final boolean isContinued() {
        return !isLastPart();
    }

    /** True when the row is split, so this part is not the whole row. */
    final boolean isSplit() {
        return !isFirstPart() || !isLastPart();
    }

    /** The first part of the row is its primary part; the others continue it. */
    final boolean isPrimary() {
        return isFirstPart();
    }

    /** The part the chain of this row's parts starts with: the row's first part. */
    final Paragraph getChainStart() {
        return getLayoutBox().firstAsBox();
    }

    /** The part that follows this one in the chain (see setNextRun), or null. */
    final Paragraph getChainNext() {
        return this.nextRun instanceof Paragraph ? (Paragraph) this.nextRun : null;
    }

    /** Links the entity that follows this part in the flow. */
    final void setNextRun(CompositeLayoutEntity next) {
        this.nextRun = next;
    }

    /** Forgets the width: the part is unsized until a pass sets its width again. */
    final void invalidateWidth() {
        setWidth(Integer.MIN_VALUE);
    }

    /** The part takes the width its row needs (LayoutMath.getIntrinsicWidth of the row). */
    final void setIntrinsicWidth(int width) {
        setWidth(width);
    }

    /** Remembers the x a pass computed; commitPosition moves the part there. */
    final void setFinalPosition(int x) {
        this.finalPosition = x;
    }

    /** Moves the part to the x set by setFinalPosition, if one was set. */
    final void commitPosition() {
        if (this.finalPosition != Integer.MIN_VALUE) {
            setX(this.finalPosition);
            this.finalPosition = Integer.MIN_VALUE;
        }
    }

    /** The part of the enclosing row, for a row of a nested table; null for a top-level row. */
    final Paragraph getParentLayout() {
        for (CompositeLayoutEntity p = getParent(); p != null; p = p.getParent()) {
            if (p.getNodeType() == 8) {
                return (Paragraph) p;
            }
        }
        return null;
    }
}
