/*
 * Substitutes a default when a value is missing, where Integer.MIN_VALUE marks a missing int and
 * null a missing String; a missing default throws IllegalStateException rather than passing the
 * marker on.
 */
package app.core;

final class DefaultValues {
	static int requireInt(final int value, final int defaultValue) {
		if (value == Integer.MIN_VALUE) {
			return checkNotMinValue(defaultValue);
		}
		return value;
	}

	static String requireString(final String value, final String defaultValue) {
		if (value == null) {
			return (String) requireNonNull(defaultValue);
		}
		return value;
	}

	private static Object requireNonNull(final Object value) {
		if (value == null) {
			throw missingValueException();
		}
		return value;
	}

	private static IllegalStateException missingValueException() {
		return new IllegalStateException("A value for the specified key is missing and the default value is not provided.");
	}

	/**
	 * This check means requireInt never returns Integer.MIN_VALUE.
	 */
	private static int checkNotMinValue(final int value) {
		if (value == Integer.MIN_VALUE) {
			throw missingValueException();
		}
		return value;
	}
}
