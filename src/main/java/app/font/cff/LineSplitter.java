package app.font.cff;

import app.core.Color2;
import app.layout.ColorFill;
import app.layout.Point;
import app.layout.Rect3;

import java.util.ArrayList;

/**
 * Approximates a sweep gradient, whose colour turns with the angle around the centre of an area,
 * by solid wedges.
 */
final class LineSplitter {

	private LineSplitter() {
	}

	/**
	 * Wedges of deltaAngle degrees from 0 (pointing right) clockwise round to 360, at most
	 * maxItems of them (the angle step grows to fit), each a FilledShape reaching past the corners
	 * of clip and filled with the colour start to end at its middle angle.
	 */
	static ArrayList split(Color2 start, Color2 end, Rect3 clip, int deltaAngle, int maxItems) {
		ArrayList items = new ArrayList();
		if (deltaAngle <= 0 || maxItems <= 0) {
			return items;
		}
		int count = Math.min((360 + deltaAngle - 1) / deltaAngle, maxItems);
		double step = 360.0 / count;
		double cx = clip.getX() + clip.getWidth() / 2.0;
		double cy = clip.getY() + clip.getHeight() / 2.0;
		// past the corners, and long enough that the straight outer edge stays outside clip
		double radius = Math.hypot(clip.getWidth(), clip.getHeight()) / Math.cos(Math.toRadians(Math.min(step, 120.0) / 2.0));
		for (int i = 0; i < count; i++) {
			double from = Math.toRadians(i * step);
			double to = Math.toRadians((i + 1) * step);
			Point[] wedge = {new Point(cx, cy), new Point(cx + radius * Math.cos(from), cy + radius * Math.sin(from)),
					new Point(cx + radius * Math.cos(to), cy + radius * Math.sin(to))};
			FilledShape shape = FilledShape.fromPoints(wedge, true);
			double t = (i + 0.5) / count;
			shape.setFill(new ColorFill(Color2.argb(
					mix(start.getAlpha(), end.getAlpha(), t),
					mix(start.getRed(), end.getRed(), t),
					mix(start.getGreen(), end.getGreen(), t),
					mix(start.getBlue(), end.getBlue(), t))));
			items.add(shape);
		}
		return items;
	}

	private static int mix(int a, int b, double t) {
		return (int) Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
	}
}
