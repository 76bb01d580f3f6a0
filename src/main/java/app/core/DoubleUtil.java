package app.core;

public final class DoubleUtil {

	public static final int truncateToInt(final double value) {
		// NaN maps to Integer.MIN_VALUE. Other values truncate toward zero and saturate at the int
		// bounds.
		return Double.isNaN(value) ? Integer.MIN_VALUE : (int) value;
	}

	public static final int hashOf(final double value) {
		return (new Double(value)).hashCode();
	}

	public static double round(double value, int decimalPlaces) {
		final double d = Math.pow((double)10.0, decimalPlaces);
		return DecimalMath.truncate(d * value) / d;
	}

}
