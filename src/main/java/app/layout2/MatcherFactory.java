/*
 * Builds PropertyMatcher predicates that test a CssValue by type code, by membership in a value
 * array, by the display-flow flag, or by a non-negative minimum value. It also exposes ready-made
 * instances as static fields. allOf wraps matchers in a composite that succeeds as soon as any one
 * of them matches. Each matcher holds only what its constructor receives.
 */
package app.layout2;

final class MatcherFactory {

    /**
     * single is anyOf with a one-element array.
     */
    static PropertyMatcher single(CssValue value) {
        return anyOf(value);
    }

    static PropertyMatcher anyOf(CssValue... values) {
        // The matcher keeps the varargs array reference and leaves the comparison to
        // CssValue.matchesAny.
        return new ArrayMatcher(values);
    }

    static PropertyMatcher allOf(PropertyMatcher... matchers) {
        return new CompositeMatcher(matchers);
    }

    private static final class TypeMatcher implements PropertyMatcher {

        private int type;

        TypeMatcher(int flow) {
            this.type = flow;
        }

        @Override
        public final boolean matches(CssValue value, boolean displayFlow) {
            return value.getType() == type;
        }
    }

    private static final class ArrayMatcher implements PropertyMatcher {

        private CssValue[] values;

        ArrayMatcher(CssValue[] values) {
            this.values = values;
        }

        @Override
        public final boolean matches(CssValue value, boolean displayFlow) {
            return value.matchesAny(values);
        }
    }

    private static final class FlagMatcher implements PropertyMatcher {

        @Override
        public final boolean matches(CssValue value, boolean displayFlow) {
            // Everything is delegated to the value, passing along the caller's displayFlow.
            return value.isDisplayFlow(displayFlow);
        }
    }

    private static final class ValidLengthMatcher implements PropertyMatcher {

        @Override
        public final boolean matches(CssValue value, boolean displayFlow) {
            // This adds a minimum check to the flow test, so a value passing the flow test with a
            // minimum of -1 still fails.
            return value.isDisplayFlow(displayFlow)
                    && value.getMinValue() >= 0;
        }
    }

    private static final class TypeAndLengthMatcher implements PropertyMatcher {

        private int type;

        TypeAndLengthMatcher(int flow) {
            this.type = flow;
        }

        @Override
        public final boolean matches(CssValue value, boolean displayFlow) {
            // Like TypeMatcher, but getMinValue must also be zero or more. For example, type 3
            // with a minimum of -1 fails LOOSE.
            return value.getType() == type
                    && value.getMinValue() >= 0;
        }
    }

    private static final class CompositeMatcher implements PropertyMatcher {

        private PropertyMatcher[] matchers;

        CompositeMatcher(PropertyMatcher[] matchers) {
            this.matchers = matchers;
        }

        @Override
        public final boolean matches(CssValue value, boolean displayFlow) {
            final PropertyMatcher[] matchers = this.matchers;
            // If the array is empty, the loop never runs and the result is false.
            for (int n = matchers.length, i = 0; i < n; i++) {
                if (matchers[i].matches(value, displayFlow)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each plain type matcher compares against its fixed code: LIGHT 3, BOLD 4, HEAVY 5, NORMAL 0,
     * EXTENDED 2, MEDIUM 6, LARGE 9.
     */
    static PropertyMatcher LIGHT = new MatcherFactory.TypeMatcher(3);
    static PropertyMatcher BOLD = new MatcherFactory.TypeMatcher(4);
    /**
     * ANY_TYPE makes no type test at all and matches by the display-flow flag alone.
     */
    static PropertyMatcher ANY_TYPE = new MatcherFactory.FlagMatcher();

    static PropertyMatcher HEAVY = new MatcherFactory.TypeMatcher(5);
    /**
     * The LOOSE matchers reuse codes 3, 4 and 5 and add the non-negative minimum check.
     */
    static PropertyMatcher LOOSE = new MatcherFactory.TypeAndLengthMatcher(3);
    static PropertyMatcher LOOSE_BOLD = new MatcherFactory.TypeAndLengthMatcher(4);
    static PropertyMatcher ANY_LENGTH = new MatcherFactory.ValidLengthMatcher();
    static PropertyMatcher LOOSE_HEAVY = new MatcherFactory.TypeAndLengthMatcher(5);
    static PropertyMatcher NORMAL = new MatcherFactory.TypeMatcher(0);

    static PropertyMatcher EXTENDED = new MatcherFactory.TypeMatcher(2);
    static PropertyMatcher MEDIUM = new MatcherFactory.TypeMatcher(6);
    static PropertyMatcher LARGE = new MatcherFactory.TypeMatcher(9);

}
