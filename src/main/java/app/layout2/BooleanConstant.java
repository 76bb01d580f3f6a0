/*
 * A condition node whose match result is the fixed flag given at construction, whatever the
 * attributes; it prints as true or false and needs no parentheses.
 */
package app.layout2;

final class BooleanConstant extends VectorChartBuilder {
    private boolean value;

    BooleanConstant(boolean flag) {
        this.value = flag;
    }

    @Override
    final boolean matches(AttributeSet2 attributes) {
        return this.value;
    }

    @Override
    protected final boolean needsParens() {
        return false;
    }

    @Override
    public final String toString() {
        if (this.value) return "true";
        return "false";
    }
}
