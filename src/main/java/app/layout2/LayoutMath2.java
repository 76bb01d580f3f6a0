/*
 * Small float helpers for shading limits and packed points; infinite limits count as 0.
 */
package app.layout2;

import app.core.FloatPacker;

final class LayoutMath2 {
	private static boolean lessOrNearlyEqual(final float a, final float b) {
		return a <= b + 0.01f;
	}

	public static float clampPositive(final ShadingLimit limit) {
		if (Float.isInfinite(limit.getLimitValue())) {
			return 0.0f;
		}
		if (limit.getLimitValue() > 0.0f) {
			return limit.getLimitValue();
		}
		return 0.0f;
	}

	public static float finiteValue(final ShadingLimit limit) {
		if (Float.isInfinite(limit.getLimitValue())) {
			return 0.0f;
		}
		return limit.getLimitValue();
	}

	public static boolean isWithinBounds(final long a, final long b) {
		// True when a's x and its high float each exceed b's by at most 0.01: an x of 5.005
		// against 5 passes, 5.02 fails.
		return lessOrNearlyEqual(Float.intBitsToFloat((int)a), Float.intBitsToFloat((int)b)) && lessOrNearlyEqual(FloatPacker.highFloat(a), FloatPacker.highFloat(b));
	}
}
