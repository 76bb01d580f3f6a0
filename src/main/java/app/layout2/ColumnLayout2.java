/*
 * Lays out the two side stories (FloatSide) of a BlockBox and keeps their widths in step with the
 * block's height. layoutColumns drives the static helpers in a fixed order. It makes sure each
 * side's story has the layout kind the block needs, and records a limit or width before clearing
 * each side. It relinks spans and refreshes the border box when that recorded value changed,
 * balances the widths, and finally hands the recorded limits to the block. An instance is a
 * container of a given kind whose context lays out a single side between show and hide.
 */
package app.layout2;

final class ColumnLayout2 extends ContainerRenderer {
    private int kind;
    private BlockBox table;

    ColumnLayout2(DocumentLayout layout, int kind) {
        super(layout);
        this.kind = kind;
    }

    /**
     * Sets side widths from the block height, not from their content; nothing changes when both
     * sides are absent or their widths add up to zero. In the first branch a side whose flag is
     * set gets the full height and the other side gets half of it: height 1000 gives 1000 and 500.
     */
    private static void balanceWidths(BlockBox block) {
        int leftWidth = 0;
        if (block.getLeftSide() != null) {
            leftWidth = block.getLeftSide().getWidth();
        }

        int rightWidth = 0;
        if (block.getRightSide() != null) {
            rightWidth = block.getRightSide().getWidth();
        }

        int totalWidth = leftWidth + rightWidth;
        if (totalWidth > 0) {
            int height = block.getHeight();
            LineLayout2 lineLayout = block.getContainer().getRoot().getBlockRoot();
            if (block.getCompatibility().getOption5()) { // w:noColumnBalance
                int halfHeight = (int) ((double) height * 0.5D);
                if (block.getLeftSide() != null) {
                    block.getLeftSide().setWidth(lineLayout.checkFlag(true) ? height : halfHeight);
                }

                if (block.getRightSide() != null) {
                    block.getRightSide().setWidth(lineLayout.checkFlag(false) ? height : halfHeight);
                }

            } else if (!lineLayout.checkFlag(true) || !lineLayout.checkFlag(false)) {
                // Reached only when at most one side is flagged, and acts only when less than a
                // fifth of the height is left over: height 1000 with widths 500 and 400 leaves
                // 100, under 200. Unflagged, both sides get 400. If the left flag is set the right
                // side becomes first, otherwise the left does. The limit then grows to 1400, and
                // the first side is set to 400 only if the total exceeds 1400. The second side
                // takes what is left: a first side of 400 leaves 1000.
                int newWidth = (int) ((double) height * 0.4D);
                if (height - leftWidth - rightWidth < (int) ((double) height * 0.2D)) {
                    boolean flagged = false;
                    FloatSide first = block.getLeftSide();
                    FloatSide second = block.getRightSide();
                    if (lineLayout.checkFlag(true)) {
                        flagged = true;
                        first = block.getRightSide();
                        second = block.getLeftSide();
                    } else if (lineLayout.checkFlag(false)) {
                        flagged = true;
                        first = block.getLeftSide();
                        second = block.getRightSide();
                    }

                    height = (int) ((double) height * 1.4D);
                    if (first != null && (!flagged || totalWidth > height)) {
                        first.setWidth(newWidth);
                    }

                    newWidth = flagged ? height - (first != null ? first.getWidth() : 0) : newWidth;
                    if (second != null) {
                        second.setWidth(newWidth);
                    }

                }
            }
        }
    }

    /**
     * Each value is recorded before the matching side is cleared, so applyTop and applyBottom can
     * tell whether the relayout moved it; the left limit is read after applyTop, so it already
     * reflects any relinking of the left side.
     */
    static void layoutColumns(BlockBox block) {
        FloatSide left = resolveColumn(block, true);
        FloatSide right = resolveColumn(block, false);
        int rightLimit = block.computeRightLimit(false);
        clearColumn(left);
        applyTop(block, rightLimit);
        int rightWidth = right != null ? right.getWidth() : 0;
        int leftLimit = block.computeLeftLimit(false);
        clearColumn(right);
        applyBottom(block, rightWidth, leftLimit);
        balanceWidths(block);
        block.updateLimits(rightLimit, leftLimit);
    }

