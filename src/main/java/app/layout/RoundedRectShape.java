package app.layout;


class RoundedRectShape extends BaseBorder {

	RoundedRectShape(Canvas2 drawTarget, float f, float f2, BorderStyle2 borderStyle2) {
		super(drawTarget, f, f2, borderStyle2);
	}

	@Override
	Path2 createPath(Rect3 rect3) {
		Path2 path2 = new Path2();
		// corner radius from the first adjustment (in 1/21600 units), else 20% of the shorter side
		float dpToPx = this.shape.adjustments.values.size() > 0 ? (Math.min(rect3.getWidth(),
				rect3.getHeight()) * AngleMath.toFloat(this.shape.adjustments.values.get(0)
						.getValue())) / 21600.0f
				: Math.min(rect3.getWidth(), rect3.getHeight()) * 0.2f;
		// A non-positive radius draws a plain rectangle. Without adjustments, a 100×40 rect gets r
		// = 40 × 0.2 = 8.
		if (dpToPx <= 0.0f) {
			path2.addRectangle(rect3);
		} else {
			// Each corner arc fits a 2r square box, here 16×16. Arcs are added top-left,
			// top-right, bottom-right, bottom-left, with start angles 180, 270, 0 and 90.
			Rect3 rect32 = new Rect3(rect3.getPosition(),
					new Size(dpToPx * 2.0f, 2.0f * dpToPx));
			path2.addArc(rect32, 180.0f, 90.0f);
			rect32.setX(rect3.getRight() - (dpToPx * 2.0f));
			path2.addArc(rect32, 270.0f, 90.0f);
			rect32.setY(rect3.getBottom() - (dpToPx * 2.0f));
			path2.addArc(rect32, 0.0f, 90.0f);
			rect32.setX(rect3.getLeft());
			path2.addArc(rect32, 90.0f, 90.0f);
		}
		path2.closeFigure();
		return path2;
	}
}
