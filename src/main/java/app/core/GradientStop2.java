/*
 * Gradient stop holding an index plus an alpha and a position, both clamped to [0, 1]; getFirst
 * returns alpha and getSecond returns position.
 */
package app.core;

public final class GradientStop2 {

	private int index;
	private float alpha;
	private float position;

	public GradientStop2(int index, float alpha, float position) {
		this.index = index;

		// Example: 1.5 becomes 1.0 and -0.2 becomes 0.0; NaN fails both tests and is stored
		// unchanged.
		if (alpha > 1.0F) alpha = 1.0F;
		else if (alpha < 0.0F) alpha = 0.0F;

		this.alpha = alpha;

		if (position > 1.0F) position = 1.0F;
		else if (position < 0.0F) position = 0.0F;

		this.position = position;
	}

	public static boolean isNearMidpoint(float position) {
		// The interval is open, so 0.49 and 0.51 themselves give false.
		return position > 0.49F && position < 0.51F;
	}

	public static boolean isNearMidpointCheck(float f) {
		return f > 0.49F && f < 0.51F;
	}

	public final int getIndex() {
		return this.index;
	}

	public final float getSecond() {
		return this.position;
	}

	public final float getFirst() {
		return this.alpha;
	}
}
