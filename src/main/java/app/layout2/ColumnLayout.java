package app.layout2;

import app.core.Rectangle;

final class ColumnLayout extends DrawableLayout {
	static float computeSpacing(float size, float div) {
		// Spacing appears only when div/size exceeds 0.42, and is a quarter of what div exceeds
		// 0.42 * size by. For size 100 and div 62: (62 - 42) / 4 = 5.
		return div / size > 0.42 ? (div - size * 0.42f) / 4f : 0.0f;
	}

	ColumnLayout(ChartElement element, Parent plot, RenderContext context, Rectangle bounds, boolean flag) {
		super(element, plot, context, bounds, flag);
	}

	private boolean isVertical() {
		return this.columnMode.getType() == 14;
	}

	@Override
	protected final int getMinExtent() {
		return isVertical() ? super.getMinExtent() : 90;
	}

	@Override
	protected final void skipLayout() {
	}

	@Override
	protected final boolean isFullSpan() {
		return true;
	}

	@Override
	protected final int getLastIndex() {
		return this.columnMode.getCategories().getCount() - 1;
	}

	@Override
	protected final void updateLayout() {
		if (isVertical()) {
			setItemWidth(getWidth() / this.columnMode.getSeriesCount());
			// This repeats the outer vertical check. Only unstacked columns get the extra spacing
			// on both builder and grid.
			if (!isStacked() && isVertical()) {
				float spacing = computeSpacing(this.columnCount.getSize(), this.columnCount.getGap());
				this.builder += spacing;
				this.grid += spacing;
			}
			return;
		}
		this.ChartSeries2 = 0f;
		// With a single category, getLastIndex() is 0, so this divides by zero.
		this.rowLevels = getHeight() / getLastIndex();
	}

	@Override
	protected final void adjustBounds() {
		super.adjustBounds();
		if (!isVertical()) {
			float num = this.rowLevels * getLastIndex();
			// The total row extent is capped at three quarters of the plot width. For a width of
			// 400, the cap is 300, and grid is pulled toward the centred offset according to
			// direction.
			if (num > getWidth() * 3f / 4f) {
				num = getWidth() * 3f / 4f;
				this.rowLevels = num / getLastIndex();
				this.grid = this.rowTree.getDirection() == 0
						? Math.max(this.grid, (getFrame().getSize() - num) / 2f)
						: Math.min(this.grid, (getFrame().getSize() - num) / 2f);
				this.builder = getFrame().getSize() - this.grid;
			} else {
				// Below the cap, both offsets move by half the width left over after num * 4/3.
				// For num 150 and width 400: (400 - 200) / 2 = 100.
				num = (getWidth() - num * 4f / 3f) / 2f;
				this.TabContext += num;
				this.endOffset += num;
			}
		}
	}
}
