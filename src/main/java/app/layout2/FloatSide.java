package app.layout2;

/**
 * The header or footer area of a page block ({@link BlockBox}): the first layout entity of the
 * block's header story (its left side; story kinds 6, 7 and 10) or footer story (its right side;
 * kinds 8, 9 and 11), laid out by the story's {@link ColumnLayout2}. Its position is its top on the
 * page and its limit the height its lines take; until the area has been laid out the limit is
 * 1073741823 and the position Integer.MIN_VALUE, which makes the block ignore the side.
 */
class FloatSide extends NodeWalker {
    /** The limit of an area that has not been laid out yet. */
    static final int NO_LIMIT = 1073741823;

    private int limit = NO_LIMIT;

    FloatSide() {
        this.setPosition(Integer.MIN_VALUE);
    }

    /**
     * Header and footer areas are node type 4.
     */
    @Override
    int getNodeType() {
        return 4;
    }

    /**
     * The story layout whose first entity this area is: the header or footer story of its kind.
     */
    final ColumnLayout2 getStoryLayout() {
        return (ColumnLayout2) this.getParentHandler();
    }

    /**
     * True for a header area (story kinds 6, 7 and 10), false for a footer area.
     */
    final boolean isLeftSide() {
        return this.getStoryLayout().isSpecialKind();
    }

    /**
     * The height the area's lines take, or 1073741823 while it has not been laid out.
     */
    final int getLimit() {
        return this.limit;
    }

    /**
     * A locked area is not laid out again, so its limit stays as it was.
     */
    final boolean isFixedLimit() {
        return this.isLocked();
    }

    /**
     * Forgets the last layout before the area is laid out again: it has no limit and no place on
     * the page until the layout ends.
     */
    final void prepare() {
        this.limit = NO_LIMIT;
        this.setPosition(Integer.MIN_VALUE);
    }

    /**
     * Starts a layout pass: the lines are placed from the top of the area, which may grow without
     * limit while they are placed.
     */
    final void beginLayout() {
        this.limit = NO_LIMIT;
        this.setHeight(0);
    }

    /**
     * Ends a layout pass: the area is as tall as its lines, that height becomes its limit, and its
     * position is the top the page layout gave it (still Integer.MIN_VALUE when it has none).
     */
    final void endLayout() {
        int extent = this.isEmpty() ? 0 : this.getContentBottom();
        this.setHeight(extent);
        this.limit = extent;
        this.setPosition(this.getY());
    }
}
