package app.layout2;

/**
 * Subclasses supply the whole match rule; this type holds no state.
 */
abstract class AbstractMatcher {

	/**
	 * Checks whether the given node is a match.
	 */

	abstract boolean matches(ScoreLayoutBase node);

}
