/*
 * Builds the outline of a bar shape whose top and bottom edges are cubic Bezier curves, and insets
 * the text rectangle so it stays inside them. buildBarShape and getAdjustedRect derive the same
 * two adjustments from the data-source entries: adj vertically and adj2 horizontally. A change to
 * one formula must be mirrored in the other.
 */
package app.layout;


class BarShapeRenderer extends WidgetRenderer {
	BarShapeRenderer(Canvas2 target, float x, float y, ShapeLayout shape) {
		super(target, x, y, shape);
	}

	/**
	 * Adjustments are in 1/100000 of a side: values[0] scales the height and values[1] the width;
	 * a list without values[1] leaves adj2 0. Without values, adj is 12.5% of the height and adj2
	 * is 0.
	 */
	private Path2 buildBarShape(float left, float top, float width, float height) {
		Path2 path = new Path2();
		float adj;
		float adj2;
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
			adj = AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) * height / 100000.0F;
			adj2 = this.shape.getDataSource().entries.size() > 1 ? AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) * width : width * 0.0F;
		} else {
			adj = height * 12500.0F / 100000.0F;
			adj2 = width * 0.0F;
		}

		adj2 /= 100000.0F;
		// Each edge curve spans the width minus twice |adj2|; e.g. width 100 with values[1] =
		// 10000 gives adj2 = 10 and actualWidth = 80.
		float actualWidth = width - Math.abs(adj2) * 2.0F;
		// When exactly one of reversed and flipped is set, the path is returned empty.
		if (this.shape.isReversed() != this.shape.isFlipped()) {
			return path;
		} else {
			float x6;
			float y1;
			float x2;
			float y2;
			float x3;
			float y3;
			float halfWidth = actualWidth / 2.0F;
			// A non-negative adj2 keeps the top curve at left and shifts the bottom curve right by
			// 2|adj2|. In the example the top runs from left to left+80, and the bottom from
			// left+100 back to left+20. A negative adj2 shifts the top curve instead.
			if (adj2 >= 0.0F) {
				float y0 = top + adj;
				path.addBezier(left, y0, left + halfWidth, top - adj * 2.0F, left + halfWidth, top + adj * 4.0F, left + actualWidth, y0);
				x6 = left + width;
				float bottom = top + height;
				y1 = bottom - adj;
				x2 = left + Math.abs(adj2) * 2.0F + halfWidth;
				y2 = bottom + adj * 2.0F;
				x3 = left + Math.abs(adj2) * 2.0F + halfWidth;
				y3 = bottom - adj * 4.0F;
				left += Math.abs(adj2) * 2.0F;
			} else {
				float shiftedLeft = left + Math.abs(adj2) * 2.0F;
				float y0 = top + adj;
				path.addBezier(shiftedLeft, y0, left + Math.abs(adj2) * 2.0F + halfWidth, top - adj * 2.0F,
						left + Math.abs(adj2) * 2.0F + halfWidth, top + adj * 4.0F, left + width, y0);
				x6 = left + actualWidth;
				float bottom = top + height;
				y1 = bottom - adj;
				x3 = left + halfWidth;
				y2 = bottom + adj * 2.0F;
				y3 = bottom - adj * 4.0F;
				x2 = x3;
			}

			// The bottom curve runs right to left, so closeFigure adds a side back to the top
			// curve's start; that side is slanted when adj2 is not zero.
			path.addBezier(x6, y1, x2, y2, x3, y3, left, y1);
			path.closeFigure();
			return path;
		}
	}

	@Override
	Rect3 getAdjustedRect(Rect3 rect) {
		float width = this.shape.getBounds().getWidth();
		float height = this.shape.getBounds().getHeight();
		float adj;
		float adj2;
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
			adj = AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) * height / 100000.0F;
			adj2 = this.shape.getDataSource().entries.size() > 1 ? AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) * width / 100000.0F : width * 0.0F / 100000.0F;
		} else {
			adj = height * 12500.0F / 100000.0F;
			adj2 = width * 0.0F / 100000.0F;
		}

		// Insets use the signed adj2, the shape's full bounds and the border width; e.g. height
		// 80, default adj 10 and line width 1 move y down 21 and shrink height by 42.
		rect.setX(rect.getX() + adj2 * 2.0F + this.shape.getBorderInfo().getLineWidth());
		rect.setWidth(rect.getWidth() - adj2 * 4.0F - this.shape.getBorderInfo().getLineWidth() * 2.0F);
		rect.setY(rect.getY() + adj * 2.0F + this.shape.getBorderInfo().getLineWidth());
		rect.setHeight(rect.getHeight() - adj * 4.0F - this.shape.getBorderInfo().getLineWidth() * 2.0F);
		return rect;
	}

	@Override
	Path2 newAppearance(Rect3 bounds) {
		return this.buildBarShape(this.shape.getBoundsX(), this.shape.getBoundsY(), this.shape.getContentWidth(), this.shape.getContentHeight());
	}
}
