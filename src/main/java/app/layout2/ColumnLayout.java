/*
 * Lays out chart items along an axis in one of two modes, chosen by whether the plot type is 14.
 * With type 14, updateLayout gives each series an equal share of the width and adds spacing at
 * both ends when the items are unstacked. With any other type, the step between points comes from
 * the height. adjustBounds then caps the spanned length at three quarters of the width and centres
 * the result by moving the first and last positions or by adding to both offsets.
 */
package app.layout2;

import app.core.Rectangle;

final class ColumnLayout extends DrawableLayout {
	/**
	 * Returns a quarter of how far div exceeds 0.42 times size, or 0 when div/size is not above
	 * 0.42; e.g. size 100 and div 60 give (60 - 42) / 4 = 4.5.
	 */
	static float computeSpacing(float size, float div) {
		return div / size > 0.42 ? (div - size * 0.42f) / 4f : 0.0f;
	}

	ColumnLayout(ChartElement element, Parent plot, RenderContext context, Rectangle bounds, boolean flag) {
		super(element, plot, context, bounds, flag);
	}

	private boolean isVertical() {
		return this.plotOptions.getType() == 14;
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
		return this.plotOptions.getPointCount() - 1;
	}

	@Override
	protected final void updateLayout() {
		if (isVertical()) {
			// Each series gets an equal share, e.g. width 300 over 3 series gives 100 per item.
			setItemWidth(getWidth() / this.plotOptions.getSeriesCount());
			// This repeats the outer vertical check. Only unstacked columns get the extra spacing
			// on both the first and the last position.
			if (!isStacked() && isVertical()) {
				float spacing = computeSpacing(this.bounds.getWidth(), this.bounds.getHeight());
				this.lastPosition += spacing;
				this.firstPosition += spacing;
			}
			return;
		}
		this.itemOffset = 0f;
		// With a single category, getLastIndex() is 0, so the divisor is held at 1.
		this.step = getHeight() / Math.max(1, getLastIndex());
	}

	@Override
	protected final void adjustBounds() {
		super.adjustBounds();
		if (!isVertical()) {
			// Length spanned by the steps; e.g. step 20 over last index 5 spans 100.
			float num = this.step * getLastIndex();
			// When the span exceeds three quarters of the width (say width 120, limit 90), the
			// step shrinks to 90 / 5 = 18 and the span is centred on the axis.
			if (num > getWidth() * 3f / 4f) {
				num = getWidth() * 3f / 4f;
				this.step = num / getLastIndex();
				// When the primary axis is reversed, the smaller of the current and the centred
				// start is kept instead of the larger. The last position mirrors the first from
				// the axis length.
				this.firstPosition = !this.primary.isReversed()
						? Math.max(this.firstPosition, (getAxisLength() - num) / 2f)
						: Math.min(this.firstPosition, (getAxisLength() - num) / 2f);
				this.lastPosition = getAxisLength() - this.firstPosition;
			} else {
				// Half of what remains after 4/3 of the span goes to each offset; e.g. width 200
				// and span 100 give (200 - 133.3) / 2 ≈ 33.3.
				num = (getWidth() - num * 4f / 3f) / 2f;
				this.startOffset += num;
				this.endOffset += num;
			}
		}
	}
}
