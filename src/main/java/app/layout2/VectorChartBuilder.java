/*
 * Base for parsed expressions. parse delegates to FilterParser, and toDisplayString wraps toString
 * in parentheses unless a subclass overrides needsParens to return false.
 */
package app.layout2;

abstract class VectorChartBuilder {
    static VectorChartBuilder parse(String s) {
        return new FilterParser().parse(s);
    }

    final String toDisplayString() {
        if (needsParens()) {
            return "(" + toString() + ")";
        }
        return toString();
    }

    /**
     * Whether {@link #toDisplayString()} wraps the text in parentheses.
     */
    protected boolean needsParens() {
        return true;
    }

    abstract boolean matches(AttributeSet2 attributeSet);
}
