package app.layout2;

/**
 * Decides whether a CSS value matches, given an extra boolean flag.
 */
interface PropertyMatcher {
	boolean matches(CssValue value, boolean flag);
}
