package app.layout2;

/**
 * Numeric conversions between the primitive types used by the layout code.
 */
final class Conversions {
	private Conversions() {
	}

	/** Widens a single-precision value to double precision without changing its value. */
	static double toDouble(float value) {
		return value;
	}
}
