package app.font.cff;

import app.layout.GradientStops;
import app.layout.ImageResource;
import app.layout.Path2;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Transform;

/**
 * A path gradient brush: colours that change from the centre of a path out to its outline, given
 * as stops from 0 at the outline to 1 at the centre. The mode tells how the path was made by its
 * producer (1 and 2 from the fill bounds, 3 the filled shape itself).
 */
public class GradientPaint extends ImageResource {
	private final Path2 path;
	private final int mode;
	private GradientStops stops;

	public GradientPaint(Path2 path, int mode) {
		this.path = path;
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}

	public GradientStops getStops() {
		return this.stops;
	}

	public void setStops(GradientStops stops) {
		this.stops = stops;
	}

	/**
	 * The bounds of the path.
	 */
	public Rect3 getBounds() {
		return this.path.getTransformedBounds(new Transform());
	}

	/**
	 * A new shape of the path each time, with its lines and Bezier curves, so each copy can take its
	 * own stroke.
	 */
	public FilledShape getShape() {
		FilledShape shape = new FilledShape();
		Point[] points = this.path.getPoints();
		byte[] types = this.path.getTypes();
		BezierPath figure = null;
		Point current = null;
		for (int i = 0; i < points.length; i++) {
			int type = types[i] & 0x07;
			if (type == 0 || figure == null) {
				figure = new BezierPath();
				shape.addPath(figure);
				current = points[i];
			} else if (type == 3 && i + 2 < points.length) {
				figure.addCurve(new CurveSegment(current, points[i], points[i + 1], points[i + 2]));
				i += 2;
				current = points[i];
			} else {
				figure.addLine(current, points[i]);
				current = points[i];
			}
			if ((types[i] & 0x80) != 0) {
				figure.setClosed(true);
			}
		}
		return shape;
	}
}
