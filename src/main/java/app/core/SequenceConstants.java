package app.core;

public final class SequenceConstants {
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;

	/*
	 * The six modes are the string comparisons of StringUtils2: ONE culture-sensitive, TWO
	 * culture-sensitive ignoring case, THREE invariant culture, FOUR invariant culture ignoring
	 * case, FIVE ordinal, SIX ordinal ignoring case. The names below are the callers' names for
	 * them.
	 */
	public static final int DEFAULT = FIVE;
	public static final int ORDINAL = FIVE;
	public static final int EXACT = FIVE;
	public static final int COMPARE_OPTIONS = FIVE;
	public static final int DEFAULT_COMPARISON = FIVE;
	public static final int DEFAULT_MODE = FIVE;
	public static final int COMPARISON_MODE = FIVE;
	public static final int COMPARE_MODE = FIVE;
	public static final int TEXT_COMPARISON_MODE = FIVE;
	public static final int INDEX_OF_MODE = FIVE;
	public static final int MATCH_MODE = FIVE;
	public static final int EQUALITY_EXACT_CASE = FIVE;
	public static final int SENSITIVITY_CASE_SENSITIVE = FIVE;
	public static final int TEXT_COMPARISON = SIX;
	public static final int ENDS_WITH_MODE = SIX;
	public static final int IGNORE_CASE = SIX;
	public static final int CASE_INSENSITIVE = SIX;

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
