/*
 * Converts doubles to int and rounds them to a given number of decimal places.
 */
package app.core;

public final class DoubleUtil {

	public static final int truncateToInt(final double value) {
		// NaN maps to Integer.MIN_VALUE; other values are truncated toward zero by the cast.
		return Double.isNaN(value) ? Integer.MIN_VALUE : (int) value;
	}

	/** The value rounded half to even into an int, as a checked conversion. */
	public static int toInt(final double value) {
		// The 0.5 margins admit values that round into range, for example 2147483647.4.
		if (Double.isNaN(value) || value > Integer.MAX_VALUE + 0.5 || value < Integer.MIN_VALUE - 0.5) {
			throw new ArithmeticException("Value was either too large or too small for an Int32.");
		}
		return (int) Math.rint(value);
	}

	public static final int hashOf(final double value) {
		return (new Double(value)).hashCode();
	}

	public static double round(double value, int decimalPlaces) {
		final double d = Math.pow((double)10.0, decimalPlaces);
		// Rounds half away from zero: 1.25 to one place gives 12.5, then floor(13.0) = 13, so the
		// result is 1.3, and -1.25 gives -1.3.
		return Math.signum(d * value) * Math.floor(Math.abs(d * value) + 0.5) / d;
	}

}
