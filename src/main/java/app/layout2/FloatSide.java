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
     * The drawing of the area: its lines at its place on the page, unclipped (a header may reach
     * into the margins). Built once; a new layout drops it (invalidate).
     */
    @Override
    app.core.Document getAps() {
        if (super.getAps() == null)
            this.setAps(BoxBuilder.buildPageContent(this, false));
        return super.getAps();
    }

    /**
     * Header and footer areas are node type 1024: ElementWalker walks them without a height limit
     * and without the tree relayout (ColumnFormatHelper runs it), BoxBuilder.collectLayers draws
     * their lines like a column's.
     */
    @Override
    int getNodeType() {
        return 1024;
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
        BlockBox page = (BlockBox) this.getParent();
        if (page == null)
            return;
        // Across the page the area stands between the margins of the page's section (its lines
        // take their width from it); a header's top is the section's header distance.
        TextColumnLayout section = page.getColumnLayout();
        long edges = section.computeWidth(0, page.isOddLevel());
        int left = (int) edges;
        this.setX(left);
        this.setWidth((int) (edges >> 32) - left);
        if (this.isLeftSide())
            this.setY(section.getParagraphProperties().getOutlineIndex());
    }

    /**
     * Ends a layout pass: the area is as tall as its lines, that height becomes its limit, and its
     * position is the top the page layout gave it (still Integer.MIN_VALUE when it has none).
     */
    final void endLayout() {
        int extent = this.isEmpty() ? 0 : this.getContentBottom();
        this.setHeight(extent);
        this.limit = extent;
        // A footer ends the section's footer distance above the bottom edge of the page.
        BlockBox page = (BlockBox) this.getParent();
        if (page != null && !this.isLeftSide()) {
            ParagraphProperties4 props = page.getColumnLayout().getParagraphProperties();
            this.setY(props.getNumberingId() - props.getIndentFirstChars() - extent);
        }
        this.setPosition(this.getY());
    }
}
