package app.layout2;

/**
 * A test on a CSS value. displayFlow is passed through for matchers that use it.
 */
interface PropertyMatcher {

    boolean matches(CssValue value, boolean displayFlow);
}
