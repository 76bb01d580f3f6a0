/*
 * Builds a path zigzagging between points on the rectangle's ellipse and points on a smaller inner
 * ellipse, sized by the shape's first data entry or a default.
 */
package app.layout;


class CircleLayout extends WidgetRenderer {

	CircleLayout(Canvas2 drawingSurface, float x, float y, ShapeLayout bounds) {
		super(drawingSurface, x, y, bounds);
	}

	@Override
	Path2 newAppearance(Rect3 rect) {
		final float x = rect.getX();
		final float y = rect.getY();
		final float width = rect.getWidth();
		final float height = rect.getHeight();
		float spoke;
		float hole = 38542f;

		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
			// Both branches give height: width 200, height 100 picks min 100; width 100, height
			// 200 picks max 200.
			spoke = (width > height) ? Math.min(width, height) : Math.max(width, height);
			hole = AngleMath.toFloat(this.shape.getDataSource().entries.get(0));
		} else {
			spoke = (width > height) ? Math.min(width, height) : Math.max(width, height);
		}
		spoke = spoke * hole / 100000;
		// Simplifies to 2 * spoke: height 100 and hole 38542 give spoke 38.542 and inner height
		// 77.084; innerWidth keeps the outer aspect ratio.
		final float innerHeight = height - (rect.getHeight() / 2 - spoke) * 2;
		final float innerWidth = innerHeight * width / height;

		final Path2 path = new Path2();
		final Point[] legs = new Point[3];
		// outer points every 22.5 degrees, inner points halfway between them
		for (int i = 0; i < 16; i++) {
			// Each pass uses two outer angles, since ++i below advances i, so the loop runs eight
			// times.
			legs[0] = new Point((int) (x + width / 2 + Math.cos(Math.toRadians(i * 22.5)) * width / 2), (int) (y + height / 2
					+ -Math.sin(Math.toRadians(i * 22.5)) * height / 2));
			legs[2] = new Point((int) (x + width / 2 + Math.cos(Math.toRadians(++i * 22.5)) * width / 2), (int) (y + height / 2
					+ -Math.sin(Math.toRadians(i * 22.5)) * height / 2));
			legs[1] = new Point((int) (x + width / 2 + Math.cos(Math.toRadians(i * 22.5 - 11.25)) * innerWidth / 2),
					(int) (y + height / 2 + -Math.sin(Math.toRadians(i * 22.5 - 11.25)) * innerHeight / 2));
			path.addLine(legs[0], legs[1]);
			path.addLine(legs[1], legs[2]);
		}
		return path;
	}

}
