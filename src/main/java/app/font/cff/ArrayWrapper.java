package app.font.cff;

/**
 * Copies arrays, so changes to the copy leave the original alone.
 */
public class ArrayWrapper {

	public static Object wrap(float[] values) {
		return values == null ? null : values.clone();
	}
}
