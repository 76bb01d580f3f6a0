/*
 * Combines two conditions so that an attribute set matches only when both match; the second is not
 * checked once the first fails, and toString joins both display strings with " & ".
 */
package app.layout2;

final class AndCondition extends VectorChartBuilder {
    private VectorChartBuilder first;
    private VectorChartBuilder second;

    AndCondition(VectorChartBuilder first, VectorChartBuilder second) {
        this.first = first;
        this.second = second;
    }

    @Override
    final boolean matches(AttributeSet2 atts) {
        return first.matches(atts) && second.matches(atts);
    }

    @Override
    public final String toString() {
        return first.toDisplayString() + " & " + second.toDisplayString();
    }
}
