package app.layout2;

import app.core.StringIndexMap2;

/**
 * One strategy per direction name. fromName creates a new instance on every call.
 */
abstract class LinearDirection {
	private static final StringIndexMap2 directionKeys;

	static {
		directionKeys = new StringIndexMap2(new String[]{"fromB", "fromL", "fromR", "fromT"});
	}

	public LinearDirection() {
	}

	public static LinearDirection fromName(String name) {
		// Only "fromB", "fromL", "fromR" and "fromT" are accepted. Any other name throws
		// IllegalStateException, so callers must pass one of these four.
		int index = directionKeys.indexOf(name);
		switch (index) {
		case 0:
			return new ClampedScaler();
		case 1:
			return new PointMapper();
		case 2:
			return new ScaleStep();
		case 3:
			return new LongInterpolator();
		default:
			throw new IllegalStateException("Unexpected linear direction parameter.");
		}
	}

	public abstract long encodeOffset(float value, float scale);

	public abstract float decodeOffset(long encoded);

	public abstract float decodeSize(long encoded);

	public abstract float computeLength(float start, long range, int first, int last);

	public abstract long computeEnd(float start, float length, float scale, long range);

	public abstract void layoutLine(LayoutItem2 item, float offset, DrawList list);

	public abstract void layoutLineAt(LayoutItem2 item, long position, DrawList list);

	/** Same as {@link #decodeSize(long)}: the length a packed extent gives along the direction. */
	final float toLength(long packed) {
		return decodeSize(packed);
	}

	/** Same as {@link #encodeOffset(float, float)}. */
	final long toLong(float value, float scale) {
		return encodeOffset(value, scale);
	}

	/** Same as {@link #computeLength(float, long, int, int)}. */
	final float computeOffset(float start, long range, int first, int last) {
		return computeLength(start, range, first, last);
	}

	/** Same as {@link #computeEnd(float, float, float, long)}. */
	final long computePosition(float start, float length, float scale, long range) {
		return computeEnd(start, length, scale, range);
	}

	/** Same as {@link #layoutLine(LayoutItem2, float, DrawList)}. */
	final void drawSegment(LayoutItem2 item, float offset, DrawList list) {
		layoutLine(item, offset, list);
	}
}
