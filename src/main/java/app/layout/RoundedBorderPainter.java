/*
 * Draws a rectangle with rounded corners for a shape widget. Two adjustment values from the
 * shape's data source give the corner radius of one pair of corners and of the opposite pair, and
 * the orientation decides which pair sits at the rectangle's y edge. newAppearance builds the
 * outline path, and getAdjustedRect shrinks the content rectangle by thirds of the same radii.
 * Both read the values as hundred-thousandths of the rectangle's shorter side, using 0.16 of that
 * side for the first radius when fewer than two values exist.
 */
package app.layout;


class RoundedBorderPainter extends WidgetRenderer {
	RoundedBorderPainter(Canvas2 gMain, float hostWidth, float hostHeight, ShapeLayout layout) {
		super(gMain, hostWidth, hostHeight, layout);
	}

	/**
	 * Insets bounds by a third of each radius, halved per edge. Example: a 300 by 300 rectangle
	 * with entries 16667 and 0 gives a radius of about 50 and an adjustment of 0, so ad is about
	 * 16.67. In orientation 1 or 4, x and y then move in by 8.33, width shrinks by 16.67, and
	 * height shrinks by 8.33.
	 */
	private Rect3 computeInsetBounds(Rect3 bounds) {
		float radius = 0f;
		float adjustment = 0f;
		float minDim = Math.min(bounds.getWidth(), bounds.getHeight());
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 1) {
			radius = minDim * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f;
			adjustment = minDim * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000f;
		} else {
			radius = minDim * 0.16f;
		}
		float ad = 0f, ad1 = 0f;
		// When the first value is non-positive and the second is zero, the same bounds object is
		// returned unchanged.
		if (!(radius <= 0 && adjustment == 0)) {
			Rect3 adjusted = new Rect3(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
			ad = radius / 3;
			ad1 = adjustment / 3;
			float xShift = 0f;
			float yShift = 0f;
			// The horizontal inset always uses the larger third. The branches differ only in the
			// swap, which moves the first radius's inset from the y edge to the far edge in
			// orientations other than 1 and 4.
			if (this.shape.orientation == 1 || this.shape.orientation == 4) {
				xShift = ad > ad1 ? ad : ad1;
				yShift = ad > ad1 ? ad : ad1;
			} else {
				xShift = ad > ad1 ? ad : ad1;
				yShift = ad > ad1 ? ad : ad1;
				float tmp = ad;
				ad = ad1;
				ad1 = tmp;
			}
			adjusted.setX(adjusted.getX() + xShift / 2);
			adjusted.setWidth(adjusted.getWidth() - xShift / 2);
			adjusted.setWidth(adjusted.getWidth() - yShift / 2);
			adjusted.setY(adjusted.getY() + ad / 2);
			adjusted.setHeight(adjusted.getHeight() - ad / 2);
			adjusted.setHeight(adjusted.getHeight() - ad1 / 2);

			// When the shape has children and a nonzero scale, the inset rectangle goes through
			// ShapeFactory.rotate with the shape's bounds and rotation.
			if (this.shape.getChildren().size() > 0 && this.shape.getScale() != 0.0)
				adjusted = ShapeFactory.rotate(this.shape.getBounds(), this.shape.getRotation(), adjusted);
			return adjusted;
		}
		return bounds;
	}

	@Override
	Rect3 getAdjustedRect(Rect3 contentRect) {
		return computeInsetBounds(contentRect);
	}

