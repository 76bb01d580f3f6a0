package app.layout;

/**
 * Abstract handler that matches tokens in a character array.
 */
abstract class CharTokenHandler {
	/**
	 * Checks the given character; subclasses may override.
	 *
	 * @param c the character to check
	 * @return false by default
	 */
	public boolean isTerminator(char c) {
		// Both defaults return false. A subclass that overrides neither method treats no character
		// as a terminator and none as skippable.
		return false;
	}

	/**
	 * Matches a token in the given character array.
	 *
	 * @param chars   the character array to search
	 * @param start   the starting index
	 * @param end     the ending index
	 * @param limit   the limit value
	 * @param out     the string builder for output
	 * @param state   the current scan state
	 * @return the resulting position
	 */
	public abstract int matchForward(char[] chars, int start, int end, int limit, StringBuilder out, ScanState state);

	/**
	 * Checks the given character; subclasses may override.
	 *
	 * @param c the character to check
	 * @return false by default
	 */
	public boolean isSkippable(char c) {
		return false;
	}

	/**
	 * Matches a token in the given character array.
	 *
	 * @param chars   the character array to search
	 * @param start   the starting index
	 * @param end     the ending index
	 * @param limit   the limit value
	 * @param out     the string builder for output
	 * @param state   the current scan state
	 * @return the resulting position
	 */
	public abstract int matchBackward(char[] chars, int start, int end, int limit, StringBuilder out, ScanState state);
}
