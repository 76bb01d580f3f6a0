/*
 * Builds the outline path for a border shape whose four corners are notched inward by a square of
 * side cutSize, giving a cross-shaped figure of twelve points. The rectangle supplies only width
 * and height; every point is offset from the inherited originX and originY.
 */
package app.layout;


class CornerCutShape extends BaseBorder {

	CornerCutShape(Canvas2 drawTarget, float x, float y, BorderStyle2 borderStyle2) {
		super(drawTarget, x, y, borderStyle2);
	}

	@Override
	Path2 createPath(Rect3 rect3) {
		Path2 path2 = new Path2();
		Point[] points = new Point[12];
		// cut size from the first adjustment (in 1/21600 units), else 24% of the shorter side
		float cutSize = this.shape.adjustments.values.size() > 0 ? (Math.min(rect3.getWidth(),
				rect3.getHeight()) * AngleMath.toFloat(this.shape.adjustments.values.get(0).getValue()))
				/ 21600.0f
				: Math.min(rect3.getWidth(), rect3.getHeight()) * 0.24f;
		// A zero or negative cut, such as a zero first adjustment or a zero-width rectangle, falls
		// back to a plain rectangle.
		if (cutSize <= 0.0f) {
			path2.addRectangle(rect3);
		} else {
			// Points run along the top, down the right, back along the bottom and up the left,
			// three per corner. For example, a 100 by 50 box with no adjustment gets cutSize 12.
			int i = 0;
			points[0] = new Point(this.originX, this.originY + cutSize);
			points[1] = new Point(this.originX + cutSize, this.originY + cutSize);
			points[2] = new Point(this.originX + cutSize, this.originY);
			points[3] = new Point(rect3.getWidth() - cutSize + this.originX, this.originY);
			points[4] = new Point(rect3.getWidth() - cutSize + this.originX,
					this.originY + cutSize);
			points[5] = new Point(this.originX + rect3.getWidth(), this.originY + cutSize);
			points[6] = new Point(this.originX + rect3.getWidth(),
					rect3.getHeight() - cutSize + this.originY);
			points[7] = new Point(rect3.getWidth() - cutSize + this.originX,
					rect3.getHeight() - cutSize + this.originY);
			points[8] = new Point(rect3.getWidth() - cutSize + this.originX,
					this.originY + rect3.getHeight());
			points[9] = new Point(this.originX + cutSize, this.originY + rect3.getHeight());
			points[10] = new Point(this.originX + cutSize,
					rect3.getHeight() - cutSize + this.originY);
			points[11] = new Point(this.originX, rect3.getHeight() - cutSize + this.originY);
			while (i < 11) {
				int next = i + 1;
				path2.addLine(points[i], points[next]);
				i = next;
			}
			// The loop stops at the pair 10 to 11, so this joins the last point back to the first.
			path2.addLine(points[11], points[0]);
		}
		path2.closeFigure();
		return path2;
	}
}