	/**
	 * Builds the outline: a rectangle whose corners are rounded by the two
	 * adjustment values, placed according to the widget's orientation.
	 */
	@Override
	Path2 newAppearance(Rect3 rect) {
		// Only the first two slots are used, for the ends of the straight edge.
		Point[] arrayOfPoint = new Point[5];
		Path2 roundBlockSkeleton = new Path2();
		float k = 0f, tempK = 0f;
		float innerRect = 0f;
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 1) {
			// k and innerRect are the two radii; each arc sits in a square of side twice its
			// radius, so k = 30 gives 60-by-60 corner boxes.
			k = Math.min(rect.getWidth(), rect.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000;
			innerRect = Math.min(rect.getWidth(), rect.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000;
		} else {
			k = Math.min(rect.getWidth(), rect.getHeight()) * 0.16f;
		}

		// A non-positive k with no second value takes the else branch and yields a plain
		// rectangle.
		if (!(k <= 0 && innerRect == 0f)) {
			tempK = k * 2;
			if (k != 0 && innerRect != 0) {// 有数据值 绘制四个圆弧
				// Orientation 1 or 4 rounds the y-edge corners with k and the far corners with
				// innerRect, and 2 or 3 swaps them. Arcs are added at start angles 180, 270, 0 and
				// 90, each sweeping 90 degrees, with the box moved corner by corner so consecutive
				// arcs join into one outline. Orientations outside 1 to 4 add no figure.
				if (this.shape.orientation == 1 || this.shape.orientation == 4) {
					Rect3 leftUpArc, rightUpArc;
					float tempInnerRect = innerRect * 2;
					leftUpArc = new Rect3(rect.getLocation(), new Size(tempK, tempK));
					rightUpArc = new Rect3(rect.getLocation(), new Size(tempInnerRect, tempInnerRect));
					roundBlockSkeleton.addArc(leftUpArc, +180f, 90f);
					leftUpArc.setX(rect.getRight() - tempK);
					roundBlockSkeleton.addArc(leftUpArc, 270f, 90f);
					rightUpArc.setX(rect.getRight() - tempInnerRect);
					rightUpArc.setY(rect.getBottom() - tempInnerRect);
					roundBlockSkeleton.addArc(rightUpArc, 0f, 90f);
					rightUpArc.setX(rect.getLeft());
					roundBlockSkeleton.addArc(rightUpArc, 90f, 90f);
					roundBlockSkeleton.closeFigure();
				} else if (this.shape.orientation == 2 || this.shape.orientation == 3) {
					Rect3 leftDownArc, rightDownArc;
					float tempInnerRect = innerRect * 2;
					leftDownArc = new Rect3(rect.getLocation(), new Size(tempK, tempK));
					rightDownArc = new Rect3(rect.getLocation(), new Size(tempInnerRect, tempInnerRect));

					roundBlockSkeleton.addArc(rightDownArc, +180f, 90f);
					rightDownArc.setX(rect.getRight() - tempInnerRect);
					roundBlockSkeleton.addArc(rightDownArc, 270f, 90f);
					leftDownArc.setX(rect.getRight() - tempK);
					leftDownArc.setY(rect.getBottom() - tempK);
					roundBlockSkeleton.addArc(leftDownArc, 0f, 90f);
					leftDownArc.setX(rect.getLeft());
					roundBlockSkeleton.addArc(leftDownArc, 90f, 90f);
					roundBlockSkeleton.closeFigure();
				}
			} else if (k != 0 && innerRect == 0.0f) { // 内电角默认为0
				if (this.shape.orientation == 1 || this.shape.orientation == 4) {
					Rect3 leftUpArc;
					leftUpArc = new Rect3(rect.getLocation(), new Size(tempK, tempK));
					roundBlockSkeleton.addArc(leftUpArc, +180f, 90f);
					leftUpArc.setX(rect.getRight() - tempK);
					roundBlockSkeleton.addArc(leftUpArc, 270f, 90f);
					arrayOfPoint[0] = new Point(rect.getRight(), rect.getBottom());
					arrayOfPoint[1] = new Point(rect.getX(), rect.getBottom());
					roundBlockSkeleton.addLine(arrayOfPoint[0], arrayOfPoint[1]);
					roundBlockSkeleton.closeFigure();
				} else if (this.shape.orientation == 2 || this.shape.orientation == 3) {
					Rect3 leftDownArc;
					leftDownArc = new Rect3(rect.getLocation(), new Size(tempK, tempK));
					leftDownArc.setX(rect.getRight() - tempK);
					leftDownArc.setY(rect.getBottom() - tempK);
					roundBlockSkeleton.addArc(leftDownArc, 0f, 90f);
					leftDownArc.setX(rect.getLeft());
					roundBlockSkeleton.addArc(leftDownArc, 90f, 90f);
					arrayOfPoint[0] = new Point(rect.getX(), rect.getY());
					arrayOfPoint[1] = new Point(rect.getRight(), rect.getY());
					roundBlockSkeleton.addLine(arrayOfPoint[0], arrayOfPoint[1]);
					roundBlockSkeleton.closeFigure();
				}
			} else if (k == 0 && innerRect != 0.0f) { // 外电角默认为0
				if (this.shape.orientation == 1 || this.shape.orientation == 4) {
					Rect3 rightUpArc;
					float tempInnerRect = innerRect * 2;
					rightUpArc = new Rect3(rect.getLocation(), new Size(tempInnerRect, tempInnerRect));
					rightUpArc.setX(rect.getRight() - tempInnerRect);
					rightUpArc.setY(rect.getBottom() - tempInnerRect);
					roundBlockSkeleton.addArc(rightUpArc, 0f, 90f);
					rightUpArc.setX(rect.getLeft());
					roundBlockSkeleton.addArc(rightUpArc, 90f, 90f);

					arrayOfPoint[0] = new Point(rect.getX(), rect.getY());
					arrayOfPoint[1] = new Point(rect.getRight(), rect.getY());
					roundBlockSkeleton.addLine(arrayOfPoint[0], arrayOfPoint[1]);
					roundBlockSkeleton.closeFigure();
				} else if (this.shape.orientation == 2 || this.shape.orientation == 3) {
					Rect3 rightUpArc;
					float tempInnerRect = innerRect * 2;
					rightUpArc = new Rect3(rect.getLocation(), new Size(tempInnerRect, tempInnerRect));
					roundBlockSkeleton.addArc(rightUpArc, +180f, 90f);
					rightUpArc.setX(rect.getRight() - tempInnerRect);
					roundBlockSkeleton.addArc(rightUpArc, 270f, 90f);

					arrayOfPoint[0] = new Point(rect.getRight(), rect.getBottom());
					arrayOfPoint[1] = new Point(rect.getX(), rect.getBottom());
					roundBlockSkeleton.addLine(arrayOfPoint[0], arrayOfPoint[1]);
					roundBlockSkeleton.closeFigure();
				}
			}
		} else {
			// 空白默认显示为一个矩形
			roundBlockSkeleton.addRectangle(rect);
			roundBlockSkeleton.closeFigure();
			return roundBlockSkeleton;
		}
		roundBlockSkeleton.closeFigure();
		return roundBlockSkeleton;
	}
}
