/*
 * Builds a border outline with corners rounded by quarter arcs, using a radius from the first
 * adjustment; a radius that is not positive gives a plain rectangle.
 */
package app.layout;


class RoundedRectShape extends BaseBorder {

	RoundedRectShape(Canvas2 drawTarget, float x, float y, BorderStyle2 shape) {
		super(drawTarget, x, y, shape);
	}

	@Override
	Path2 createPath(Rect3 bounds) {
		Path2 path = new Path2();
		// corner radius from the first adjustment (in 1/21600 units), else 20% of the shorter side
		float radius = this.shape.adjustments.values.size() > 0 ? (Math.min(bounds.getWidth(),
				bounds.getHeight()) * AngleMath.toFloat(this.shape.adjustments.values.get(0)
						.getValue())) / 21600.0f
				: Math.min(bounds.getWidth(), bounds.getHeight()) * 0.2f;
		if (radius <= 0.0f) {
			path.addRectangle(bounds);
		} else {
			// One 2r square moves top-left, top-right, bottom-right, bottom-left while start
			// angles step 180, 270, 0, 90. For example, 100 by 40 gives r 8 and a 16-unit box.
			Rect3 cornerBox = new Rect3(bounds.getPosition(),
					new Size(radius * 2.0f, 2.0f * radius));
			path.addArc(cornerBox, 180.0f, 90.0f);
			cornerBox.setX(bounds.getRight() - (radius * 2.0f));
			path.addArc(cornerBox, 270.0f, 90.0f);
			cornerBox.setY(bounds.getBottom() - (radius * 2.0f));
			path.addArc(cornerBox, 0.0f, 90.0f);
			cornerBox.setX(bounds.getLeft());
			path.addArc(cornerBox, 90.0f, 90.0f);
		}
		path.closeFigure();
		return path;
	}
}
