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
		// twice the distance to the corners: the outer edge, chords of at most 45 degrees, stays
		// outside clip
		double radius = Math.hypot(clip.getWidth(), clip.getHeight());
		for (int i = 0; i < count; i++) {
			int chords = (int) Math.ceil(step / 45.0);
			Point[] wedge = new Point[chords + 2];
			wedge[0] = new Point(cx, cy);
			for (int k = 0; k <= chords; k++) {
				double angle = Math.toRadians(i * step + step * k / chords);
				wedge[k + 1] = new Point(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
			}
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
