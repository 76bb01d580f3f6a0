package app.layout2;

import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Options;

/**
 * One line of labels. Each label's drawing is moved to the current x and added to the line's own
 * group; x then moves past the label. The position packs the line's width in the low word and
 * its height, the tallest label so far, in the high word.
 */
final class PathCursor {
	private final Options path = new Options();
	private float x;
	private float height;

	/** Moves the current x by the given distance. */
	final void advance(float distance) {
		this.x += distance;
	}

	/**
	 * Places shape at the current x and moves x past it. size packs the label's width in the low
	 * word and its height in the high word.
	 */
	final void drawSegment(Options shape, long size) {
		if (shape.getCurrent() == null) {
			shape.setCurrent(new FloatMatrix());
		}
		shape.getCurrent().translate(this.x, 0, 1);
		this.path.add(shape);
		this.x += Float.intBitsToFloat((int) size);
		this.height = Math.max(this.height, FloatPacker.highFloat(size));
	}

	/** The line's width (low word) and height (high word). */
	final long getPosition() {
		return FloatPacker.pack(this.x, this.height);
	}

	/** The group holding the line's labels. */
	final Options getPath() {
		return this.path;
	}
}
