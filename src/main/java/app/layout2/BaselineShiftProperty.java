/*
 * Defines the baseline-shift property with false as its second argument, a zero-length default,
 * and a matcher built by allOf over three matchers and a sub/super choice.
 */
package app.layout2;

final class BaselineShiftProperty extends AttributeBase {
    BaselineShiftProperty() {
        super("baseline-shift", false, CssValue.ZERO_LENGTH, MatcherFactory.allOf(new PropertyMatcher[]{MatcherFactory.LIGHT, MatcherFactory.BOLD, MatcherFactory.HEAVY, MatcherFactory.anyOf(new CssValue[]{CssValue.SUB, CssValue.SUPER})}));
    }
}
