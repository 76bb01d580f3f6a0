/*
 * A column box for one or two children. updateChildren lays out each child, passes its widths to
 * the grid and adjusts the height, then layoutChildren2 reconciles the grid's cell sizes. A single
 * child is centred in the grid's total width; with two children, the first two cells get types 3
 * and 2.
 */
package app.layout2;

final class TwoChildLayout extends ColumnBox {
    private boolean hasSingleChild() {
        return this.getChildren().size() == 1;
    }

    /**
     * Stacked grids are left alone. A single child only widens its cell to fit it. Two children
     * overwrite the first two cell sizes only when their widths sum to at least the grid total, so
     * 30 + 40 against 60 is written.
     */
    private void layoutChildren2() {
        if (this.getGrid().isStacked()) {
            return;
        }
        if (this.hasSingleChild()) {
            this.getGrid().getChildSizes()[0] = Math.max(this.getGrid().getChildSizes()[0], this.getChildren().get(0).getBoundsRect().getWidth());
            return;
        }
        float firstWidth = this.getChildren().get(0).getBoundsRect().getWidth();
        float secondWidth = this.getChildren().get(1).getBoundsRect().getWidth();
        if (firstWidth + secondWidth < this.getGrid().totalChildSize()) {
            return;
        }
        this.getGrid().getChildSizes()[0] = firstWidth;
        this.getGrid().getChildSizes()[1] = secondWidth;
    }

    @Override
    final void updateChildren() {
        for (int i = 0; i < this.getChildren().size(); i++) {
            LayoutNode2 child = this.getChildren().get(i);
            child.layoutOnce();
            float width = 0.0F;
            // With one child a zero width is passed, so only the preferred width reaches the grid.
            // layoutChildren2 then widens the cell to the actual width.
            if (!this.hasSingleChild()) {
                width = child.getBoundsRect().getWidth();
            }
            this.getGrid().updateWidths(width, child.getPreferredWidth(), i);
            this.adjustHeight(child);
        }
        this.layoutChildren2();
    }

    @Override
    final float computeCellOffset(int index, LayoutNode2 child) {
        if (this.hasSingleChild()) {
            // The centring offset is clamped at zero: total 50 with child 30 gives 10, and a child
            // wider than the grid gets 0.
            return Math.max(0.0F, (this.getGrid().totalChildSize() - child.getBoundsRect().getWidth()) / 2.0F);
        } else {
            return super.computeCellOffset(index, child);
        }
    }

    @Override
    final int resolveType(int index) {
        // Indexes 0 and 1 get types 3 and 2 only when there is more than one child; otherwise the
        // base class decides.
        if (!this.hasSingleChild() && index < 2) {
            if (index == 0) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return super.resolveType(index);
        }
    }

    TwoChildLayout(ContextHolder context, ListItemLayout2 list, MathElement element) {
        super(context, list, element);
    }
}
