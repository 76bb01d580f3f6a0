package app.layout2;

/**
 * The layout of one table row on a page: node type 8. Its model (session) is the row, a
 * LayoutBox, and its children are the cell parts (GroupLayer, node type 16). A row that is split
 * over pages has one part per page; the row's first and last child are its first and last part.
 */
class Paragraph extends NodeWalker {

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