    /**
     * Keeps the current side only if its story has the layout kind StoryEntryCache.resolveType
     * asks for. Otherwise it builds a new entry, whose first node's first child is the side, and
     * stores that on the block even when it is null, which leaves the side empty. A newly made
     * left side also clears the block's span lists.
     */
    static FloatSide resolveColumn(BlockBox block, boolean left) {
        FloatSide column = left ? block.getLeftSide() : block.getRightSide();
        if (column != null && StoryEntryCache.resolveType(block, left) != column.getStoryLayout().getLayoutKind()) {
            column = null;
        }

        if (column == null) {
            NodeChain chain = StoryEntryCache.createEntry(block, left);
            if (chain != null) {
                column = (FloatSide) chain.getFirst().getFirstChild();
            }

            if (left) {
                block.setLeftSide(column);
            } else {
                block.setRightSide(column);
            }

            if (column != null) {
                column.getStoryLayout().getLayoutKind();
                if (left) {
                    SpanListUtils.clearAllLists(block);
                }
            }
        }

        return column;
    }

    /**
     * Only an inactive side is disabled and relaid with no child; a null side is ignored.
     */
    private static void clearColumn(FloatSide column) {
        if (column != null && !column.isActive()) {
            column.getStoryLayout().setEnabled(false);
            column.getStoryLayout().layoutChildren(null);
        }
    }

    /**
     * Runs only when the left side exists and the right limit moved: the left side's spans are
     * linked to itself and to the right side before the border box is refreshed.
     */
    private static void applyTop(BlockBox block, int rightLimit) {
        FloatSide left = block.getLeftSide();
        if (left != null && block.computeRightLimit(false) != rightLimit) {
            SpanListUtils.linkItems(left, left);
            SpanListUtils.linkItems(left, block.getRightSide());
            block.getBorderBox(true).refresh();
        }
    }

    /**
     * Runs only when the right side's width changed; it is linked to the left side first when the
     * left limit also moved, then to itself.
     */
    private static void applyBottom(BlockBox block, int rightWidth, int leftLimit) {
        FloatSide right = block.getRightSide();
        if (right != null && right.getWidth() != rightWidth) {
            boolean leftLimitChanged = leftLimit != block.computeLeftLimit(false);
            if (leftLimitChanged) {
                SpanListUtils.linkItems(right, block.getLeftSide());
            }

            SpanListUtils.linkItems(right, right);
            block.getBorderBox(true).refresh();
        }
    }

    @Override
    final int getLayoutKind() {
        return this.kind;
    }

    @Override
    final LayoutEntity getFirstChild() {
        return this.getFirst().getFirstChild();
    }

    @Override
    final LayoutEntity getLastChild() {
        return this.getLast().getLastChild();
    }

    /**
     * Children are never laid out through this container; every call fails.
     */
    @Override
    final CompositeLayoutEntity layoutNode(LayoutEntity node) {
        throw new IllegalStateException();
    }

    @Override
    final void removeNode(LayoutEntity node) {
    }

    /**
     * The helper is made on first use and reused afterwards.
     */
    @Override
    final Action2 getContext() {
        if (super.getContext() == null) {
            super.setContext(new ColumnFormatHelper(this));
        }

        return super.getContext();
    }

    @Override
    final boolean isCollapsible() {
        return true;
    }

    final void setTable(BlockBox table) {
        this.table = table;
    }

    /**
     * Null when no table was set; otherwise the table's session, which must be a TextColumnLayout.
     */
    final TextColumnLayout getCell() {
        return this.table == null ? null : (TextColumnLayout) this.table.getSession();
    }

    final boolean isSpecialKind() {
        return this.kind == 6 || this.kind == 7 || this.kind == 10;
    }

    final BlockBox getTable() {
        return this.table;
    }

    @Override
    final void onChildAdded(LayoutEntity node) {
    }

    private static final class ColumnFormatHelper extends Action2 {
        ColumnFormatHelper(ColumnLayout2 layout) {
            super(layout);
        }

        /**
         * The side is shown while it is prepared, walked and relaid, then enabled along with its
         * grandparent, and hidden again at the end.
         */
        @Override
        final void perform(LayoutEntity node) {
            FloatSide column = (FloatSide) node;
            if (column != null) {
                column.prepare();
            }

            LayoutEntity.show(column);
            column.beginLayout();
            (new ElementWalker()).start(column, 1073741823, true, false);
            column.endLayout();
            LayoutPass2.relayoutTree(column);
            column.setEnabled(true);
            // A page block stands at the top of the layout tree (TextColumnLayout.layoutNode): it
            // has no parent to enable then.
            if (column.getParent().getParent() != null)
                column.getParent().getParent().setEnabled(true);
            LayoutEntity.hide(column);
        }
    }
}
