package app.layout2;

import app.core.Rectangle;

/**
 * A Cartesian plane whose category axis is laid out in steps: the categories sit one step apart
 * between a first and a last position on the axis, with extra space (start and end offsets)
 * before the first and after the last category. Subclasses change the layout through the hooks
 * {@link #getLastIndex()}, {@link #isFullSpan()}, {@link #getMinExtent()},
 * {@link #updateLayout()}, {@link #adjustBounds()} and {@link #skipLayout()}, and add drawing
 * through {@link #drawPlotBackground()}, {@link #drawDataSeries()}, {@link #drawAxes()} and
 * {@link #drawSeriesMarkers()}.
 */
class CategoryPlot extends CartesianPlot {

	/** The distance between two neighbouring categories along the axis. */
	protected float step;

	/** Extra space before the first category. */
	protected float startOffset;

	/** Extra space after the last category. */
	protected float endOffset;

	/** Where the category range starts on the axis. */
	protected float firstPosition;

	/** Where the category range ends on the axis. */
	protected float lastPosition;

	/** The offset of a category's point from the start of its step: half a step, or 0 for a full span. */
	protected float itemOffset;

	/** Only every n-th category gets a label; 1 labels all of them. */
	protected int labelInterval = 1;

	private float itemWidth;

	CategoryPlot(ChartElement chart, Parent plotOptions, RenderContext host, Rectangle bounds, boolean swapped) {
		super(chart, plotOptions, host, bounds, swapped);
	}

	/** The length of the category axis: the plot width when swapped, else its height. */
	protected final float getAxisLength() {
		return swapped ? getWidth() : getHeight();
	}

	/** The width of one series item (a bar or column) within a category. */
	protected final float getItemWidth() {
		return itemWidth;
	}

	protected final void setItemWidth(float value) {
		this.itemWidth = value;
	}

	/** Whether the plot stacks its series (grouping setting 12: 1 stacked, 2 percent stacked). */
	protected final boolean isStacked() {
		Object grouping = plotOptions.getSettings().get(12);
		return grouping instanceof Integer && ((Integer) grouping == 1 || (Integer) grouping == 2);
	}

	/** The inset a plot keeps on its sides without any depth: the host spacing tolerance. */
	protected final float getBaseHorizontalInset() {
		return getTolerance();
	}

	/** The inset a plot keeps above and below without any depth: half a label line. */
	protected final float getBaseVerticalInset() {
		return getHalfSize();
	}

	/** The point where the two axes cross. */
	protected final long getPlotOrigin() {
		return getCenterPoint();
	}

	/** The smallest step between two categories that still leaves room for a label line. */
	protected int getMinExtent() {
		return (int) Math.ceil(primary.getFontHeight());
	}

	/** The number of steps between the first and the last category position: one per category. */
	protected int getLastIndex() {
		return Math.max(plotOptions.getPointCount(), 1);
	}

	/**
	 * Whether the categories run from edge to edge of the axis; otherwise each sits in the middle
	 * of its step.
	 */
	protected boolean isFullSpan() {
		return false;
	}

	/** Prepares the plot area before the steps are computed; nothing to do for a flat plot. */
	protected void layoutPlot() {
	}

	/** Computes the step, the item offset and the item width from the category range. */
	protected void updateLayout() {
		float range = lastPosition - firstPosition - startOffset - endOffset;
		this.step = range / getLastIndex();
		this.itemOffset = isFullSpan() ? 0f : step / 2f;
		int series = Math.max(plotOptions.getSeriesCount(), 1);
		this.itemWidth = isStacked() ? step : step / series;
	}

	/** Gives up the start and end offsets when the step gets smaller than the minimum extent. */
	protected void adjustBounds() {
		if (step < getMinExtent() && (startOffset != 0f || endOffset != 0f)) {
			this.startOffset = 0f;
			this.endOffset = 0f;
			updateLayout();
		}
	}

	/** Skips the labels of categories that are closer together than the minimum extent. */
	protected void skipLayout() {
		this.labelInterval = step <= 0f || step >= getMinExtent() ? 1 : (int) Math.ceil(getMinExtent() / step);
	}

	/** The position on the category axis of the category with the given index. */
	protected final float getCategoryPosition(int index) {
		return firstPosition + startOffset + itemOffset + index * step;
	}

	/** Lays out the category axis after the insets are known (the plane runs this from layoutPlane). */
	@Override
	protected void onPrepare() {
		this.firstPosition = 0f;
		this.lastPosition = getAxisLength();
		this.startOffset = 0f;
		this.endOffset = 0f;
		layoutPlot();
		updateLayout();
		adjustBounds();
		skipLayout();
	}

	/** Draws the back of the plot area; a flat plot has no back wall. */
	protected void drawPlotBackground() {
	}

	/** Draws the walls and the floor; a flat plot has none. */
	public void drawDataSeries() {
	}

	/** Draws axis lines beyond the two value planes; a flat plot draws them with its planes. */
	protected void drawAxes() {
	}

	/** Draws the series (depth) axis; a flat plot has none. */
	protected void drawSeriesMarkers() {
	}

	/** Draws background, walls, axes and the series axis once the gridlines are laid out. */
	@Override
	protected void onAfterLayout() {
		drawPlotBackground();
		drawDataSeries();
		drawAxes();
		drawSeriesMarkers();
	}
}
