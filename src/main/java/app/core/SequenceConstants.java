package app.core;

public final class SequenceConstants {
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;

	private static final int[] VALUES = new int[] { ONE, TWO, THREE, FOUR, FIVE, SIX };

	protected SequenceConstants() {
	}

	/**
	 * Returns a copy, so callers cannot change VALUES.
	 */
	public static int[] copyValues() {
		return VALUES.clone();
	}
}
