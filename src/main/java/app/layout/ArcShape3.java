/*
 * Builds a four-pointed outline in the bounding box from eight straight segments. The segments
 * alternate between the box's outer ellipse and a smaller inner ellipse whose size comes from an
 * adjust value, which the data source's first entry can override.
 */
package app.layout;


class ArcShape3 extends WidgetRenderer {

	ArcShape3(Canvas2 osr, float x, float y, ShapeLayout od) {
		super(osr, x, y, od);
	}

	@Override
	Path2 newAppearance(Rect3 bounds) {
		float left = bounds.getX();
		float top = bounds.getY();
		float w = bounds.getWidth();
		float h = bounds.getHeight();

		float adjust = 13542;
		float value;
		EntryList6 source = this.shape.getDataSource();
		if (source != null) {
			if (this.shape.getDataSource().entries.size() > 0) {
				// Every branch sets value to the height: min(w, h) when w > h, and max(w, h)
				// otherwise, are both h.
				if (w > h) {
					value = Math.min(w, h);
				} else {
					value = Math.max(w, h);
				}
				adjust = AngleMath.toFloat(this.shape.getDataSource().entries.get(0));
			} else {
				if (w > h) {
					value = Math.min(w, h);
				} else {
					value = Math.max(w, h);
				}
			}

		} else {
			if (w > h) {
				value = Math.min(w, h);
			} else {
				value = Math.max(w, h);
			}
		}

		float o1 = h / (float) 2;

		// This reduces to 2 * value * adjust / 100000, so adjust 25000 makes the inner height half
		// of h; _w keeps the box's aspect ratio.
		float _h = h - ((o1 - (value * adjust / 100000.0f)) * 2);
		float _w = _h * w / h;

		Path2 path = new Path2();

		Point a;
		Point b;
		Point c;

		// Each pass spans a quarter turn: outer point at i * 90 degrees, then inner point 45
		// degrees on, then the next outer point.
		for (int i = 0; i < 4; i++) {
			a = new Point((float) (left + (w / 2) + w / 2 * Math.cos(AngleMath.toRadians(((i * 90))))),
					(float) ((top + h / 2) + -h / 2 * Math.sin(AngleMath.toRadians((i * 90)))));

			c = new Point((float) (left + (w / 2) + _w / 2 * Math.cos(AngleMath.toRadians(((i * 90 + 45))))),
					(float) ((top + h / 2) + -_h / 2 * Math.sin(AngleMath.toRadians((i * 90 + 45)))));

			b = new Point((float) (left + (w / 2) + w / 2 * Math.cos(AngleMath.toRadians(((i * 90 + 90))))),
					(float) ((top + h / 2) + -h / 2 * Math.sin(AngleMath.toRadians((i * 90 + 90)))));

			path.addLine(a, c);
			path.addLine(c, b);
		}

		return path;
	}
}
